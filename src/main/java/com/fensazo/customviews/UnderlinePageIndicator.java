/*
 * The ViewPager callbacks supply position, a fractional page index, and scrolling, taken from the
 * scroll state; onDraw turns these into one rectangle a page-width wide. Nothing shows until
 * setViewPager registers this view as the pager's listener.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A line under the part of the width that stands for the current page of a ViewPager. With fades
 * the line shows only while the pages move.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades = true;
    private boolean scrolling;
    private ViewPager viewPager;
    private float position;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here, and no method changes it.
        paint.setColor(0xFFF57C00);
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        position = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // With fades on, the line is hidden while the pager is idle, so it appears only during a
        // drag or while the pages settle.
        if (count == 0 || (fades && !scrolling)) {
            return;
        }
        float pageWidth = getWidth() / (float) count;
        // With width 300 and 3 pages, pageWidth is 100, so at position 1.5 the line spans x = 150
        // to 250.
        canvas.drawRect(position * pageWidth, 0, (position + 1) * pageWidth, getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Adding the offset makes the line glide between pages instead of jumping.
        this.position = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrolling = state != ViewPager.SCROLL_STATE_IDLE;
        invalidate();
    }
}
