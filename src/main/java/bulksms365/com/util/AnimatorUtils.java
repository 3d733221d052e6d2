/*
 * Wraps View property constants in PropertyValuesHolder objects, so one ObjectAnimator can scale
 * and move a view at once.
 */
package bulksms365.com.util;

import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Property holders for scaling and moving a view, to combine in one ObjectAnimator.
 */
public class AnimatorUtils {

    /**
     * The values are keyframes in order. For example, scaleX(0f, 1f) grows the view from zero
     * width to full width.
     */
    public static PropertyValuesHolder scaleX(float... values) {
        return PropertyValuesHolder.ofFloat(View.SCALE_X, values);
    }

    public static PropertyValuesHolder scaleY(float... values) {
        return PropertyValuesHolder.ofFloat(View.SCALE_Y, values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, values);
    }

}
