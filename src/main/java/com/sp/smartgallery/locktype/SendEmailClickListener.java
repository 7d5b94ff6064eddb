/*
 * Starts sending the lock-init code by email. The button is disabled at once, so repeated taps
 * cannot start more sends, and it is not re-enabled here. An indeterminate progress dialog is
 * shown and handed to SendEmailTask, which dismisses it through SendEmailResultRunnable once the
 * send ends.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.sp.smartgallery.free.R;

class SendEmailClickListener implements View.OnClickListener {
    private final Button sendEmailButton;
    private final Activity activity;
    private final String registeredEmail;
    private final String authNumber;
    private final Handler handler;

    SendEmailClickListener(final Button sendEmailBtn, final Activity activity, final String registeredEmail, final String authNumber, final Handler h) {
        sendEmailButton = sendEmailBtn;
        this.activity = activity;
        this.registeredEmail = registeredEmail;
        this.authNumber = authNumber;
        handler = h;
    }

    @Override
    public void onClick(View v) {
        sendEmailButton.setEnabled(false);

        final ProgressDialog progressDialog =
                ProgressDialog.show(activity, "",
                        activity.getString(R.string.dialog_msg_lock_init_sending_email), true);
        SendEmailTask task = new SendEmailTask(this, registeredEmail, activity, authNumber, handler, progressDialog);
        task.execute();
    }
}
