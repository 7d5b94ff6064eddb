/*
 * Starts a platform fade-out animation on an image view and hides the view. The view and bitmap go
 * to FadeOutListener, which clears and recycles them when the animation ends. The context for
 * loading the animation is the owner's viewer.
 */
package com.sp.smartgallery.free;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sp.smartgallery.view.ImageViewTouch;

class FadeOutRunnable implements Runnable {

    private final ImageViewTouch imageView;
    private final Bitmap bitmap;
    final SlideshowRunnable owner;

    FadeOutRunnable(final SlideshowRunnable owner, final ImageViewTouch imageView, final Bitmap bitmap) {
        this.owner = owner;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // START FADE OUT
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(owner.viewer, android.R.anim.fade_out);
        imageView.setAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new FadeOutListener(this, imageView, bitmap));
        fadeOutAnim.start();

        // Set to GONE right after start, so the view stays hidden once the animation finishes. The
        // bitmap is released only in the listener's end callback.
        imageView.setVisibility(View.GONE);//make fade out view invisible
        //END FADE OUT
    }
}
