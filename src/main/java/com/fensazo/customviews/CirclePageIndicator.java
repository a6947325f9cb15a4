/*
 * Draws nothing until setViewPager registers it as the pager's listener, after which each page
 * event updates currentPage and pageOffset and asks for a redraw. onDraw takes only those two
 * fields and the adapter's count from the pager. The setters change a paint or the radius and
 * redraw.
 */
package com.fensazo.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page of a ViewPager, with the current page filled. With snap the
 * fill jumps from page to page; without it, it follows the scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels; centres are three radii apart, so neighbouring circles leave a gap of one
     * radius.
     */
    private float radius = 8f;
    private boolean snap;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int initialPage) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // The listener is added before setCurrentItem, so any callback it fires reaches this view;
        // currentPage is also set directly so the fill is right even before a callback arrives.
        viewPager.setCurrentItem(initialPage);
        currentPage = initialPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // With no pager, no adapter or no pages, nothing at all is drawn.
        if (count == 0) {
            return;
        }
        float spacing = radius * 3;
        // Centres the row: with width 200, radius 8 and 3 pages, spacing is 24, the first and last
        // centres are 48 apart, so the first centre is at (200 - 48) / 2 = 76.
        float left = (getWidth() - spacing * (count - 1)) / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, centerY, radius, pagePaint);
            canvas.drawCircle(left + i * spacing, centerY, radius, strokePaint);
        }
        // Without snap the fill slides: on page 1 dragged a quarter of the way toward page 2, it
        // is drawn at 1.25 spacings from the first centre.
        float filled = snap ? currentPage : currentPage + pageOffset;
        canvas.drawCircle(left + filled * spacing, centerY, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With snap, scrolling leaves currentPage alone until onPageSelected changes it, so the
        // fill jumps; pageOffset is still stored, but onDraw ignores it in that case.
        currentPage = snap ? currentPage : position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
