/*
 * Handles a tap in the folder chooser. Either a name prompt is opened, whose OK goes to
 * NewFolderConfirmListener with the text field and the selected items, or the folder's path is
 * resolved through getBucketDirectory and the copy starts at once. In both cases the chooser
 * dialog held here is then dismissed.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sp.smartgallery.free.cache.CacheEntry;

import java.util.List;

/**
 * Click handler for the folder chooser. One entry type prompts for a new folder name; the other
 * entries copy the selected items into the picked folder. The chooser is closed in both cases.
 */
class CopyTargetClickListener implements AdapterView.OnItemClickListener {
    final GalleryActivity activity;
    /**
     * items is the chooser's list, indexed by the tapped position. selectedItems is passed on to
     * the copy or the name prompt.
     */
    private final List items, selectedItems;
    /**
     * mediaType goes to getBucketDirectory together with the entry's bucketId.
     */
    private final int mediaType;
    private final AlertDialog dialog;

    CopyTargetClickListener(GalleryActivity activity, List items,
            int mediaType, List selectedItems, AlertDialog dialog) {
        this.activity = activity;
        this.items = items;
        this.mediaType = mediaType;
        this.selectedItems = selectedItems;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes items directly, so items must be in the same order as the list shown in
        // the chooser.
        CacheEntry folder = (CacheEntry) items.get(position);
        // entry type 1 asks for a new folder name
        if (folder.entryType == 1) {
            // The text field is wrapped in a LinearLayout so that the LinearLayout.LayoutParams
            // and their margins apply to it.
            LinearLayout lay = new LinearLayout(activity);
            final EditText input = new EditText(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp, so the visible gap varies with screen density.
            params.rightMargin = 20;
            params.leftMargin = 20;
            input.setLayoutParams(params);
            lay.addView(input);
            // OK hands the text field and the selected items to NewFolderConfirmListener. A null
            // Cancel listener just closes the dialog.
            AlertDialog d = new AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_msg_new_folder_name)
            .setView(lay)
            .setPositiveButton(R.string.dialog_ok, new NewFolderConfirmListener(this,input, selectedItems))
            .setNegativeButton(R.string.dialog_cancel, null)
            .create();
            d.show();
            // Forcing the soft keyboard visible lets the user type the name at once.
            d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        else {
            // For regular entries bucketId is used to look up the folder
            // path.
            final String path = activity.getBucketDirectory(mediaType, folder.bucketId);
            // getBucketDirectory's result is passed to startCopyTask as the destination folder.
            activity.startCopyTask(selectedItems, path);
        }
        // The chooser closes immediately, even while the new-name dialog is still open.
        dialog.dismiss();
    }
}
