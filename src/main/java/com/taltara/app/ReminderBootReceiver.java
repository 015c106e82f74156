package com.taltara.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import d5.l_2;

public final class ReminderBootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    l_2.f(context, "context");
    l_2.f(intent, "intent");
    // Reboot clears pending alarms, and a change in exact-alarm permission also calls for
    // rescheduling. All other actions are ignored.
    if (
      l_2.b(intent.getAction(), "android.intent.action.BOOT_COMPLETED")
      || l_2.b(intent.getAction(), "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")
    ) {
      ReminderScheduler.INSTANCE.rescheduleAll(context);
    }
  }
}
