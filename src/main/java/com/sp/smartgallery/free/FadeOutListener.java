/*
 * Animation listener that, when a fade-out ends, empties the image view and recycles the bitmap it
 * was handed, so the fading view lets go of its image only after it has finished drawing.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.animation.Animation;

import com.sp.smartgallery.view.ImageViewTouch;

class FadeOutListener implements Animation.AnimationListener {

    private final ImageViewTouch imageView;
    private final Bitmap bitmap;
    final FadeOutRunnable parent;

    FadeOutListener(final FadeOutRunnable parent, final ImageViewTouch imageView, final Bitmap bitmap) {
        this.parent = parent;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view drops the bitmap before it is recycled, because a view still holding a recycled
        // bitmap fails when it next draws.
        imageView.setImageBitmap(null);
        imageView.setImageDrawable(null);

        // A null bitmap is skipped.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
