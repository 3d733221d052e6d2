/*
 * Keeps one checked flag that drives both drawing and listener calls: setChecked stores a changed
 * value, asks for a redraw and then tells the listener, and toggle and performClick both go
 * through it. onMeasure asks for a square of DEFAULT_SIZE_DP unless the parent's spec limits it.
 * onDraw fits the largest square inside the padding, pulls it in by the frame's stroke width, and
 * places the rounded box and the tick relative to that square.
 */
package bulksms365.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * A round-cornered check box drawn in code: an empty grey frame when unchecked, a filled green box
 * with a white tick when checked. A click toggles it, and every change of state is told to its
 * OnCheckedChangeListener.
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    /**
     * Wanted size in dp; onMeasure multiplies it by the screen density, so at density 2 the view
     * asks for 50 px on each side.
     */
    private static final int DEFAULT_SIZE_DP = 25;
    private static final int COLOR_CHECKED = Color.parseColor("#4CAF50");
    private static final int COLOR_UNCHECKED = Color.parseColor("#BDBDBD");

    private boolean mChecked;
    private OnCheckedChangeListener mListener;
    private Paint mBoxPaint;
    private Paint mTickPaint;
    private RectF mBox;
    private Path mTick;

    public SmoothCheckBox(Context context) {
        super(context);
        init();
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The frame stroke width is also the inset in onDraw, so a stroke centred on the box edge
        // stays inside the view.
        mBoxPaint.setStrokeWidth(2 * density);
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        mTickPaint.setStrokeWidth(3 * density);
        mTickPaint.setColor(Color.WHITE);
        mBox = new RectF();
        mTick = new Path();
        // Clickable so a tap reaches performClick, which toggles the state.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value it already has does nothing, so the listener is called only on a real
        // change and never twice for one state.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
            if (mListener != null) {
                mListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        toggle();
        // toggle runs before super.performClick, so an OnClickListener set on this view already
        // sees the new state.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        // resolveSize takes the given size under EXACTLY, and under AT_MOST keeps the wanted size
        // unless the limit is smaller.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mBoxPaint.getStrokeWidth();
        // Example: a 50 px square view with no padding and a 4 px stroke gives side 50 - 8 = 42
        // with left and top at 4, so the box spans 4 to 46 on both axes.
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        float left = getPaddingLeft() + inset;
        float top = getPaddingTop() + inset;
        mBox.set(left, top, left + side, top + side);
        // The corner radius is a fifth of the side, 8.4 px for a side of 42.
        float corner = side / 5;
        if (mChecked) {
            mBoxPaint.setStyle(Paint.Style.FILL);
            mBoxPaint.setColor(COLOR_CHECKED);
            canvas.drawRoundRect(mBox, corner, corner, mBoxPaint);
            mTick.reset();
            // Tick points are fractions of the side added to left and top, so the tick scales with
            // the box and moves with the padding.
            mTick.moveTo(left + side * 0.25f, top + side * 0.52f);
            mTick.lineTo(left + side * 0.43f, top + side * 0.70f);
            mTick.lineTo(left + side * 0.76f, top + side * 0.32f);
            canvas.drawPath(mTick, mTickPaint);
        } else {
            mBoxPaint.setStyle(Paint.Style.STROKE);
            mBoxPaint.setColor(COLOR_UNCHECKED);
            canvas.drawRoundRect(mBox, corner, corner, mBoxPaint);
        }
    }
}
