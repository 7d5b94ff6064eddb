/*
 * Starts a separate thread for each tapped row in the cloud backup list, handing that thread this
 * listener and the tapped position.
 */
package com.sp.smartgallery.free;

import android.view.View;
import android.widget.AdapterView;

class CloudBackupItemClickListener implements AdapterView.OnItemClickListener {
    final CloudBackupActivity activity;

    CloudBackupItemClickListener(CloudBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new TokenFetchThread(this, position).start();
    }
}
