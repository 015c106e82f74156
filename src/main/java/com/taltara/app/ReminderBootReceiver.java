/*
 * Re-registers every stored reminder through ReminderScheduler after the device finishes booting
 * or when the exact-alarm permission state changes, because alarms set earlier do not survive a
 * reboot.
 */
package com.taltara.app;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class ReminderBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(intent, "intent");
    // Any other action is ignored.
    if (
      Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)
      || Intrinsics.areEqual(intent.getAction(), AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)
    ) {
      ReminderScheduler.INSTANCE.rescheduleAll(context);
    }
  }
}
