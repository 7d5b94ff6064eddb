/*
 * Handles OK on the lock notice dialog. When the dialog's checkbox is ticked, it turns off the
 * clean-app or backup notice in two places: the default shared preferences and the activity's
 * matching flag. The stored preference and the live flag therefore agree.
 */
package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

class LockNoticeDialogClickListener implements DialogInterface.OnClickListener {
    final LockNoticeClickListener owner;
    private final View view;
    private final boolean cleanApp;

    LockNoticeDialogClickListener(LockNoticeClickListener owner, View view,
            boolean cleanApp) {
        this.owner = owner;
        this.view = view;
        this.cleanApp = cleanApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox hideCheck = (CheckBox) view
                .findViewById(R.id.do_not_show_check);
        // When the box is unticked, nothing is written and neither flag changes.
        if (hideCheck.isChecked()) {

            if (cleanApp) {
                String key = owner.activity
                        .getString(R.string.pref_key_slide_notice_show_clean_app);
                // commit writes synchronously, so the preference is stored before the in-memory
                // flag is cleared.
                PreferenceManager.getDefaultSharedPreferences(owner.activity)
                        .edit().putBoolean(key, false).commit();
                owner.activity.showCleanAppNotice = false;
            } else {
                String key = owner.activity
                        .getString(R.string.pref_key_slide_notice_show_backup);
                PreferenceManager.getDefaultSharedPreferences(owner.activity)
                        .edit().putBoolean(key, false).commit();
                owner.activity.showBackupNotice = false;
            }
        }
    }
}
