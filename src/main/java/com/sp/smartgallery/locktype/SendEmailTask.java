/*
 * Sends the six-digit code to the registered email on a background thread and reports the outcome
 * on the handler's thread. The report goes through the handler rather than onPostExecute, and the
 * task returns no value. An empty email or any exception counts as failure, and the result is
 * always posted, so the progress dialog is closed in every case.
 */
package com.sp.smartgallery.locktype;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import com.sp.ads.EmailSender;
import com.sp.smartgallery.free.R;

class SendEmailTask extends AsyncTask<Void, Void, Void> {
    final SendEmailClickListener outer;
    private final String registeredEmail;
    private final Activity activity;
    private final String authNumber;
    private final Handler handler;
    private final ProgressDialog progressDialog;

    SendEmailTask(final SendEmailClickListener out, final String registeredEmail, final Activity activity, final String authNumber, final Handler h, final ProgressDialog progressDialog) {
        outer = out;
        this.registeredEmail = registeredEmail;
        this.activity = activity;
        this.authNumber = authNumber;
        handler = h;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean success = false;
        if (!registeredEmail.equals("")) {
            try {
                EmailSender sender = new EmailSender();
                String subject = activity.getString(R.string.lock_init_email_subject);
                // The code is placed after the localized body text and followed by a closing
                // bracket, so the body string must supply the matching opening text.
                String msg = activity.getString(R.string.lock_init_email_body) + authNumber + "]";
                success = sender.sendEmail(subject, msg, registeredEmail);
            } catch (Exception ex) {
                success = false;
            }
        }
        handler.post(new SendEmailResultRunnable(this, progressDialog, success, activity));
        return null;
    }
}
