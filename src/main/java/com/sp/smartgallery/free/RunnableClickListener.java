/*
 * On a dialog click, posts the given runnable to the handler rather than running it inside the
 * click callback. A null runnable makes the click do nothing.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.os.Handler;

class RunnableClickListener implements DialogInterface.OnClickListener {
    private final Runnable onDone;
    private final Handler handler;

    RunnableClickListener(Runnable onDone, Handler handler) {
        this.onDone = onDone;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (onDone != null) {
            handler.post(onDone);
        }
    }
}
