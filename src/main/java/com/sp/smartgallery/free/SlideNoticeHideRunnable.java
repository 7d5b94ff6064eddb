/*
 * Final step of the slide notice. It reaches the activity through MarqueeRunnable and
 * SlideDownRunnable and calls hideSlideNotice on the stored view.
 */
package com.sp.smartgallery.free;

import android.view.View;

class SlideNoticeHideRunnable implements Runnable {
    final MarqueeRunnable owner;
    private final View view;

    SlideNoticeHideRunnable(MarqueeRunnable owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void run() {
        owner.owner.activity.hideSlideNotice(view, true);
    }
}
