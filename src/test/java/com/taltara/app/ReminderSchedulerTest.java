/*
 * Calls nextTriggerTime directly on the JVM without Robolectric, tracing each repeat kind and how
 * start dates, end dates and unknown kinds end the search.
 */
package com.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltara.app.ReminderScheduler.ScheduleSpec;

import java.time.LocalDateTime;

import org.junit.Test;

/** The rules that each reminder's next trigger rests on. Now is Monday 2026-03-02 10:00. */
public class ReminderSchedulerTest {
  private static final LocalDateTime NOW = LocalDateTime.parse("2026-03-02T10:00");

  private static LocalDateTime next(String time, String repeat, String start, String end, String weekdays, int interval) {
    return ReminderScheduler.INSTANCE.nextTriggerTime(new ScheduleSpec("r", "t", time, repeat, start, end, weekdays, interval), NOW);
  }

  private static void assertNext(String expected, LocalDateTime actual) {
    assertEquals(LocalDateTime.parse(expected), actual);
  }

  @Test
  public void eachRepeatKindFindsItsNextDay() {
    assertNext("2026-03-02T11:00", next("11:00", "once", "", "", "", 0));
    // With no start date, a once reminder sits today; 09:00 has passed, so there is no trigger.
    assertNull(next("09:00", "once", "", "", "", 0));
    assertNext("2026-03-03T09:00", next("09:00", "daily", "", "", "", 0));
    assertNext("2026-03-03T09:00", next("09:00", "alternate", "2026-03-01", "", "", 0));
    // Alternate steps two days from the start: 02-28, then 03-02 (already past 09:00), then 03-04.
    // February 2026 has 28 days.
    assertNext("2026-03-04T09:00", next("09:00", "alternate", "2026-02-28", "", "", 0));
    assertNext("2026-03-09T09:00", next("09:00", "weekly", "2026-02-23", "", "", 0));
    // Weekday 0 is Sunday, 03-08; with 3 in the list too, Wednesday 03-04 comes first.
    assertNext("2026-03-08T09:00", next("09:00", "weekdays", "", "", "0", 0));
    assertNext("2026-03-04T09:00", next("09:00", "weekdays", "", "", "3,0", 0));
    assertNext("2026-03-04T09:00", next("09:00", "interval", "2026-03-01", "", "", 3));
    // An interval of 0, or of -2 below, still gives 03-03, the next day.
    assertNext("2026-03-03T09:00", next("09:00", "interval", "2026-03-01", "", "", 0));
    assertNext("2026-03-03T09:00", next("09:00", "interval", "2026-03-01", "", "", -2));
  }

  @Test
  public void startEndAndUnknownKindsBoundTheSearch() {
    // A start date ahead gives the start day itself, Tuesday 03-10, even though the repeat is
    // weekly.
    assertNext("2026-03-10T09:00", next("09:00", "weekly", "2026-03-10", "", "", 0));
    assertNull(next("09:00", "daily", "", "2026-03-02", "", 0));
    assertNext("2026-03-02T11:00", next("11:00", "daily", "", "2026-03-02", "", 0));
    assertNull(next("09:00", "monthly", "", "", "", 0));
    assertNull(next("09:00", "weekdays", "", "", "", 0));
  }
}
