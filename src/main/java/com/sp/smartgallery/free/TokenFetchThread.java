/*
 * Fetches an auth token for the account chosen on the cloud backup screen, off the UI thread, and
 * stores it on the activity. When a token comes back, it backs up the single folder at index,
 * wrapped in a one-element list.
 */
package com.sp.smartgallery.free;

import android.util.Log;

import java.util.Arrays;

class TokenFetchThread extends Thread {
    final CloudBackupItemClickListener owner;
    private final int index;

    TokenFetchThread(CloudBackupItemClickListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        // The account chosen for upload all; none chosen yet means no token.
        String chosen = this.owner.activity.chosenAccountName;
        // Written to the shared activity field even when null, replacing any earlier token.
        this.owner.activity.authToken = chosen == null ? null : this.owner.activity.fetchAuthToken(chosen);
        if (this.owner.activity.authToken != null) {
            Log.i("test", "token received");
            this.owner.activity.backupFolders(Arrays.asList(new CloudBackupActivity.FolderItem[]{this.owner.activity.folders.get(this.index)}));
        }
    }
}
