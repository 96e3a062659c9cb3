/*
 * Keeps four ints, the absolute min and max and the selected min and max, with absolute min ≤
 * selected min ≤ selected max ≤ absolute max held by every setter and by drags. valueToX and
 * xToValue map between values and pixels along a track inset by half a thumb width, and both
 * drawing and touch hit-testing use that mapping. A touch picks a thumb with thumbAt, moves inside
 * the touch slop are ignored, and later moves set the value under the finger, reporting progress
 * on each move and a final change on release.
 */
package com.jalbedor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalbedor.R;

/**
 * Slider with two thumbs that select a range [selected min, selected max] inside [absolute min,
 * absolute max]. The absolute range and single-thumb mode come from the RangeSeekBar styleable
 * (absoluteMinValue, absoluteMaxValue, singleThumb) or from setRangeValues. Values are whole
 * numbers: T stands for Integer at run time. In single-thumb mode only the max thumb is shown and
 * the selected min stays at the absolute min. Each selected value is drawn above its thumb.
 */
public class RangeSeekBar<T> extends View {

    /**
     * Told about user drags only; the setters do not call it.
     */
    public interface OnRangeSeekBarChangeListener<T> {

        /**
         * Called once when the finger is lifted after a drag.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);

        /**
         * Called on every move while a thumb is dragged.
         */
        void onRangeSeekBarValuesProgress(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    /**
     * Values of pressedThumb; THUMB_NONE also means the gesture is left to View's default
     * handling.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;
    /**
     * Both thumbs sit under the finger; the first move's direction picks one.
     */
    private static final int THUMB_UNDECIDED = 3;

    /**
     * Used when no attributes are given or an attribute is missing.
     */
    private static final int DEFAULT_MIN = 0;
    private static final int DEFAULT_MAX = 100;

    private int absoluteMin = DEFAULT_MIN;
    private int absoluteMax = DEFAULT_MAX;
    private int selectedMin = DEFAULT_MIN;
    private int selectedMax = DEFAULT_MAX;
    private boolean singleThumb;

    private Drawable thumbDrawable;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel sizes derived from density in the constructor: with density 2 the track is 6px thick,
     * a default thumb 44px and the text gap 8px.
     */
    private final float density;
    private final float lineHeight;
    private final float defaultThumbSize;
    private final float textOffset;
    private final int touchSlop;

    private int pressedThumb = THUMB_NONE;
    private float downX;
    /**
     * Turns true only after the finger passes the slop, and decides whether the release reports a
     * change.
     */
    private boolean dragging;

    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        defaultThumbSize = 22 * density;
        textOffset = 4 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineHeight);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
            int min = ta.getInt(R.styleable.RangeSeekBar_absoluteMinValue, DEFAULT_MIN);
            int max = ta.getInt(R.styleable.RangeSeekBar_absoluteMaxValue, DEFAULT_MAX);
            singleThumb = ta.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
            ta.recycle();
            // Reversed attributes are swapped, so 100 and 0 give the range 0..100.
            absoluteMin = Math.min(min, max);
            absoluteMax = Math.max(min, max);
        }
        // A new bar selects its whole range.
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Sets the absolute range. A selected value at an end of the old range moves to that end of
     * the new one; any other is kept, pulled into the new range if needed.
     */
    public void setRangeValues(T minValue, T maxValue) {
        int min = Math.min(toInt(minValue), toInt(maxValue));
        int max = Math.max(toInt(minValue), toInt(maxValue));
        // Example: range 0..100 with selection 0..60 set to 10..50 gives a min of 10, because it
        // sat at the old end, while 60 is pulled down to 50.
        int newSelectedMin = selectedMin == absoluteMin ? min : selectedMin;
        int newSelectedMax = selectedMax == absoluteMax ? max : selectedMax;
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = clamp(newSelectedMin, absoluteMin, absoluteMax);
        // The max is clamped against the new selected min, not the absolute min, so min ≤ max
        // still holds.
        selectedMax = clamp(newSelectedMax, selectedMin, absoluteMax);
        if (singleThumb) {
            selectedMin = absoluteMin;
        }
        invalidate();
    }

