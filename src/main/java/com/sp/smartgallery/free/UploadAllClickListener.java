/*
 * Opens the system account chooser limited to the com.google account type, with no account
 * preselected. The chosen account comes back to CloudBackupActivity.onActivityResult under
 * REQUEST_AUTHORIZATION.
 */
package com.sp.smartgallery.free;

import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;

/**
 * Upload all: the user picks a Google account; CloudBackupActivity handles the choice.
 */
class UploadAllClickListener implements View.OnClickListener {

	final CloudBackupActivity activity;

	UploadAllClickListener(CloudBackupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
				null, null, null, null);
		this.activity.startActivityForResult(intent, CloudBackupActivity.REQUEST_AUTHORIZATION);
	}
}
