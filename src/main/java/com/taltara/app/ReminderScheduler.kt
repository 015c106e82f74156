/*
 * Stores reminder schedules as JSON strings in private SharedPreferences keyed by id, and arms one
 * exact alarm per reminder for its next matching day. The alarm intent carries the whole spec, so
 * ReminderReceiver can re-arm the following occurrence with scheduleAlarm or forget a one-off with
 * removeSaved. cancel disarms a reminder and forgets it, and rescheduleAll re-arms every stored
 * entry, including ones in an older separator-joined format.
 */
package com.taltara.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object ReminderScheduler {
  private const val PREFS = "taltara_reminders"

  /**
   * Dates are ISO date text and time is HH:mm text. An empty or unparsable startDate means today,
   * and an empty endDate means no end.
   */
  data class ScheduleSpec(
    val id: String,
    val title: String,
    val time: String,
    val repeat: String,
    val startDate: String = "",
    val endDate: String = "",
    val weekdays: String = "",
    val intervalDays: Int = 0,
  )

  private fun specToJson(spec: ScheduleSpec): JSONObject =
    JSONObject().apply {
      put("id", spec.id)
      put("title", spec.title)
      put("time", spec.time)
      put("repeat", spec.repeat)
      put("startDate", spec.startDate)
      put("endDate", spec.endDate)
      put("weekdays", spec.weekdays)
      put("intervalDays", spec.intervalDays)
    }

  /**
   * Only id is required, and a missing id throws JSONException. Other fields fall back to the
   * receiver's defaults.
   */
  private fun specFromJson(obj: JSONObject): ScheduleSpec =
    ScheduleSpec(
      id = obj.getString("id"),
      title = obj.optString("title", "TaltaRa"),
      time = obj.optString("time", "09:00"),
      repeat = obj.optString("repeat", "once"),
      startDate = obj.optString("startDate", ""),
      endDate = obj.optString("endDate", ""),
      weekdays = obj.optString("weekdays", ""),
      intervalDays = obj.optInt("intervalDays", 0),
    )

  fun parse(value: String): ScheduleSpec = specFromJson(JSONObject(value))

  private fun matchesDate(spec: ScheduleSpec, start: LocalDate, day: LocalDate): Boolean {
    if (day.isBefore(start)) return false
    // Every rule counts whole days from start. For example, start plus 14 days matches both
    // alternate and weekly, while start plus 3 days matches neither.
    return when (spec.repeat) {
      "once" -> day == start
      "daily" -> true
      "alternate" -> ChronoUnit.DAYS.between(start, day) % 2 == 0L
      "weekly" -> ChronoUnit.DAYS.between(start, day) % 7 == 0L
      "weekdays" -> {
        // Weekdays are stored as 0 (Sunday) through 6 (Saturday).
        val wanted = spec.weekdays.split(',').mapNotNull { it.toIntOrNull() }
        // dayOfWeek.value runs from Monday=1 to Sunday=7, so % 7 maps Sunday to 0 and leaves
        // Monday through Saturday as 1 to 6.
        day.dayOfWeek.value % 7 in wanted
      }
      "interval" -> {
        // Clamping stops a zero or negative interval from dividing by zero, and such an interval
        // then behaves like daily.
        val interval = spec.intervalDays.coerceAtLeast(1)
        ChronoUnit.DAYS.between(start, day) % interval == 0L
      }
      else -> false
    }
  }

  fun nextTriggerTime(spec: ScheduleSpec, now: LocalDateTime): LocalDateTime? {
    val time = runCatching { LocalTime.parse(spec.time) }.getOrNull() ?: return null
    val start = runCatching { LocalDate.parse(spec.startDate) }.getOrNull() ?: now.toLocalDate()
    val end = runCatching { LocalDate.parse(spec.endDate) }.getOrNull()
    // The scan starts at the later of start and today, and moves to tomorrow if that time has
    // already passed. For example, 09:00 checked at 10:00 starts tomorrow, so a past once spec
    // yields null.
    var date = if (start.isAfter(now.toLocalDate())) start else now.toLocalDate()
    if (LocalDateTime.of(date, time) <= now) date = date.plusDays(1)

    // The cap ends the scan for specs that never match, such as an unknown repeat kind or empty
    // weekdays.
    repeat(3660) {
      if (end != null && date.isAfter(end)) return null
      if (matchesDate(spec, start, date)) {
        return LocalDateTime.of(date, time)
      }
      date = date.plusDays(1)
    }
    return null
  }

  fun scheduleAlarm(context: Context, spec: ScheduleSpec): Boolean {
    val next = nextTriggerTime(spec, LocalDateTime.now())
    if (next == null) {
      removeSaved(context, spec.id)
      return false
    }
    val millis = next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // This fires even during Doze. The shared id-hash request code means arming again replaces
    // this reminder's earlier alarm.
    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, buildAlarmIntent(context, spec))
    return true
  }

  private fun buildAlarmIntent(context: Context, spec: ScheduleSpec): PendingIntent {
    val intent =
      Intent(context, ReminderReceiver::class.java).apply {
        putExtra("id", spec.id)
        putExtra("title", spec.title)
        putExtra("time", spec.time)
        putExtra("repeat", spec.repeat)
        putExtra("schedule", specToJson(spec).toString())
      }
    return PendingIntent.getBroadcast(
      context,
      spec.id.hashCode(),
      intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )
  }

  fun schedule(context: Context, spec: ScheduleSpec): Boolean {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // The entry is saved before the permission check, so it remains stored for rescheduleAll even
    // when false is returned.
    prefs.edit().putString(spec.id, specToJson(spec).toString()).apply()

    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
      return false
    }
    return scheduleAlarm(context, spec)
  }

  fun cancel(context: Context, id: String) {
    val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, ReminderReceiver::class.java).putExtra("id", id)
    // PendingIntent matching ignores extras, so this bare intent finds the alarm that
    // buildAlarmIntent created. FLAG_NO_CREATE yields null when no such alarm exists.
    val pi =
      PendingIntent.getBroadcast(
        context,
        id.hashCode(),
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_NO_CREATE,
      )
    if (pi != null) {
      am.cancel(pi)
    }
    removeSaved(context, id)
  }

  fun removeSaved(context: Context, id: String) {
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(id).apply()
  }

  fun rescheduleAll(context: Context) {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    for ((id, raw) in prefs.all) {
      val value = raw as? String ?: continue
      val spec =
        when {
          // A brace marks JSON. Any other value must split into exactly three parts, or it is
          // skipped.
          value.contains("{") -> runCatching { specFromJson(JSONObject(value)) }.getOrNull()
          else -> {
            // Older entries hold title, time and repeat separated by \u001f.
            val parts = value.split('\u001f')
            if (parts.size == 3) ScheduleSpec(id, parts[0], parts[1], parts[2]) else null
          }
        } ?: continue
      // runCatching keeps one failing entry from stopping the loop.
      runCatching { scheduleAlarm(context, spec) }
    }
  }
}
