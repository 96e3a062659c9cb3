/*
 * Draws a centred row of circles, one per page of the bound ViewPager's adapter, with the current
 * page's circle filled and the rest outlined. setViewPager registers this view as the pager's
 * page-change listener and reads its current item. After that, onPageSelected updates currentPage
 * and redraws, and every pager callback is passed on to the optional listener from
 * setOnPageChangeListener. onMeasure and onDraw read the page count from the adapter each time, so
 * notifyDataSetChanged only needs to request a new layout and a redraw.
 */
package com.jalbedor.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of small circles, one per page of the bound ViewPager, centred in the view: the current
 * page's circle is filled, the others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * One opaque grey is shared by the outline and the fill, so the selected and unselected
     * circles differ only in style.
     */
    private static final int COLOR = 0xFF888888;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius and gap are converted from dp to pixels in the constructor. For example, density
     * 2 gives a radius of 8 px and a gap of 12 px.
     */
    private final float radius;
    private final float gap;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 6 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide and is counted in every circle's footprint, both when
        // measuring and when placing the circles.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(COLOR);
    }

    /**
     * May be called again for the same pager after its adapter was replaced.
     */
    @Override
    public void setViewPager(ViewPager view) {
        // The view detaches from the old pager first so that pager stops driving it. Rebinding the
        // same pager removes the listener and adds it again, so it is registered only once.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // The view starts on the pager's current page, so the right circle is filled before
            // any swipe happens.
            currentPage = viewPager.getCurrentItem();
        }
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The pager is bound before moving, so setCurrentItem can move the pager as well as the
        // indicator.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // currentPage is set even with no pager bound. In that case only the indicator changes.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    /**
     * Returns 0 when there is no pager or no adapter. With 0, onMeasure asks only for padding
     * width and onDraw draws nothing.
     */
    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float strokeWidth = strokePaint.getStrokeWidth();
        // Each circle takes 2*radius plus the stroke, and there is one gap between each pair of
        // circles. For example, 3 pages at density 2 give 3*18 + 2*12 = 78 px plus padding. The
        // max() keeps the gap count at zero when there are no pages.
        int wanted = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * (2 * radius + strokeWidth)
                + Math.max(0, count - 1) * gap);
        // The height fits a single circle and its stroke inside the vertical padding.
        int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokeWidth);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // step is the distance from one circle's centre to the next. rowWidth drops the trailing
        // gap, so 3 pages at density 2 give a step of 30 and a rowWidth of 78.
        float step = 2 * radius + strokePaint.getStrokeWidth() + gap;
        float rowWidth = count * step - gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // left is the first circle's centre: the row's left edge inside the centred inner area,
        // plus half a circle (step/2 - gap/2). For example, with innerWidth 100 and no padding,
        // left = 11 + 15 - 6 = 20, so the centres fall at 20, 50 and 80.
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2f + step / 2f - gap / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        // currentPage is clamped to the valid range so a page beyond the adapter's count, such as
        // after the data shrank, fills the last circle instead of none.
        int selected = Math.max(0, Math.min(count - 1, currentPage));
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, radius, i == selected ? fillPaint : strokePaint);
        }
    }
}
