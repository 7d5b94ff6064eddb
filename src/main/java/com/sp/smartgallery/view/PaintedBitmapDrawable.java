/*
 * Drawable that paints a bitmap at its top-left corner with a dithering, filtering Paint. It
 * reports the bitmap's size as both its intrinsic and its minimum size. Alpha and color filter
 * changes go to that Paint and take effect on the next draw.
 */
package com.sp.smartgallery.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class PaintedBitmapDrawable extends Drawable
{
    protected Bitmap bitmap;
    protected Paint paint;

    public PaintedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }


    @Override
    public void draw(Canvas canvas)
    {
        try {
            // Draws at the canvas origin without scaling to the bounds; any exception is caught,
            // and in that case nothing is painted.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } catch (Exception e) {

        }
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the bitmap can contain alpha and setAlpha can fade
        // it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        // The size getters read the bitmap directly, so it must be non-null.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
