/*
 * Handles a tap on the sliding notice text. It slides the text away, then opens a dialog that
 * cannot be cancelled, explaining either the clean-app notice or the backup notice. The message is
 * HTML whose leading img tag is resolved by LockNoticeImageGetter. The dialog's OK handler
 * receives the inflated layout so it can read the checkbox inside it.
 */
package com.sp.smartgallery.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

class LockNoticeClickListener implements View.OnClickListener {
    final GalleryActivity activity;
    private final TextView textView;
    private final boolean cleanApp;

    LockNoticeClickListener(
            GalleryActivity activity, final TextView textView, boolean cleanApp) {
        this.activity = activity;
        this.textView = textView;
        this.cleanApp = cleanApp;
    }

    @Override
    public void onClick(View v) {
        Animation slideUp = AnimationUtils.loadAnimation(
                activity.getApplicationContext(), R.anim.slide_up);
        textView.startAnimation(slideUp);
        textView.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        View layout = inflater.inflate(R.layout.slide_notice_dialog, null);

        TextView msgText = (TextView) layout
                .findViewById(R.id.slide_notice_msg_text);
        LockNoticeImageGetter ig = new LockNoticeImageGetter(this);

        if (cleanApp) {
            // The src values 'clean' and 'backup' are the keys LockNoticeImageGetter matches to
            // pick the icon.
            msgText.setText(Html.fromHtml("<img src='clean'> "
                    + activity.getString(R.string.lock_notice_clean_app), ig,
                    null));
        } else {
            msgText.setText(Html.fromHtml("<img src='backup'> "
                    + activity.getString(R.string.lock_notice_backup), ig, null));
        }

        // Because setCancelable(false) is set, back presses and outside taps cannot close the
        // dialog. The OK button, where the checkbox is read, is the way out.
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dialog_title_notification)
                .setView(layout)
                .setPositiveButton(R.string.dialog_ok,
                        new LockNoticeDialogClickListener(this, layout,
                                cleanApp)).setCancelable(false).show();
    }
}
