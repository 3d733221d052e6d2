// Stand-in for ArcLayout's com.ogaclejapan.arclayout.ArcLayout (library not served here): a ViewGroup
// that lays its visible children out evenly on the upper half circle around its bottom centre, from
// left to right. It reads no XML attributes of its own.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Wrapping the content: a half circle whose radius leaves room for two children side by side.
        int wantedWidth = 4 * maxChildWidth + getPaddingLeft() + getPaddingRight();
        int wantedHeight = 2 * maxChildHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = 0;
        int maxChildWidth = 0;
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                count++;
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
                maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            }
        }
        if (count == 0) {
            return;
        }
        // The circle's centre sits at the bottom middle, raised by half a child so that the children
        // at the ends stay inside; the radius is as large as the width and height allow.
        int width = r - l;
        int height = b - t;
        float centerX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = height - getPaddingBottom() - maxChildHeight / 2f;
        float radius = Math.max(0f, Math.min(centerX - getPaddingLeft() - maxChildWidth / 2f,
                centerY - getPaddingTop() - maxChildHeight / 2f));

        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child takes the middle of an equal share of the 180 degrees, from the left.
            double angle = Math.PI - Math.PI * (index + 0.5) / count;
            int childCenterX = Math.round(centerX + radius * (float) Math.cos(angle));
            int childCenterY = Math.round(centerY - radius * (float) Math.sin(angle));
            int childLeft = childCenterX - child.getMeasuredWidth() / 2;
            int childTop = childCenterY - child.getMeasuredHeight() / 2;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            index++;
        }
    }
}
