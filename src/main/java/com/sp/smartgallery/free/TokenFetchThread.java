package com.sp.smartgallery.free;

import android.util.Log;

import java.util.Arrays;

/**
 * Worker thread that fetches a token. Only once one arrives does it back up the single folder at
 * index.
 */
class TokenFetchThread extends Thread {
    final CloudBackupItemClickListener owner;
    private final int index;

    TokenFetchThread(CloudBackupItemClickListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        this.owner.activity.accountName = CloudBackupActivity.fetchAuthToken(this.owner.activity, "account@mail.example");
        // A null result means no token arrived, so no backup is started.
        if (this.owner.activity.accountName != null) {
            Log.i("test", "token received");
            CloudBackupActivity.backupFolders(this.owner.activity, Arrays.asList(new CloudBackupActivity.FolderItem[]{(CloudBackupActivity.FolderItem) this.owner.activity.folders.get(this.index)}));
        }
    }
}
