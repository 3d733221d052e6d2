package bulksms365.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that can draw itself clipped to a circle. MainActivity uses it below Lollipop for
 * the circular reveal of the menu: it turns clipping on, sets the centre and animates the radius
 * through the "ClipRadius" property.
 */
public class ClipRevealFrame extends FrameLayout {

    private Path mRevealPath;
    private boolean mClipOutlines;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public ClipRevealFrame(Context context) {
        super(context);
        init();
    }

    public ClipRevealFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRevealPath = new Path();
        mClipOutlines = false;
        // Without this a frame with no background skips draw() and the clip would not apply.
        setWillNotDraw(false);
    }

    public void setClipOutLines(boolean clip) {
        mClipOutlines = clip;
        invalidate();
    }

    public void setClipCenter(int x, int y) {
        mCenterX = x;
        mCenterY = y;
    }

    public void setClipRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mClipOutlines) {
            super.draw(canvas);
            return;
        }
        int state = canvas.save();
        mRevealPath.reset();
        mRevealPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
        canvas.clipPath(mRevealPath);
        super.draw(canvas);
        canvas.restoreToCount(state);
    }
}
