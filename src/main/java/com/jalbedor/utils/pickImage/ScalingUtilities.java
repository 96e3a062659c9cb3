/*
 * Decodes an image in two passes and then scales it to an exact size. The first pass reads only
 * the bounds, calculateSampleSize turns them into a subsampling factor and the second pass decodes
 * at that reduced size. createScaledBitmap then draws a source rectangle from calculateSrcRect
 * into a destination rectangle from calculateDstRect on a new bitmap. Passing the same
 * ScalingLogic to the decode and to the scale keeps the sampled bitmap at least as large as the
 * part the scaling uses.
 */
package com.jalbedor.utils.pickImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and scaling of picked images, so that a large photo never has to be decoded at full
 * size.
 */
public class ScalingUtilities {

    /**
     * How the source fits the destination size.
     * CROP: fills the destination completely, cutting the source's centre out (aspect kept).
     * FIT: the whole source fits inside the destination, so the result may be smaller on one side.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes a file with a sample size that keeps it at least as large as needed for the
     * destination size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated; an unreadable file leaves them at -1, the sample size falls back to 1 and the
        // second decode returns null.
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The decoder may round the sample size down to a power of two, so the decoded bitmap can
        // be larger than computed here, never smaller.
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight,
                scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * As decodeFile, for an image behind a content or file uri. Returns null when it cannot be
     * opened or decoded.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream in = null;
        try {
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            // The bounds pass consumes the stream, so it is closed and the uri is opened again for
            // the pixel pass.
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);

            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight,
                    scalingLogic);
            in = context.getContentResolver().openInputStream(uri);
            // A null stream from openInputStream makes decodeStream return null.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // Failures such as a missing file or a refused permission are logged and give null;
            // finally closes whichever stream is open.
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Scales the bitmap to the destination size by the scaling logic. With CROP the result is
     * exactly dstWidth x dstHeight; with FIT it keeps the source's aspect inside that box.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                            ScalingLogic scalingLogic) {
        // The source rectangle picks which part of the input is used and the destination rectangle
        // its size on the output; drawBitmap scales one into the other.
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight,
                scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight,
                scalingLogic);
        // Always a new ARGB_8888 bitmap, 4 bytes per pixel, whatever the input's config; the input
        // stays untouched, so the caller recycles it.
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // FILTER_BITMAP_FLAG turns on bilinear filtering, so the downscale is smooth rather than
        // blocky.
        canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                           ScalingLogic scalingLogic) {
        // Unknown sizes, such as the -1 bounds of an unreadable image, decode without subsampling.
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return 1;
        }
        final float srcAspect = (float) srcWidth / (float) srcHeight;
        final float dstAspect = (float) dstWidth / (float) dstHeight;
        int sampleSize;
        // FIT divides along the side that limits the fit, CROP along the side that is kept whole,
        // so the sampled image still covers the destination. Example: 4000 x 3000 to 800 x 800
        // gives 4000 / 800 = 5 for FIT and 3000 / 800 = 3 for CROP.
        if (scalingLogic == ScalingLogic.FIT) {
            sampleSize = srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
        } else {
            sampleSize = srcAspect > dstAspect ? srcHeight / dstHeight : srcWidth / dstWidth;
        }
        // A source smaller than the destination gives 0, e.g. 600 / 800, which is raised to 1.
        return Math.max(1, sampleSize);
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            // CROP takes the largest centred region with the destination's aspect. Example: 1200 x
            // 900 to 800 x 800: aspect 1.33 is wider than 1.0, width 900 * 1.0 = 900, left (1200 -
            // 900) / 2 = 150, so Rect(150, 0, 1050, 900).
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        // FIT uses the whole source.
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                         ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            // FIT keeps the source aspect inside the box: 1200 x 900 in 800 x 800 gives 800 x 600.
            // Math.max keeps each side at least 1, since createBitmap rejects a zero size; 10000 x
            // 10 would otherwise give height 0.
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        // CROP fills the whole destination.
        return new Rect(0, 0, dstWidth, dstHeight);
    }

    /**
     * Ignores null and close errors, so it can run in finally even after the stream was closed
     * earlier.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