    @SuppressWarnings("unchecked")
    public T getAbsoluteMinValue() {
        return (T) Integer.valueOf(absoluteMin);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMinValue() {
        return (T) Integer.valueOf(selectedMin);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedMaxValue() {
        return (T) Integer.valueOf(selectedMax);
    }

    /**
     * Kept between the absolute min and the selected max. Ignored in single-thumb mode.
     */
    public void setSelectedMinValue(T value) {
        if (!singleThumb) {
            selectedMin = clamp(toInt(value), absoluteMin, selectedMax);
        }
        invalidate();
    }

    /**
     * Kept between the selected min and the absolute max.
     */
    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(toInt(value), selectedMin, absoluteMax);
        invalidate();
    }

    /**
     * Draws both thumbs with the given drawable resource instead of the plain circle.
     */
    public void setThumbImage(int drawableResId) {
        thumbDrawable = ContextCompat.getDrawable(getContext(), drawableResId);
        requestLayout();
        invalidate();
    }

    private static int toInt(Object value) {
        // Accepts any Number; intValue drops a fraction, so 2.7 becomes 2.
        return ((Number) value).intValue();
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }

    private float thumbWidth() {
        if (thumbDrawable != null && thumbDrawable.getIntrinsicWidth() > 0) {
            // A drawable with no intrinsic width, such as a plain color, falls back to the default
            // size.
            return thumbDrawable.getIntrinsicWidth();
        }
        return defaultThumbSize;
    }

    private float thumbHeight() {
        if (thumbDrawable != null && thumbDrawable.getIntrinsicHeight() > 0) {
            return thumbDrawable.getIntrinsicHeight();
        }
        return defaultThumbSize;
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full positive text height.
        return fm.descent - fm.ascent;
    }

    /**
     * Left end of the track: the thumb's centre at the absolute min.
     */
    private float trackStart() {
        return getPaddingLeft() + thumbWidth() / 2;
    }

    private float trackEnd() {
        // Mirrors trackStart, so a thumb at either end stays fully inside the padding.
        return getWidth() - getPaddingRight() - thumbWidth() / 2;
    }

    private float valueToX(int value) {
        if (absoluteMax == absoluteMin) {
            // An empty range puts both thumbs at the start and avoids dividing by zero.
            return trackStart();
        }
        // Linear map: width 300, no padding and a 20px thumb give a track from 10 to 290, so value
        // 25 of 0..100 lands at 10 + 280 × 0.25 = 80.
        return trackStart() + (trackEnd() - trackStart()) * (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
    }

    private int xToValue(float x) {
        float width = trackEnd() - trackStart();
        // A view narrower than one thumb has no track, and every x then maps to the absolute min.
        if (width <= 0) {
            return absoluteMin;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        // x outside the track is held to its ends, and the result rounds to the nearest whole
        // value: on the track above, x = 81 gives 0.254 × 100, which rounds to 25.
        return absoluteMin + Math.round(fraction * (absoluteMax - absoluteMin));
    }

    private float thumbCenterY() {
        // Text on top, then the gap, then the thumb, whose centre is also the line of the track.
        return getPaddingTop() + textHeight() + textOffset + thumbHeight() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200dp is the width only when the parent sets no limit; otherwise the given size is
        // taken, even under AT_MOST.
        int width = (int) (200 * density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The natural height stacks padding, text, gap and thumb; under AT_MOST it may be cut
        // below that.
        int height = (int) Math.ceil(getPaddingTop() + textHeight() + textOffset + thumbHeight() + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = thumbCenterY();
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);

        // Whole track, then the selected part over it.
        linePaint.setColor(0xFFDDDDDD);
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, linePaint);
        linePaint.setColor(0xFF666666);
        // In single-thumb mode the selected min is the absolute min, so the dark part runs from
        // the track start to the one thumb.
        canvas.drawLine(minX, cy, maxX, cy, linePaint);

        if (!singleThumb) {
            drawThumb(canvas, minX, cy, selectedMin);
        }
        drawThumb(canvas, maxX, cy, selectedMax);
    }

    private void drawThumb(Canvas canvas, float cx, float cy, int value) {
        float halfW = thumbWidth() / 2;
        float halfH = thumbHeight() / 2;
        if (thumbDrawable != null) {
            // Bounds are set on every draw because the same drawable serves both thumbs.
            thumbDrawable.setBounds((int) (cx - halfW), (int) (cy - halfH), (int) (cx + halfW), (int) (cy + halfH));
            thumbDrawable.draw(canvas);
        } else {
            thumbPaint.setStyle(Paint.Style.FILL);
            thumbPaint.setColor(0xFFFFFFFF);
            // The radius is halfW minus density because the 2·density stroke is centred on the
            // circle, so its outer edge lands exactly at halfW, inside the thumb's bounds.
            canvas.drawCircle(cx, cy, halfW - density, thumbPaint);
            thumbPaint.setStyle(Paint.Style.STROKE);
            thumbPaint.setStrokeWidth(2 * density);
            thumbPaint.setColor(0xFF666666);
            canvas.drawCircle(cx, cy, halfW - density, thumbPaint);
        }
        // The value sits just above the thumb.
        canvas.drawText(String.valueOf(value), cx, cy - halfH - textOffset - textPaint.descent(), textPaint);
    }

    /**
     * Picks the thumb under x, allowing a little more than the thumb's half width.
     */
    private int thumbAt(float x) {
        // The grab area reaches at least 16dp from the thumb centre: with density 2 and a 20px
        // thumb, the tolerance is 32px.
        float tolerance = Math.max(thumbWidth() / 2, 16 * density);
        float maxDist = Math.abs(x - valueToX(selectedMax));
        boolean onMax = maxDist <= tolerance;
        if (singleThumb) {
            return onMax ? THUMB_MAX : THUMB_NONE;
        }
        float minDist = Math.abs(x - valueToX(selectedMin));
        boolean onMin = minDist <= tolerance;
        if (onMin && onMax) {
            // Equal distances mean the thumbs coincide or x lies exactly midway; the first move
            // then decides, so coinciding thumbs can be pulled apart either way.
            if (minDist == maxDist) {
                return THUMB_UNDECIDED;
            }
            // Otherwise the nearer thumb wins.
            return minDist < maxDist ? THUMB_MIN : THUMB_MAX;
        }
        if (onMin) {
            return THUMB_MIN;
        }
        return onMax ? THUMB_MAX : THUMB_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                pressedThumb = thumbAt(downX);
                if (pressedThumb == THUMB_NONE) {
                    // A touch away from both thumbs is left to View's default handling and never
                    // moves a value.
                    return super.onTouchEvent(event);
                }
                dragging = false;
                setPressed(true);
                // Keeps a parent pager or scroll view from taking the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == THUMB_NONE) {
                    break;
                }
                float x = event.getX();
                // Moves inside the slop keep the thumb still, so a tap never changes a value.
                if (!dragging && Math.abs(x - downX) < touchSlop) {
                    return true;
                }
                dragging = true;
                if (pressedThumb == THUMB_UNDECIDED) {
                    // The first real move picks the thumb: moving left takes the min, anything
                    // else takes the max.
                    pressedThumb = x < downX ? THUMB_MIN : THUMB_MAX;
                }
                moveThumb(x);
                if (listener != null) {
                    // Progress is reported on every move past the slop, even when the clamped
                    // value did not change.
                    listener.onRangeSeekBarValuesProgress(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == THUMB_NONE) {
                    break;
                }
                // Read before the reset: only a gesture that got past the slop reports a change,
                // and a cancel reports just as an up does.
                boolean changed = dragging;
                pressedThumb = THUMB_NONE;
                dragging = false;
                setPressed(false);
                invalidate();
                if (changed && listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the pressed thumb to x; it cannot pass the other thumb.
     */
    private void moveThumb(float x) {
        int value = xToValue(x);
        if (pressedThumb == THUMB_MIN) {
            // Clamped against the other thumb, so the thumbs may meet but never cross; in
            // single-thumb mode only the max branch is reachable.
            selectedMin = clamp(value, absoluteMin, selectedMax);
        } else if (pressedThumb == THUMB_MAX) {
            selectedMax = clamp(value, selectedMin, absoluteMax);
        }
        invalidate();
    }
}
