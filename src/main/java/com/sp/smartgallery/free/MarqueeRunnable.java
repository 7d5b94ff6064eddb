/*
 * Middle step of the slide notice. It starts marquee scrolling on the notice text and schedules
 * SlideNoticeHideRunnable 15000 ms later on the activity's handler.
 */
package com.sp.smartgallery.free;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

class MarqueeRunnable implements Runnable {
    final SlideDownRunnable owner;
    private final TextView textView;
    private final View view;

    MarqueeRunnable(
            SlideDownRunnable owner, final TextView textView, View view) {
        this.owner = owner;
        this.textView = textView;
        this.view = view;
    }

    @Override
    public void run() {
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Marquee text scrolls only while the TextView is selected.
        textView.setSelected(true);
        owner.activity.handler.postDelayed(new SlideNoticeHideRunnable(this,
                view), 15000);
    }
}
