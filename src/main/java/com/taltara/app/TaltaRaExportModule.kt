/*
 * Implements a React Native native module named "TaltaRaExport" that saves data into an "exports"
 * folder in the app cache and offers it through the system share chooser via FileProvider URIs.
 * Text goes out through exportFile. Reports go through exportReportPdf, which calls drawReportPdf,
 * which calls one drawer per page, and those share the text, paint and ReadableMap helpers. The
 * map readers turn missing or mistyped values into 0, null or "" instead of throwing. The only
 * mutable state is pendingJsonPromise, set by pickJsonFile and cleared in onActivityResult, so at
 * most one JSON pick is outstanding at a time.
 */
package com.taltara.app

import android.app.Activity
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

class TaltaRaExportModule(
  private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext), ActivityEventListener {

  /**
   * Non-null only while a JSON picker launched by pickJsonFile is open. It is cleared before the
   * promise is settled, so a repeated result for the same request code finds nothing and returns.
   */
  private var pendingJsonPromise: Promise? = null

  init {
    // Without this registration onActivityResult is never delivered, and the promise from
    // pickJsonFile would stay pending forever.
    reactContext.addActivityEventListener(this)
  }

  override fun getName(): String = "TaltaRaExport"

  @ReactMethod
  fun exportFile(fileName: String, contents: String, mimeType: String, promise: Promise) {
    try {
      // Every character outside ASCII letters, digits, dot, underscore and hyphen becomes "_".
      // Slashes are among them, so the file stays directly inside the exports folder. For example,
      // "отчёт 1.csv" becomes "______1.csv".
      val safeName = fileName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
      // Exports share one folder, so a second export with the same sanitized name overwrites the
      // earlier file.
      val dir = File(reactContext.cacheDir, "exports").apply { mkdirs() }
      val file = File(dir, safeName)
      file.writeText(contents, Charsets.UTF_8)
      // FileProvider needs a provider registered under this authority and a path covering
      // cacheDir/exports, or it throws IllegalArgumentException, which lands in the catch below.
      val uri = FileProvider.getUriForFile(
        reactContext,
        reactContext.packageName + ".fileprovider",
        file
      )

      val intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType
        putExtra(Intent.EXTRA_STREAM, uri)
        // Without the read grant, the app chosen in the chooser could not open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The flag is needed because the activity is started from a non-Activity context. The
        // chooser, which is what actually gets started, needs it as well.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      val chooser = Intent.createChooser(intent, "Сохранить или отправить экспорт")
        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
      reactContext.startActivity(chooser)

      // The promise resolves as soon as the chooser launches, not when the user finishes or
      // cancels sharing.
      promise.resolve(file.absolutePath)
    } catch (error: Exception) {
      promise.reject("EXPORT_FAILED", "Не удалось создать файл экспорта", error)
    }
  }

  @ReactMethod
  fun exportReportPdf(fileName: String, report: ReadableMap, promise: Promise) {
    // The document is created outside the try so that the finally block can close it on both the
    // success and the failure path.
    val document = PdfDocument()

    try {
      val rawFileName = fileName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
      // The check ignores case, so "Report.PDF" is kept unchanged, while "report" becomes
      // "report.pdf".
      val finalFileName = if (rawFileName.endsWith(".pdf", ignoreCase = true)) {
        rawFileName
      } else {
        "$rawFileName.pdf"
      }

      val dir = File(reactContext.cacheDir, "exports").apply { mkdirs() }
      val file = File(dir, finalFileName)

      // Pages are drawn before the output stream is opened, so a drawing exception rejects the
      // promise before anything is written to disk.
      drawReportPdf(document, report)

      FileOutputStream(file).use { output ->
        document.writeTo(output)
      }

      val uri = FileProvider.getUriForFile(
        reactContext,
        reactContext.packageName + ".fileprovider",
        file
      )

      val intent = Intent(Intent.ACTION_SEND).apply {
        type = "application/pdf"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      val chooser = Intent.createChooser(intent, "Сохранить или отправить PDF")
        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
      reactContext.startActivity(chooser)

      promise.resolve(file.absolutePath)
    } catch (error: Exception) {
      promise.reject("PDF_EXPORT_FAILED", "Не удалось создать PDF-отчёт", error)
    } finally {
      document.close()
    }
  }

  @ReactMethod
  fun pickJsonFile(promise: Promise) {
    // A second call while a picker is open is rejected, and the first call's promise is left
    // untouched.
    if (pendingJsonPromise != null) {
      promise.reject("PICK_IN_PROGRESS", "Выбор файла уже открыт")
      return
    }

    // startActivityForResult is an Activity method, so the module cannot use the application
    // context here.
    val activity = reactContext.currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "Системный выбор файла сейчас недоступен")
      return
    }

    // The promise is stored before launching so onActivityResult can find it. It is cleared again
    // if the launch throws.
    pendingJsonPromise = promise
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
      addCategory(Intent.CATEGORY_OPENABLE)
      // The base type plus EXTRA_MIME_TYPES lets the document picker offer files of any of the
      // three listed types.
      type = "application/json"
      putExtra(
        Intent.EXTRA_MIME_TYPES,
        arrayOf("application/json", "text/json", "text/plain")
      )
    }

    try {
      activity.startActivityForResult(intent, JSON_PICK_REQUEST)
    } catch (error: Exception) {
      pendingJsonPromise = null
      promise.reject("PICK_FAILED", "Не удалось открыть выбор файла", error)
    }
  }

  override fun onActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // Results for other request codes belong to other modules and are ignored.
    if (requestCode != JSON_PICK_REQUEST) return

    val promise = pendingJsonPromise ?: return
    pendingJsonPromise = null

    // A cancelled or empty pick resolves with null instead of rejecting, so JS can treat null as
    // "nothing chosen".
    if (resultCode != Activity.RESULT_OK || data?.data == null) {
      promise.resolve(null)
      return
    }

    try {
      // data.data cannot be null here because the condition above returned early in that case.
      val uri = data.data!!
      val input = reactContext.contentResolver.openInputStream(uri)
        ?: throw IllegalArgumentException("Не удалось открыть выбранный файл")
      val output = ByteArrayOutputStream()
      input.use { stream ->
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
          val count = stream.read(buffer)
          if (count < 0) break
          output.write(buffer, 0, count)
          // The size is checked after every chunk, so reading stops at most one buffer past the
          // limit. A file of exactly 500000 bytes passes, while 500001 bytes throws. The thrown
          // message reaches JS through error.message in the catch.
          if (output.size() > MAX_JSON_BYTES) {
            throw IllegalArgumentException("Файл слишком большой. Максимум 500 КБ")
          }
        }
      }

      // The bytes are only decoded as UTF-8 here. Parsing the JSON is left to the caller.
      promise.resolve(output.toString(Charsets.UTF_8.name()))
    } catch (error: Exception) {
      promise.reject(
        "JSON_READ_FAILED",
        error.message ?: "Не удалось прочитать JSON",
        error
      )
    }
  }

  /**
   * The ActivityEventListener interface requires this method, but new intents play no part in the
   * module.
   */
  override fun onNewIntent(intent: Intent) = Unit

  /**
   * The page order is fixed: summary, then charts, then table pages of 24 rows each. For example,
   * 30 series entries give dailyPages = (30 + 23) / 24 = 2, so pages 3 and 4 hold rows 0–23 and
   * 24–29. A missing or empty series still yields one table page, which shows the "no data" text.
   */
  private fun drawReportPdf(document: PdfDocument, report: ReadableMap) {
    val days = intValue(report, "days")
    val series = getArrayOrNull(report, "series")
    val rowsPerPage = 24
    val dailyPages = maxOf(1, ((series?.size() ?: 0) + rowsPerPage - 1) / rowsPerPage)
    var pageNumber = 1

    // Each page is finished before the next one starts, and page numbers run 1, 2, 3 and so on.
    // The same number is printed in each footer.
    val overview = document.startPage(pageInfo(pageNumber))
    drawSummaryPage(overview.canvas, report, days, pageNumber)
    document.finishPage(overview)
    pageNumber += 1

    val charts = document.startPage(pageInfo(pageNumber))
    drawChartsPage(charts.canvas, report, series, days, pageNumber)
    document.finishPage(charts)
    pageNumber += 1

    for (pageIndex in 0 until dailyPages) {
      val start = pageIndex * rowsPerPage
      val end = minOf(series?.size() ?: 0, start + rowsPerPage)
      val page = document.startPage(pageInfo(pageNumber))
      drawDailyTablePage(page.canvas, series, start, end, days, pageNumber)
      document.finishPage(page)
      pageNumber += 1
    }
  }

  /**
   * 595 × 842 points is the A4 size, and every coordinate below assumes these bounds.
   */
  private fun pageInfo(pageNumber: Int): PdfDocument.PageInfo =
    PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create()

  private fun drawSummaryPage(canvas: Canvas, report: ReadableMap, days: Int, pageNumber: Int) {
    drawPageHeader(canvas, "ОТЧЁТ ЗА $days ДНЕЙ", getStringOrEmpty(report, "profileName"))

    // Water is read in millilitres and shown in litres, so 1500 becomes "1,5 л" with the Russian
    // decimal comma. Average steps divide by at least 1, so days = 0 cannot divide by zero.
    val metrics = listOf(
      "Среднее питание" to "${intValue(report, "averageCalories")} ккал/день",
      "Шаги" to formatNumber(numberValue(report, "steps")),
      "Вода" to "${formatDecimal(numberValue(report, "water") / 1000.0)} л",
      "В среднем шагов" to formatNumber(numberValue(report, "steps") / maxOf(1, days).toDouble()),
      "Изменение веса" to "${signedDecimal(numberValue(report, "weightChange"))} кг",
      "Питание записано" to "${intValue(report, "trackedNutritionDays")}/${days} дней",
      "Задачи" to "${intValue(report, "completedTasks")}/${intValue(report, "scheduledTasks")}"
    )

    val boxWidth = 247f
    val boxHeight = 72f
    val startX = MARGIN
    val startY = 126f
    // The boxes fill two columns row by row, with column = index % 2 and row = index / 2. Seven
    // metrics make four rows, and the last one holds a single box. Index 6 has top 126 + 3 × 84 =
    // 378 and bottom 450, which is above the heading at 490. A right-column box ends at 40 + 267 +
    // 247 = 554, inside the 555 right margin.
    metrics.forEachIndexed { index, (label, value) ->
      val column = index % 2
      val row = index / 2
      drawMetricBox(
        canvas,
        startX + column * (boxWidth + 20f),
        startY + row * (boxHeight + 12f),
        boxWidth,
        boxHeight,
        label,
        value
      )
    }

    drawText(canvas, "СООТВЕТСТВИЕ ЦЕЛЯМ", MARGIN, 490f, 13f, bold = true, color = COLOR_TEXT)
    val adherence = getMapOrNull(report, "adherence")
    val rows = listOf(
      Triple("Калории", "calories", "${intValue(report, "averageCalories")} ккал"),
      Triple("Белки", "protein", "${formatDecimal(numberValue(report, "averageProtein"))} г"),
      Triple("Жиры", "fat", "${formatDecimal(numberValue(report, "averageFat"))} г"),
      Triple("Углеводы", "carbs", "${formatDecimal(numberValue(report, "averageCarbs"))} г")
    )
    rows.forEachIndexed { index, (label, key, value) ->
      val percent = adherence?.let { intValue(it, key) } ?: 0
      drawProgressRow(
        canvas,
        label,
        value,
        percent,
        530f + index * 48f,
        if (key == "fat") COLOR_ORANGE else COLOR_RED
      )
    }
    // The task row sits at 730, below the four macro rows at 530, 578, 626 and 674.
    drawProgressRow(
      canvas,
      "Выполнение задач",
      "${intValue(report, "completedTasks")}/${intValue(report, "scheduledTasks")}",
      intValue(report, "taskCompletion"),
      730f,
      COLOR_RED
    )

    drawFooter(canvas, pageNumber)
  }

  private fun drawChartsPage(
    canvas: Canvas,
    report: ReadableMap,
    series: ReadableArray?,
    days: Int,
    pageNumber: Int
  ) {
    drawPageHeader(canvas, "ДИНАМИКА ЗА $days ДНЕЙ", "")
    // With no calorie target, the reference is 0.0 and drawBarChart draws no target line. Steps
    // use a fixed reference of 10000.
    val targets = getMapOrNull(report, "targets")
    drawBarChart(
      canvas,
      "Калорийность",
      series,
      "calories",
      targets?.let { numberValue(it, "calories") } ?: 0.0,
      125f,
      COLOR_TEXT,
      "ккал"
    )
    drawBarChart(
      canvas,
      "Шаги",
      series,
      "steps",
      10000.0,
      350f,
      COLOR_TEXT,
      "шагов"
    )
    drawWeightChart(canvas, series, 575f)
    drawFooter(canvas, pageNumber)
  }

  private fun drawBarChart(
    canvas: Canvas,
    title: String,
    series: ReadableArray?,
    key: String,
    referenceValue: Double,
    top: Float,
    barColor: Int,
    valueLabel: String
  ) {
    drawText(canvas, title, MARGIN, top, 14f, bold = true, color = COLOR_TEXT)
    val count = series?.size() ?: 0
    val values = (0 until count).map { index ->
      series?.getMap(index)?.let { numberValue(it, key) } ?: 0.0
    }
    // The scale includes the reference and a floor of 1.0, so there is never a division by zero
    // and the target line stays inside the chart. With bars up to 1800 and a target of 2000,
    // maxValue is 2000 and the target line sits at chartTop.
    val maxValue = maxOf(values.maxOrNull() ?: 0.0, referenceValue, 1.0)
    drawText(
      canvas,
      "макс. ${formatCompact(maxValue)} $valueLabel",
      430f,
      top,
      9f,
      bold = false,
      color = COLOR_MUTED
    )

    val left = MARGIN
    val right = PAGE_WIDTH - MARGIN
    val chartTop = top + 18f
    val chartBottom = top + 172f
    val chartWidth = right - left
    val chartHeight = chartBottom - chartTop
    canvas.drawLine(left, chartBottom, right, chartBottom, strokePaint(COLOR_BORDER, 1f))

    if (referenceValue > 0.0) {
      // A target that equals maxValue maps to chartTop, and smaller targets sit proportionally
      // lower above chartBottom.
      val targetY = chartBottom - ((referenceValue / maxValue) * chartHeight).toFloat()
      canvas.drawLine(left, targetY, right, targetY, strokePaint(COLOR_MUTED, 1f))
    }

    if (values.isEmpty()) return
    // Each value gets an equal slot with 18% padding on each side. For 30 days the slot is 515 /
    // 30 ≈ 17.2 pt, and each bar is about 11 pt wide.
    val slotWidth = chartWidth / values.size.toFloat()
    values.forEachIndexed { index, value ->
      val height = ((value / maxValue) * chartHeight).toFloat()
      val slotLeft = left + slotWidth * index
      val barPadding = slotWidth * 0.18f
      canvas.drawRect(
        slotLeft + max(1f, barPadding),
        chartBottom - height,
        slotLeft + slotWidth - max(1f, barPadding),
        chartBottom,
        fillPaint(barColor)
      )
    }
    // Only the first and last day labels are printed. The last one is shifted 35 pt left of the
    // right edge so it stays on the page.
    val firstLabel = series?.getMap(0)?.let { getStringOrEmpty(it, "label") }.orEmpty()
    val lastIndex = (series?.size() ?: 0) - 1
    val lastLabel = series?.getMap(lastIndex.coerceAtLeast(0))?.let { getStringOrEmpty(it, "label") }.orEmpty()
    drawText(canvas, firstLabel, left, chartBottom + 15f, 8f, bold = false, color = COLOR_MUTED)
    drawText(canvas, lastLabel, right - 35f, chartBottom + 15f, 8f, bold = false, color = COLOR_MUTED)
  }

  private fun drawWeightChart(canvas: Canvas, series: ReadableArray?, top: Float) {
    drawText(canvas, "Вес", MARGIN, top, 14f, bold = true, color = COLOR_TEXT)
    val count = series?.size() ?: 0
    // Days without a weight are skipped rather than plotted as zero. Each point keeps its original
    // day index, so gaps between weigh-ins keep their spacing on the x axis.
    val points = (0 until count).mapNotNull { index ->
      val day = series?.getMap(index) ?: return@mapNotNull null
      if (!day.hasKey("weight") || day.isNull("weight")) null
      else Triple(index, numberValue(day, "weight"), getStringOrEmpty(day, "label"))
    }
    if (points.size < 2) {
      drawText(
        canvas,
        "Нужно минимум два замера веса",
        MARGIN,
        top + 40f,
        11f,
        bold = false,
        color = COLOR_MUTED
      )
      return
    }

    val weights = points.map { it.second }
    val min = weights.minOrNull() ?: 0.0
    val max = weights.maxOrNull() ?: 0.0
    // The vertical range is at least 0.5 kg, so equal weights cannot divide by zero. If every
    // weight is 70.0, the range is 0.5 and all points lie on chartBottom.
    val range = maxOf(0.5, max - min)
    val left = MARGIN
    val right = PAGE_WIDTH - MARGIN
    val chartTop = top + 25f
    val chartBottom = top + 140f
    val path = Path()
    points.forEachIndexed { index, point ->
      val x = left + (right - left) * (point.first / maxOf(1, count - 1).toFloat())
      val y = chartBottom - ((chartBottom - chartTop) * ((point.second - min) / range)).toFloat()
      if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
      canvas.drawCircle(x, y, 3.5f, fillPaint(COLOR_RED))
    }
    canvas.drawPath(path, strokePaint(COLOR_RED, 2f))
    drawText(
      canvas,
      "${formatDecimal(min)}-${formatDecimal(max)} кг",
      430f,
      top,
      9f,
      bold = false,
      color = COLOR_MUTED
    )
  }

  private fun drawDailyTablePage(
    canvas: Canvas,
    series: ReadableArray?,
    start: Int,
    end: Int,
    days: Int,
    pageNumber: Int
  ) {
    drawPageHeader(canvas, "ДАННЫЕ ПО ДНЯМ", "$days дней")
    val columns = listOf(
      "Дата" to MARGIN,
      "Ккал" to 112f,
      "Б/Ж/У" to 171f,
      "Вода" to 280f,
      "Шаги" to 348f,
      "Задачи" to 430f
    )
    val headerTop = 112f
    canvas.drawRect(36f, headerTop, 559f, headerTop + 32f, fillPaint(COLOR_PANEL))
    columns.forEach { (label, x) ->
      drawText(canvas, label, x, headerTop + 21f, 9f, bold = true, color = COLOR_MUTED)
    }

    // This branch fails only when the series is missing or empty, because drawReportPdf then
    // passes start = end = 0 for its single table page.
    if (series != null && start < end) {
      for (index in start until end) {
        // A null entry is skipped but keeps its row slot, so the stripe pattern and row positions
        // are unchanged.
        val day = series.getMap(index) ?: continue
        // Rows step down by 25 pt. The 24th row on a page starts at 146 + 23 × 25 = 721 and ends
        // at 745, which is above the note at 780 and the footer line at 807.
        val rowTop = 146f + (index - start) * 25f
        if ((index - start) % 2 == 1) {
          canvas.drawRect(36f, rowTop, 559f, rowTop + 24f, fillPaint(COLOR_ROW))
        }
        val macros = "${formatCompact(numberValue(day, "protein"))}/${formatCompact(numberValue(day, "fat"))}/${formatCompact(numberValue(day, "carbs"))}"
        val tasks = "${intValue(day, "completedTasks")}/${intValue(day, "scheduledTasks")}"
        listOf(
          getStringOrEmpty(day, "label"),
          formatCompact(numberValue(day, "calories")),
          macros,
          formatCompact(numberValue(day, "water")),
          formatCompact(numberValue(day, "steps")),
          tasks
        ).forEachIndexed { column, value ->
          drawText(canvas, value, columns[column].second, rowTop + 17f, 9f, bold = false, color = COLOR_TEXT)
        }
      }
      drawText(
        canvas,
        "Б/Ж/У указаны в граммах, вода — в миллилитрах.",
        MARGIN,
        780f,
        9f,
        bold = false,
        color = COLOR_MUTED
      )
    } else {
      drawText(
        canvas,
        "За выбранный период данных пока нет",
        MARGIN,
        190f,
        13f,
        bold = false,
        color = COLOR_MUTED
      )
    }

    drawFooter(canvas, pageNumber)
  }

  private fun drawPageHeader(canvas: Canvas, title: String, subtitle: String) {
    drawText(canvas, "TALTARA", MARGIN, 48f, 12f, bold = true, color = COLOR_RED)
    drawText(canvas, title, MARGIN, 79f, 24f, bold = true, color = COLOR_TEXT)
    // The timestamp is formatted separately for each page at draw time, with the Russian locale.
    val date = SimpleDateFormat("dd.MM.yyyy HH:mm", RU_LOCALE).format(Date())
    drawText(
      canvas,
      listOf(subtitle, date).filter { it.isNotBlank() }.joinToString(" · "),
      MARGIN,
      99f,
      10f,
      bold = false,
      color = COLOR_MUTED
    )
    canvas.drawRect(MARGIN, 108f, PAGE_WIDTH - MARGIN, 110f, fillPaint(COLOR_RED))
  }

  private fun drawFooter(canvas: Canvas, pageNumber: Int) {
    canvas.drawLine(MARGIN, 807f, PAGE_WIDTH - MARGIN, 807f, strokePaint(COLOR_BORDER, 1f))
    drawText(canvas, "TaltaRa · локальный отчёт", MARGIN, 826f, 8f, bold = false, color = COLOR_MUTED)
    drawText(canvas, "Страница $pageNumber", 495f, 826f, 8f, bold = false, color = COLOR_MUTED)
  }

  private fun drawMetricBox(
    canvas: Canvas,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    label: String,
    value: String
  ) {
    canvas.drawRect(left, top, left + width, top + height, strokePaint(COLOR_BORDER, 1f))
    drawText(canvas, label, left + 12f, top + 22f, 9f, bold = true, color = COLOR_MUTED)
    drawText(canvas, value, left + 12f, top + 51f, 17f, bold = true, color = COLOR_TEXT)
  }

  private fun drawProgressRow(
    canvas: Canvas,
    label: String,
    valueText: String,
    percent: Int,
    top: Float,
    progressColor: Int
  ) {
    // The percentage is clamped so the filled bar never goes past the track: 130 draws as 100 and
    // −5 draws as 0. The printed percentage is clamped too.
    val boundedPercent = percent.coerceIn(0, 100)
    drawText(canvas, label, MARGIN, top, 10f, bold = true, color = COLOR_TEXT)
    drawText(canvas, "$valueText · $boundedPercent%", 445f, top, 10f, bold = false, color = COLOR_MUTED)
    val barLeft = MARGIN
    val barTop = top + 10f
    val barRight = PAGE_WIDTH - MARGIN
    val barBottom = top + 18f
    canvas.drawRect(barLeft, barTop, barRight, barBottom, fillPaint(COLOR_PANEL))
    canvas.drawRect(
      barLeft,
      barTop,
      barLeft + (PAGE_WIDTH - 2f * MARGIN) * boundedPercent / 100f,
      barBottom,
      fillPaint(progressColor)
    )
  }

  /**
   * Text is positioned by its baseline, not its top. A new Paint is built on every call, so no
   * paint state carries over between calls.
   */
  private fun drawText(
    canvas: Canvas,
    text: String,
    left: Float,
    baseline: Float,
    size: Float,
    bold: Boolean,
    color: Int
  ) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      this.color = color
      textSize = size
      typeface = Typeface.create(Typeface.SANS_SERIF, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }
    canvas.drawText(text, left, baseline, paint)
  }

  private fun fillPaint(color: Int): Paint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      this.color = color
      style = Paint.Style.FILL
    }

  private fun strokePaint(color: Int, width: Float): Paint =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      this.color = color
      style = Paint.Style.STROKE
      strokeWidth = width
    }

  /**
   * These readers return null, 0.0 or "" when a key is absent, null or of another type, so a
   * malformed report draws zeros and blanks instead of throwing mid-page.
   */
  private fun getMapOrNull(source: ReadableMap, key: String): ReadableMap? =
    if (source.hasKey(key) && !source.isNull(key) && source.getType(key) == ReadableType.Map) source.getMap(key) else null

  private fun getArrayOrNull(source: ReadableMap, key: String): ReadableArray? =
    if (source.hasKey(key) && !source.isNull(key) && source.getType(key) == ReadableType.Array) source.getArray(key) else null

  private fun numberValue(source: ReadableMap, key: String): Double =
    if (source.hasKey(key) && !source.isNull(key) && source.getType(key) == ReadableType.Number) source.getDouble(key) else 0.0

  /**
   * The conversion truncates toward zero, so 1999.9 becomes 1999 and −2.7 becomes −2.
   */
  private fun intValue(source: ReadableMap, key: String): Int = numberValue(source, key).toInt()

  private fun getStringOrEmpty(source: ReadableMap, key: String): String =
    if (source.hasKey(key) && !source.isNull(key) && source.getType(key) == ReadableType.String) source.getString(key).orEmpty() else ""

  /**
   * A value within 0.05 of its truncated whole number prints as an integer: 12.03 gives "12".
   * Anything else gets one decimal: 12.5 gives "12,5", and 12.97 gives "13,0".
   */
  private fun formatCompact(value: Double): String =
    if (abs(value - value.toLong()) < 0.05) value.toLong().toString() else formatDecimal(value)

  private fun formatDecimal(value: Double): String = String.format(RU_LOCALE, "%.1f", value)

  /**
   * The value is truncated to whole units and grouped with the Russian locale's thousands
   * separator.
   */
  private fun formatNumber(value: Double): String =
    NumberFormat.getIntegerInstance(RU_LOCALE).format(value.toLong())

  /**
   * Only positive values get an explicit "+". Negatives already carry "-" from the format, and
   * zero prints as "0,0".
   */
  private fun signedDecimal(value: Double): String =
    "${if (value > 0) "+" else ""}${formatDecimal(value)}"

  companion object {
    /**
     * This request code lets onActivityResult tell the JSON picker's result apart from other
     * activity results.
     */
    private const val JSON_PICK_REQUEST = 4201
    /**
     * The limit is counted in bytes of the raw file, before any UTF-8 decoding.
     */
    private const val MAX_JSON_BYTES = 500_000
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842
    private const val MARGIN = 40f
    private val RU_LOCALE = Locale.forLanguageTag("ru-RU")
    private val COLOR_TEXT = Color.rgb(24, 24, 24)
    private val COLOR_MUTED = Color.rgb(102, 102, 102)
    private val COLOR_BORDER = Color.rgb(215, 215, 210)
    private val COLOR_PANEL = Color.rgb(239, 239, 235)
    private val COLOR_ROW = Color.rgb(248, 248, 245)
    private val COLOR_RED = Color.rgb(213, 55, 61)
    private val COLOR_ORANGE = Color.rgb(230, 127, 34)
  }
}
