/*
 * Runs the reminder module, its alarm receiver and its boot receiver inside the started app under
 * Robolectric's alarm and notification shadows. Scheduling saves each spec under its id in the
 * taltara_reminders preferences and arms one RTC_WAKEUP alarm when exact alarms are allowed. A
 * fired alarm posts a notification when that is granted, then arms the next time or forgets a
 * one-off. Boot arms every saved spec again.
 */
package com.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** Reminders: schedule, cancel, the exact-alarm grant, a reminder firing, a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
  /**
   * One hour ahead, cut to whole minutes, so LocalTime.toString gives "HH:mm" and the alarm time
   * equals at to the millisecond.
   */
  private final LocalDateTime at = LocalDateTime.now().plusHours(1).truncatedTo(ChronoUnit.MINUTES);
  private MainApplication app;
  private TaltaRaReminderModule reminders;
  private ShadowAlarmManager alarms;
  private SharedPreferences saved;

  @Before
  public void openApp() {
    App.open();
    app = App.application();
    reminders = App.module("TaltaRaReminder");
    alarms = shadowOf(app.getSystemService(AlarmManager.class));
    saved = app.getSharedPreferences("taltara_reminders", Context.MODE_PRIVATE);
  }

  private App.Answer schedule(String id, String time, String repeat, String startDate) {
    App.Answer answer = new App.Answer();
    // The arguments after the title are the time, the repeat kind and the start date, then an
    // empty end date, no weekdays and interval 0.
    reminders.schedule(id, "Вода", time, repeat, startDate, "", "", 0, answer);
    return answer;
  }

  private App.Answer scheduleAt(String id, String repeat) {
    return schedule(id, at.toLocalTime().toString(), repeat, at.toLocalDate().toString());
  }

  private static long millis(LocalDateTime time) {
    // Alarm times are compared as epoch milliseconds in the JVM's default zone.
    return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  @Test
  public void scheduleSavesTheSpecAndArmsAnExactAlarm() throws Exception {
    // Exact alarms are refused until this is set, and the refusal test below leaves it unset.
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    assertEquals(true, scheduleAt("water", "daily").value);
    assertEquals("daily", new JSONObject(saved.getString("water", null)).getString("repeat"));
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(millis(at), alarm.getTriggerAtMs());
  }

  @Test
  public void scheduleResolvesFalseWithoutTheGrantOrAnyDateLeft() {
    assertEquals(false, scheduleAt("water", "daily").value);
    // A refused exact alarm still leaves the spec saved, yet arms nothing.
    assertTrue(saved.contains("water"));
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    String past = at.toLocalDate().minusDays(2).toString();
    // A once reminder two days back has no future time, so it resolves false and is not saved; the
    // impossible time 25:99 arms nothing either.
    assertEquals(false, schedule("past", "09:00", "once", past).value);
    assertFalse(saved.contains("past"));
    assertEquals(false, schedule("bad", "25:99", "daily", "").value);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void cancelDisarmsAndForgets() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    scheduleAt("water", "daily");
    App.Answer answer = new App.Answer();
    reminders.cancel("water", answer);
    assertEquals(true, answer.value);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertFalse(saved.contains("water"));
  }

  @Test
  public void exactAlarmPermissionOpensTheSettingsPageUntilGranted() {
    App.Answer denied = new App.Answer();
    reminders.requestExactAlarmPermission(denied);
    assertEquals(false, denied.value);
    Intent page = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, page.getAction());
    // The settings page is aimed at this package through a package: URI.
    assertEquals("package:com.taltara.app", page.getDataString());

    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    App.Answer granted = new App.Answer();
    reminders.requestExactAlarmPermission(granted);
    assertEquals(true, granted.value);
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  private void fire() {
    // Firing runs the alarm's pending intent, and idling the main looper lets the broadcast reach
    // its receiver.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void aFiredRepeatingReminderNotifiesAndIsArmedAgain() {
    // Posting notifications needs this runtime grant; the one-off test below leaves it out.
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    scheduleAt("water", "daily");
    fire();

    Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("reminders", notification.getChannelId());
    assertEquals("Вода", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Запланировано на " + at.toLocalTime(), notification.extras.getString(Notification.EXTRA_TEXT));
    // Tapping the notification opens MainActivity.
    assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    // Fired by hand before its time: armed again for the next time the app computes, still `at`.
    assertEquals(millis(at), alarms.getScheduledAlarms().get(0).getTriggerAtMs());
  }

  @Test
  public void aFiredOneOffIsForgottenAndShowsNothingWithoutTheNotificationGrant() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    scheduleAt("pill", "once");
    fire();
    // A bare broadcast with no reminder in it must bring back neither a notification nor an alarm.
    app.sendBroadcast(new Intent(app, ReminderReceiver.class));
    ShadowLooper.idleMainLooper();

    assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    assertFalse(saved.contains("pill"));
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void rebootArmsEverySavedReminderAgainAndOtherActionsAreIgnored() throws Exception {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    JSONObject json = new JSONObject().put("id", "water").put("time", "08:00").put("repeat", "daily");
    // One spec is saved as JSON and one as fields joined by U+001F, and reboot must arm both.
    saved.edit().putString("water", json.toString()).putString("walk", "Прогулка\u001f19:30\u001fdaily").commit();

    // An explicit TIME_SET broadcast to the boot receiver arms nothing.
    app.sendBroadcast(new Intent("android.intent.action.TIME_SET").setClass(app, ReminderBootReceiver.class));
    ShadowLooper.idleMainLooper();
    assertTrue(alarms.getScheduledAlarms().isEmpty());

    // The implicit BOOT_COMPLETED broadcast arms both saved reminders.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
    assertEquals(2, alarms.getScheduledAlarms().size());
  }
}
