/*
 * Posted to the handler's thread by SendEmailTask; it closes the progress dialog and shows a toast
 * saying whether the email was sent. Any exception, including one from dismissing the dialog, is
 * caught and dropped, so none escapes into the handler.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.sp.smartgallery.free.R;

class SendEmailResultRunnable implements Runnable {
    final SendEmailTask outer;
    private final ProgressDialog progressDialog;
    private final boolean success;
    private final Activity activity;

    SendEmailResultRunnable(final SendEmailTask out, final ProgressDialog progressDialog, final boolean success, final Activity activity) {
        outer = out;
        this.progressDialog = progressDialog;
        this.success = success;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            progressDialog.dismiss();
            if (success) {
                Toast.makeText(activity,
                        R.string.toast_msg_lock_init_email_send_success,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity,
                        R.string.toast_msg_lock_init_email_send_fail,
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
        }
    }
}
