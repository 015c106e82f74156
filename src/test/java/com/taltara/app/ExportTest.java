/*
 * Runs the export module inside the started app. exportFile writes text under the cache's exports
 * folder and offers it through a chooser with a FileProvider URI, and exportReportPdf writes a PDF
 * whose page count is read back from the file. pickJsonFile starts a document picker, takes one
 * pick at a time, and gets its result back through the activity.
 */
package com.taltara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Export a file or a PDF report, and import a picked JSON file. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
  private TaltaRaExportModule open() {
    // FileProvider keeps the paths it read in a static cache; each test has a cache folder of its own.
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    App.open();
    return App.module("TaltaRaExport");
  }

  private static Intent sharedThroughTheChooser() {
    Intent chooser = shadowOf(App.application()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The SEND intent travels inside the chooser's EXTRA_INTENT.
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
  }

  @Test
  public void exportFileWritesTheFileAndSharesItsContentUri() throws Exception {
    App.Answer answer = new App.Answer();
    open().exportFile("отчёт 1.json", "{\"a\":1}", "application/json", answer);

    // The name "отчёт 1.json" comes out as "______1.json": each of the five Cyrillic letters and
    // the space becomes one underscore, and the rest stays.
    File file = new File(App.application().getCacheDir(), "exports/______1.json");
    assertEquals(file.getAbsolutePath(), answer.value);
    assertEquals("{\"a\":1}", Files.readString(file.toPath()));
    Intent send = sharedThroughTheChooser();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("application/json", send.getType());
    // The URI carries the authority com.taltara.app.fileprovider and an exports path that maps to
    // that cache folder.
    assertEquals("content://com.taltara.app.fileprovider/exports/______1.json", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString());
    // Without the read grant, the receiving app could not open the content URI.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  private static int pages(Object path) throws Exception {
    // ISO-8859-1 keeps one char per byte, so binary streams don't break the text search. The regex
    // has no DOTALL, so /Type /Pages and its /Count must sit on one line.
    String pdf = new String(Files.readAllBytes(new File((String) path).toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(pdf.startsWith("%PDF"));
    Matcher count = Pattern.compile("/Type /Pages .* /Count (\\d+)").matcher(pdf);
    assertTrue(count.find());
    return Integer.parseInt(count.group(1));
  }

  @Test
  public void reportPdfHasSummaryChartsAndATablePagePer24Days() throws Exception {
    Object[] days = new Object[50];
    for (int i = 0; i < days.length; i++) {
      // There are fifty rows, and weight is null on every third day (i = 0, 3, 6 and so on), so
      // the rows hold gaps.
      days[i] = JavaOnlyMap.of("label", (i + 1) + ".03", "calories", 1800.0 + 10 * i, "steps", 6000.0 + 90 * i,
        "water", 1500.0, "protein", 90.0, "fat", 60.0, "carbs", 210.5, "weight", i % 3 == 0 ? null : 80 - i * 0.05,
        "completedTasks", 2.0, "scheduledTasks", 3.0);
    }
    JavaOnlyMap report = JavaOnlyMap.of("days", 50.0, "profileName", "Анна", "averageCalories", 1999.9, "steps", 380000.0,
      "water", 75000.0, "weightChange", -2.5, "trackedNutritionDays", 48.0, "completedTasks", 100.0, "scheduledTasks", 150.0,
      "taskCompletion", 67.0, "averageProtein", 90.0, "averageFat", 60.0, "averageCarbs", 210.5,
      "adherence", JavaOnlyMap.of("calories", 95.0, "protein", 130.0, "fat", 80.0, "carbs", 70.0),
      "targets", JavaOnlyMap.of("calories", 2100.0), "series", JavaOnlyArray.of(days));
    TaltaRaExportModule export = open();

    App.Answer full = new App.Answer();
    export.exportReportPdf("report 50", report, full);
    // "report 50" becomes "report_50.pdf": the space turns into an underscore and the .pdf suffix
    // is added.
    assertTrue(((String) full.value).endsWith("/exports/report_50.pdf"));
    // Five pages fit two pages ahead of the table plus three table pages for 50 rows at 24 a page
    // (24, 24, 2).
    assertEquals(5, pages(full.value));
    assertEquals("application/pdf", sharedThroughTheChooser().getType());

    App.Answer empty = new App.Answer();
    export.exportReportPdf("Empty.PDF", JavaOnlyMap.of("days", 7.0), empty);
    // A name already ending in .PDF keeps its name with no second suffix, and a report with no
    // series still comes to three pages.
    assertTrue(((String) empty.value).endsWith("/exports/Empty.PDF"));
    assertEquals(3, pages(empty.value));
  }

  @Test
  public void pickJsonFileResolvesTheChosenTextOrNullOrRejects() {
    TaltaRaExportModule export = open();
    Activity activity = App.application().getReactHost().getCurrentReactContext().getCurrentActivity();
    ShadowActivity screen = shadowOf(activity);
    Uri small = Uri.parse("content://docs/small.json");
    Uri large = Uri.parse("content://docs/large.json");
    shadowOf(activity.getContentResolver()).registerInputStream(small, new ByteArrayInputStream("{\"вес\":80}".getBytes(StandardCharsets.UTF_8)));
    // The large document is 500,001 bytes, enough for the module to refuse it.
    shadowOf(activity.getContentResolver()).registerInputStream(large, new ByteArrayInputStream(new byte[500_001]));

    App.Answer chosen = new App.Answer();
    export.pickJsonFile(chosen);
    App.Answer second = new App.Answer();
    export.pickJsonFile(second);
    // A second pick while the first is still waiting is rejected at once.
    assertEquals("PICK_IN_PROGRESS", second.code);
    Intent picker = screen.peekNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
    // The result reaches the module through ReactActivity's onActivityResult, its delegate and
    // then each listener on the context.
    screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(small));
    assertEquals("{\"вес\":80}", chosen.value);

    App.Answer cancelled = new App.Answer();
    export.pickJsonFile(cancelled);
    // A cancel with no data resolves null rather than rejecting.
    screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    assertTrue(cancelled.resolved);
    assertNull(cancelled.value);

    App.Answer tooLarge = new App.Answer();
    export.pickJsonFile(tooLarge);
    screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(large));
    assertEquals("JSON_READ_FAILED", tooLarge.code);
  }

  @Test
  public void pickJsonFileWithoutACurrentActivityRejects() {
    // create() alone starts the host but never resumes the activity, so the context has no current
    // activity.
    Robolectric.buildActivity(MainActivity.class).create();
    App.Answer answer = new App.Answer();
    ((TaltaRaExportModule) App.module("TaltaRaExport")).pickJsonFile(answer);
    assertEquals("NO_ACTIVITY", answer.code);
  }
}
