/*
 * Exposes reminder scheduling to JavaScript as the module TaltaRaReminder and passes each request
 * on to ReminderScheduler with the application context. schedule gathers its arguments into a
 * ScheduleSpec and resolves with whatever the scheduler returns, cancel resolves true once the
 * scheduler returns, and requestExactAlarmPermission resolves whether exact alarms are already
 * allowed.
 */
package com.taltara.app;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import kotlin.jvm.internal.Intrinsics;

public final class TaltaRaReminderModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext context;

  public TaltaRaReminderModule(ReactApplicationContext context) {
    super(context);
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
  }

  @Override
  public String getName() {
    return "TaltaRaReminder";
  }

  @ReactMethod
  public void cancel(String id, Promise promise) {
    Intrinsics.checkNotNullParameter(id, "id");
    Intrinsics.checkNotNullParameter(promise, "promise");
    ReminderScheduler.INSTANCE.cancel(context, id);
    promise.resolve(true);
  }

  @ReactMethod
  public void requestExactAlarmPermission(Promise promise) {
    Intrinsics.checkNotNullParameter(promise, "promise");
    // Before Android 12 (API 31) exact alarms need no user grant, so the answer is always true.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      promise.resolve(true);
      return;
    }
    AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
    if (alarmManager.canScheduleExactAlarms()) {
      promise.resolve(true);
      return;
    }
    // Opens the system settings page for this package; FLAG_ACTIVITY_NEW_TASK is needed because
    // the activity is started from the application context, not from an activity.
    Intent intent = new Intent(
      Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
      Uri.parse("package:" + context.getPackageName())
    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    // Resolves false because the user's choice arrives later; ReminderBootReceiver reacts to the
    // permission-state change by rescheduling.
    promise.resolve(false);
  }

  @ReactMethod
  public void schedule(
    String id,
    String title,
    String time,
    String repeat,
    String startDate,
    String endDate,
    String weekdays,
    int intervalDays,
    Promise promise
  ) {
    Intrinsics.checkNotNullParameter(id, "id");
    Intrinsics.checkNotNullParameter(title, "title");
    Intrinsics.checkNotNullParameter(time, "time");
    Intrinsics.checkNotNullParameter(repeat, "repeat");
    Intrinsics.checkNotNullParameter(startDate, "startDate");
    Intrinsics.checkNotNullParameter(endDate, "endDate");
    Intrinsics.checkNotNullParameter(weekdays, "weekdays");
    Intrinsics.checkNotNullParameter(promise, "promise");
    // Any exception from building the spec or from scheduling rejects with
    // REMINDER_SCHEDULE_FAILED instead of reaching the bridge.
    try {
      promise.resolve(ReminderScheduler.INSTANCE.schedule(
        context,
        new ReminderScheduler.ScheduleSpec(id, title, time, repeat, startDate, endDate, weekdays, intervalDays)
      ));
    } catch (Exception error) {
      promise.reject("REMINDER_SCHEDULE_FAILED", error);
    }
  }
}
