/*
 * Cancel listener that posts an optional action to a handler when the dialog is cancelled, so the
 * action runs on the handler's thread after the cancel callback returns.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.os.Handler;

class PostCancelListener implements DialogInterface.OnCancelListener {

    private final Handler handler;
    private final Runnable cancelAction;

    PostCancelListener(Runnable action, Handler handler) {
        this.cancelAction = action;
        this.handler = handler;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null action makes the cancel do nothing.
        if (cancelAction != null) {
            handler.post(cancelAction);
        }
    }
}
