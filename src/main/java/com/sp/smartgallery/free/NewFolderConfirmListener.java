package com.sp.smartgallery.free;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.sp.smartgallery.free.cache.MediaItem;

import java.io.File;
import java.util.List;

/**
 * Creates the folder named in the dialog on the storage root of the first item, then copies all
 * items there.
 */
class NewFolderConfirmListener implements DialogInterface.OnClickListener {
    final CopyTargetClickListener parent;
    private final EditText input;
    private final List items;

    NewFolderConfirmListener(CopyTargetClickListener parent, EditText input, List items) {
        this.parent = parent;
        this.input = input;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String name = input.getText().toString();
        // items must not be empty, because the first item decides which storage root is used.
        final MediaItem first = (MediaItem) items.get(0);
        final String root = StorageUtils.getStorageRoot(parent.activity, first.path);
        // A name containing "/" yields nested folders, since mkdirs creates every missing parent.
        final File newFolder = new File(root + "/" + name);
        // an already existing folder is accepted only if it is empty
        if (!newFolder.mkdirs()) {
            // mkdirs also returns false for a folder that already exists, hence the isDirectory
            // check, which also refuses a plain file of that name.
            if (!newFolder.isDirectory() || newFolder.list().length > 0) {
                Toast.makeText(parent.activity,
                        R.string.toast_msg_make_new_folder_error, Toast.LENGTH_LONG).show();
                return;
            }
        }
        parent.activity.startCopyTask(items, newFolder.getAbsolutePath());
    }
}
