/*
 * Sets the same asset font in both constructors, so views made from code and from layouts use it;
 * each new view calls createFromAsset again.
 */
package bulksms365.com.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the app's Calibri font from assets/fonts/calibri.ttf.
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf"));
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf"));
    }
}
