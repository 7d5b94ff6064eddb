/*
 * Supplies the inline icons for the lock notice HTML. The src "clean" maps to the activity's
 * clean-app icon and "backup" to a drawable resource.
 */
package com.sp.smartgallery.free;

import android.graphics.drawable.Drawable;
import android.text.Html;

class LockNoticeImageGetter implements Html.ImageGetter {
    final LockNoticeClickListener owner;

    LockNoticeImageGetter(LockNoticeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable d = null;

        if (source.equals("clean")) {
            d = owner.activity.getCleanAppIcon();
            // Each drawable gets 40 by 40 bounds, which set the size Html draws it at. Any other
            // src returns null.
            d.setBounds(0, 0, 40, 40);
        } else if (source.equals("backup")) {
            d = owner.activity.getResources().getDrawable(
                    R.drawable.ic_lock_notice_backup);
            d.setBounds(0, 0, 40, 40);
        }

        return d;
    }
}
