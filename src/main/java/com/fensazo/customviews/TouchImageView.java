/*
 * Feeds every touch to a ScaleGestureDetector that scales the whole view through setScaleX and
 * setScaleY rather than the image matrix, so the view grows around its pivot.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms between 1x and 4x with a pinch.
 */
public class TouchImageView extends AppCompatImageView {

    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The gesture's factor is applied to the running scale and clamped, so at 3.5 a factor
            // of 1.5 gives 5.25, which is held to 4.
            scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
            setScaleX(scale);
            setScaleY(scale);
            return true;
        }
    });

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While zoomed in, the view claims every event; at 1x the base class decides.
        return scale > 1f || super.onTouchEvent(event);
    }
}
