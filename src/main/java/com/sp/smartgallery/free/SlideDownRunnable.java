/*
 * First step of the slide notice. It slides the notice text in and makes it visible, then runs
 * MarqueeRunnable after 1000 ms. That step hides the notice 15000 ms later, about 16 seconds after
 * this one.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

class SlideDownRunnable implements Runnable {
    final GalleryActivity activity;
    private final TextView textView;
    private final View view;

    SlideDownRunnable(
            GalleryActivity activity, final TextView textView, View view) {
        this.activity = activity;
        this.textView = textView;
        this.view = view;
    }

    @Override
    public void run() {
        Animation slideDown = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.slide_down);
        textView.startAnimation(slideDown);
        textView.setVisibility(View.VISIBLE);
        activity.handler.postDelayed(
                new MarqueeRunnable(this, textView, view), 1000);
    }
}
