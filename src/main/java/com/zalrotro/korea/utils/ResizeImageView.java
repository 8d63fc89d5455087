/*
 * Measures an image view so it takes the width it is offered and a height that keeps the
 * drawable's aspect ratio.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizeImageView extends AppCompatImageView {

    public ResizeImageView(Context context) {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            // Without a drawable, the view measures 0 by 0.
            if (d == null) {
                setMeasuredDimension(0,0);
            } else {
                // keep the drawable's aspect ratio at the given width
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // Multiplying before dividing keeps integer precision: a 200 by 100 drawable at
                // width 600 gives 100 * 600 / 200 = 300. A zero intrinsic width throws here, and
                // the catch falls back to normal measuring.
                int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
                setMeasuredDimension(width, height);
            }
        } catch (Exception ex) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
