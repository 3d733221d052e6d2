/*
 * Applies a typeface loaded from assets to a span of text, both when the text is laid out and when
 * it is drawn.
 */
package bulksms365.com.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in a font loaded from assets/fonts/, e.g. "calibri.ttf".
 */
public class CalibriTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public CalibriTypefaceSpan(Context context, String fontName) {
        // Loaded once per span. The font name is appended to "fonts/" as given, so it must include
        // the file extension.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Setting the typeface for measurement as well as drawing keeps line widths matched to the
     * glyphs that are drawn.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

}
