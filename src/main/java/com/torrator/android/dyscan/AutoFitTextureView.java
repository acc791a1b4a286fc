/*
 * Sizes a TextureView so that content of a chosen aspect ratio covers the whole space its parent
 * offers, overflowing on one axis instead of leaving bars. setAspectRatio stores the ratio and
 * posts a resize. onMeasure records the offered size and reports the enlarged size from
 * getDesiredWidth and getDesiredHeight. In React Native mode the view lays itself out directly
 * through centerView instead of requesting a layout pass.
 */
package com.torrator.android.dyscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    /**
     * A zero in either ratio field turns off scaling, so the view keeps the offered size.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public boolean isReactNative = false;

    /**
     * With an offered size of 1080x1920 and a desired size of 2560x1920, the horizontal offset is
     * 740, giving bounds of -740, 0, 1820 and 1920.
     */
    public static void centerView(AutoFitTextureView view) {
        // Half of the overflow beyond the measured size on each axis
        final int centerHorizontal = (view.getDesiredWidth() - view.measuredWidth) / 2;
        final int centerVertical = (view.getDesiredHeight() - view.measuredHeight) / 2;

        // Lay out the enlarged view centered over its measured bounds
        view.layout(-centerHorizontal, -centerVertical,
                view.measuredWidth + centerHorizontal,
                view.measuredHeight + centerVertical);
    }

    public AutoFitTextureView(final Context context) {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(final int width, final int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        // Posting queues the resize on the view's message queue instead of running it inside this
        // call.
        post(new Runnable() {
            @Override
            public void run() {
                if (isReactNative) {
                    centerView(AutoFitTextureView.this);
                } else {
                    requestLayout();
                }
            }
        });
    }

    public int measuredWidth;
    public int measuredHeight;

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the spec sizes are kept, whatever the spec mode.
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // For example, 1080x1920 offered at a 4:3 ratio gives 1920*4/3 = 2560, wider than 1080, so
        // the view measures 2560x1920.
        setMeasuredDimension(getDesiredWidth(), getDesiredHeight());
    }

    private int getDesiredWidth() {
        if (ratioWidth == 0 || ratioHeight == 0) {
            return measuredWidth;
        }

        final int width = measuredHeight * ratioWidth / ratioHeight;

        if (width <= measuredWidth) {
            return measuredWidth;
        }

        // Rounds up so the scaled width never falls short of the exact ratio.
        return (int)Math.ceil((double)(measuredHeight * ratioWidth) / ratioHeight);
    }

    private int getDesiredHeight() {
        if (ratioWidth == 0 || ratioHeight == 0) {
            return measuredHeight;
        }

        final int width = measuredHeight * ratioWidth / ratioHeight;

        // The overflow goes on exactly one axis: either the width grows or the height does, never
        // both.
        if (width > measuredWidth) {
            return measuredHeight;
        }

        return (int)Math.ceil((double)(measuredWidth * ratioHeight) / ratioWidth);
    }

    public void setIsReactNative(boolean isReactNative) {
        this.isReactNative = isReactNative;
    }
}
