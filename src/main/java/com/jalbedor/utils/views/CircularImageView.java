/*
 * Paints the image view's drawable as a circle. onDraw works out the area inside the padding and
 * asks prepareBitmap for a bitmap and BitmapShader of the drawable. It then sets a shader matrix
 * that scales the bitmap to cover the circle and centres it, and fills a circle with that shader.
 * The shader, its bitmap and the drawable they came from are cached between draws. ImageView's own
 * drawing is never called, so the scale type and image matrix have no effect.
 */
package com.jalbedor.utils.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that draws its image clipped to the largest circle fitting inside its padding. The
 * image is scaled to cover the circle and centred (like CENTER_CROP), whatever the scale type.
 */
public class CircularImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The matrix is reused on every draw. setScale resets it before the translation is added.
     */
    private final Matrix shaderMatrix = new Matrix();

    /**
     * Image the shader was made for; rebuilt when the drawable changes.
     */
    private Drawable shaderDrawable;
    /**
     * Holds either the BitmapDrawable's own bitmap or an off-screen bitmap that this view
     * allocated and draws the drawable into.
     */
    private Bitmap bitmap;
    private BitmapShader shader;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no drawable or the padding leaves no room.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (!prepareBitmap(drawable, width, height)) {
            return;
        }

        // The circle is as wide as the shorter inner side and sits at the centre of the inner
        // area.
        float diameter = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // Scale so the shorter side of the bitmap covers the circle, then centre it.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // For example, a diameter of 100 and a 200x400 bitmap give scale max(0.5, 0.25) = 0.5. The
        // bitmap is drawn at 100x200 and shifted by -50 and -100 from the centre, so the middle of
        // the image lands in the circle.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // The matrix is set again on each draw because the view's size or the bitmap may have
        // changed since the last one.
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, bitmapPaint);
    }

    /**
     * Gets a bitmap of the drawable: a BitmapDrawable's own bitmap, otherwise the drawable drawn
     * into a reused bitmap (redrawn each time, so state changes of selectors show). Returns false
     * when there is nothing to draw.
     */
    private boolean prepareBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap source = ((BitmapDrawable) drawable).getBitmap();
            // A bitmap that is missing or has zero size means there is nothing to paint, and
            // onDraw returns early.
            if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
                return false;
            }
            // The shader is rebuilt only when the drawable or its bitmap is a different object.
            // Otherwise the cached shader is kept.
            if (drawable != shaderDrawable || source != bitmap) {
                bitmap = source;
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shaderDrawable = drawable;
            }
            return true;
        }

        // The drawable's intrinsic size is used when it has one. A drawable reporting no size,
        // such as -1, is rendered at the inner size of the view instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        // A new bitmap is allocated only for a new drawable or a changed size. Otherwise the same
        // bitmap is redrawn in place.
        if (shaderDrawable != drawable || bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderDrawable = drawable;
        }
        // The bitmap is cleared to transparent so pixels from the previous frame do not show
        // through the drawable's transparent parts.
        bitmap.eraseColor(0);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // The drawable's bounds are saved and restored around the off-screen draw, so drawing into
        // the bitmap leaves its bounds as they were.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(bitmapCanvas);
        drawable.setBounds(oldBounds);
        return true;
    }
}
