/*
 * Static helpers for Android graphics: converting sizes between dp, sp and pixels with the display
 * metrics, decoding image files at a reduced or density-scaled size, drawing a drawable or a tint
 * into a new bitmap, and finding where an ImageView draws its image. They keep no state; each call
 * reads what it needs from the context or view it is given.
 */
package com.aldenor.orpheodroidutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Bitmap decoding and drawing, and dp/px/sp conversions.
 */
public class ImageFactory {

    /**
     * dp to px uses the density: 10 dp on a density-2 screen gives 20 px. Unlike convertSpToPixel,
     * the result is not rounded.
     */
    public static float convertDpToPixel(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertPixelToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * scaledDensity includes the user's font size setting, so sp and dp results differ when that
     * setting is not the default.
     */
    public static float convertPixelToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int convertSpToPixel(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /** Decodes the file, halving its size until it is no larger than needed to fill the screen. */
    public static Bitmap createBitmapFromFilePath(Context context, String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image size into bounds, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The screen's longer side is the target for both image sides.
        int screenSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sampleSize = 1;
        // Doubles the sample size only while both sides stay at least the screen size after
        // another halving, so the factor stays a power of two. An 8000 x 6000 image on a 1920 px
        // screen gets 2 (4000 x 3000), since a factor of 4 would give 1500 < 1920.
        while (bounds.outWidth / (sampleSize * 2) >= screenSize && bounds.outHeight / (sampleSize * 2) >= screenSize) {
            sampleSize *= 2;
        }
        return createBitmapFromFilePath(context, filePath, sampleSize);
    }

    public static Bitmap createBitmapFromFilePath(Context context, String filePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** Decodes the file taking its pixels as dp (mdpi), so that it is scaled to the screen density. */
    public static Bitmap createScaledBitmapFromFilePath(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // Takes DENSITY_DEFAULT (160 dpi) as the source and the device dpi as the target: on a 480
        // dpi screen a 100 px wide image decodes 300 px wide.
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap drawableToBitmap(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        return drawable == null ? null : drawableToBitmap(drawable);
    }

    /** Draws the drawable at its intrinsic size (1 px when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the bounds, so they are set to the bitmap's full size first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The rectangle, in the view's coordinates, where the image view draws its bitmap; null without one. */
    public static Rect getBitmapRectInsideImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        float[] values = new float[9];
        // The image matrix holds the scale and translation that ImageView applies to the drawable.
        imageView.getImageMatrix().getValues(values);
        int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        // The matrix works inside the padding, so the padding is added to reach view coordinates.
        int left = imageView.getPaddingLeft() + Math.round(values[Matrix.MTRANS_X]);
        int top = imageView.getPaddingTop() + Math.round(values[Matrix.MTRANS_Y]);
        // A 200 x 100 drawable scaled by 2 and moved by (0, 50) in a view with 10 px padding gives
        // (10, 60, 410, 260).
        return new Rect(left, top, left + width, top + height);
    }

    /** A copy of the bitmap painted in the color, keeping its alpha (icon tinting). */
    public static Bitmap toColorScale(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        // The input bitmap stays as it is; the tinted pixels go to a new ARGB_8888 bitmap of the
        // same size.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
