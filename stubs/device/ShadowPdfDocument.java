/*
 * Stand-in for the device's PDF renderer, which Robolectric lacks: a shadow of PdfDocument, in force
 * for every Robolectric run of the project (src/test/resources/robolectric.properties). Each page
 * gets a canvas of the page's size that draws on a white bitmap; finished pages are kept, and
 * writeTo writes a real PDF that shows each page as an image.
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Pages become raster images at one pixel per point, not the vector content a real PdfDocument
 * writes.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private final List<Bitmap> pages = new ArrayList<>();
  private Bitmap current;

  @Implementation
  protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
    // An open page or a closed document does not throw here as on Android; the open page is simply
    // dropped.
    current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
    current.eraseColor(Color.WHITE);
    return ReflectionHelpers.callConstructor(
      PdfDocument.Page.class,
      ClassParameter.from(Canvas.class, new Canvas(current)),
      ClassParameter.from(PdfDocument.PageInfo.class, info)
    );
  }

  @Implementation
  protected void finishPage(PdfDocument.Page page) {
    // The page argument is ignored, with none of Android's checks that it is the open page.
    pages.add(current);
    current = null;
  }

  @Implementation
  protected void close() {
    // Only drops the pages; writeTo after it gives an empty PDF instead of throwing as on Android.
    pages.clear();
  }

  /** Objects: 1 catalog, 2 page tree, then for page i: 3 + 3i page, 4 + 3i contents, 5 + 3i image. */
  @Implementation
  protected void writeTo(OutputStream out) throws IOException {
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    List<Integer> offsets = new ArrayList<>();
    write(pdf, "%PDF-1.4\n");
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
    object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
    object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", null);
    for (int i = 0; i < pages.size(); i++) {
      Bitmap page = pages.get(i);
      int width = page.getWidth();
      int height = page.getHeight();
      object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject << /Im0 " + (5 + 3 * i) + " 0 R >> >> /Contents " + (4 + 3 * i) + " 0 R >>", null);
      byte[] draw = ("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII);
      object(pdf, offsets, "<< /Length " + draw.length + " >>", draw);
      byte[] image = rgb(page);
      object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + image.length + " >>", image);
    }
    int xref = pdf.size();
    write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
    for (int offset : offsets) write(pdf, String.format("%010d 00000 n \n", offset));
    write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
    pdf.writeTo(out);
  }

  private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
    offsets.add(pdf.size());
    write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
    if (stream != null) {
      write(pdf, "stream\n");
      pdf.write(stream);
      write(pdf, "\nendstream\n");
    }
    write(pdf, "endobj\n");
  }

  private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
    pdf.write(text.getBytes(StandardCharsets.US_ASCII));
  }

  /** The page's pixels as deflated RGB rows, top row first. */
  private static byte[] rgb(Bitmap page) throws IOException {
    int[] pixels = new int[page.getWidth() * page.getHeight()];
    page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
    byte[] rgb = new byte[pixels.length * 3];
    for (int i = 0; i < pixels.length; i++) {
      rgb[3 * i] = (byte) (pixels[i] >> 16);
      rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
      rgb[3 * i + 2] = (byte) pixels[i];
    }
    ByteArrayOutputStream packed = new ByteArrayOutputStream();
    try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
      deflater.write(rgb);
    }
    return packed.toByteArray();
  }
}
