package com.valralia.onlineclassmanager;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric has no PDF engine (PdfDocument's native part): this shadow stands in for it. The
 * document it writes is text: each page's size, then what Robolectric's canvas recorded on it.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private final StringBuilder pages = new StringBuilder();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // A new canvas of Robolectric's own, which only the page's canvas holds and releases.
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.append("page ").append(page.getInfo().getPageWidth()).append('x').append(page.getInfo().getPageHeight()).append('\n');
        // Robolectric's native graphics keep no record of what was drawn.
        if (Shadows.shadowOf(page.getCanvas()) instanceof ShadowLegacyCanvas) {
            pages.append(Shadows.shadowOf(page.getCanvas()).getDescription()).append('\n');
        }
        reflector(PdfDocumentReflector.class, realDocument).finishPage(page);
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws java.io.IOException {
        out.write(pages.toString().getBytes(StandardCharsets.UTF_8));
    }

    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
