/*
 * Handles a fired reminder alarm by rebuilding its schedule from the intent extras and posting a
 * high-priority notification that opens MainActivity. It then either arms the next occurrence
 * through ReminderScheduler or deletes the saved entry of a one-off reminder. The JSON schedule
 * extra takes precedence, and the separate title, time and repeat extras cover intents that lack
 * it.
 */
package com.taltara.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class ReminderReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Without an id there is no request code, notification slot or saved entry to address, so the
    // broadcast is ignored.
    val id = intent.getStringExtra("id") ?: return
    val title = intent.getStringExtra("title") ?: "TaltaRa"
    val time = intent.getStringExtra("time") ?: "09:00"
    // A stored schedule that fails to parse skips the reminder entirely.
    val schedule = intent.getStringExtra("schedule")
    val spec =
      if (schedule != null) {
        runCatching { ReminderScheduler.parse(schedule) }.getOrNull()
      } else {
        ReminderScheduler.ScheduleSpec(id, title, time, intent.getStringExtra("repeat") ?: "once")
      } ?: return

    val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      nm.createNotificationChannel(NotificationChannel("reminders", "Напоминания", NotificationManager.IMPORTANCE_HIGH))
    }

    // The request code is the id's hash, so each reminder has its own PendingIntent and a repeat
    // firing updates it instead of adding another.
    val openApp =
      PendingIntent.getActivity(
        context,
        id.hashCode(),
        Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
      )

    val notification =
      NotificationCompat.Builder(context, "reminders")
        .setSmallIcon(R.drawable.ic_stat_taltara)
        .setContentTitle(title)
        .setContentText("Запланировано на $time")
        .setContentIntent(openApp)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setAutoCancel(true)
        .build()

    // Only from Android 13 does posting need the runtime POST_NOTIFICATIONS grant.
    val canNotify =
      Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
          PackageManager.PERMISSION_GRANTED
    if (canNotify) {
      // The notification id is the same id hash, so a later firing of this reminder replaces its
      // earlier notification.
      NotificationManagerCompat.from(context).notify(id.hashCode(), notification)
    }

    // This runs even when the notification was suppressed, so a repeating reminder keeps its chain
    // of alarms.
    if (spec.repeat != "once") {
      ReminderScheduler.scheduleAlarm(context, spec)
    } else {
      ReminderScheduler.removeSaved(context, id)
    }
  }
}
