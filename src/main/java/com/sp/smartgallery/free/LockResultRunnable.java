/*
 * Shows the outcome of a lock run, on the handler's thread, once MediaLockThread's loop ends. When
 * the media scan preference is on, it broadcasts a media-mounted intent for the external storage
 * root. It then dismisses the progress dialog. Finally it either toasts success or builds a result
 * dialog with total, success and fail counts plus the formatted error codes. On full success the
 * orientation is reset directly; otherwise ResultDismissListener resets it.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.sp.utils.DialogContentsBuilder;

import java.util.HashSet;
import java.util.List;

class LockResultRunnable implements Runnable {
    final MediaLockThread owner;
    private final Activity activity;
    private final ProgressDialog dialog;
    private final List items;
    private final int successCount;
    private final HashSet failedNames;
    private final boolean openSdCardIssue;

    LockResultRunnable(MediaLockThread owner, Activity activity,
            ProgressDialog dialog, List items, int successCount,
            HashSet failedNames, boolean openSdCardIssue) {
        this.owner = owner;
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
        this.successCount = successCount;
        this.failedNames = failedNames;
        this.openSdCardIssue = openSdCardIssue;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        if (preferences.getBoolean(
                activity.getString(R.string.pref_key_media_scan), false)) {
            try {
                Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(intent);
            } catch (SecurityException e) { }
        }

        try {
            dialog.dismiss();
        } catch (Exception e) { }

        // Failures are counted as items.size() minus successCount. Items the thread skipped or
        // never reached therefore count as failed; for example, 10 items with 7 successes show
        // fail 3.
        if ((items.size() - successCount) == 0) {
            Toast.makeText(activity, R.string.toast_msg_media_lock_success,
                    Toast.LENGTH_LONG).show();
            MediaUtils.showLockNotice(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            DialogContentsBuilder form = new DialogContentsBuilder(activity);
            TextView msgText = new TextView(activity);
            msgText.setText(activity.getString(R.string.dialog_all) + " "
                    + items.size() + "\n"
                    + activity.getString(R.string.dialog_success) + " "
                    + successCount + "\n"
                    + activity.getString(R.string.dialog_fail) + " "
                    + (items.size() - successCount)
                    + MediaUtils.formatErrorCodes(failedNames));
            msgText.setTextColor(Color.WHITE);
            msgText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            msgText.setPadding(8, 8, 8, 8);
            form.addContent(msgText);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_processing_result)
                    .setView(form.getContents())
                    .setPositiveButton(R.string.dialog_ok,
                            new ResultOkClickListener(this, activity));
            final AlertDialog resultDialog = builder.create();
            // Any dismissal, including OK, resets orientation. OK additionally shows the lock
            // notice via ResultOkClickListener.
            resultDialog.setOnDismissListener(new ResultDismissListener(this,
                    activity));

            try {
                resultDialog.show();
            } catch (Exception e) { }

            // MediaLockThread sets this flag when a failed move matched its SD card check. The
            // notice activity then opens as a new task on top of the result.
            if (openSdCardIssue) {
                Intent intent = new Intent(activity,
                        KitKatSDCardIssueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(KitKatSDCardIssueActivity.EXTRA_NOTICE_TYPE,
                        KitKatSDCardIssueActivity.NOTICE_TYPE_LOCK);
                activity.startActivity(intent);
            }
        }
    }
}
