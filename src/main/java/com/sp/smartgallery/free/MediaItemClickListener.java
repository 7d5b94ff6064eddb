/*
 * Opens a tapped media item. For type 0 it passes the folder's full path list and the tapped index
 * to the activity's image viewer. For type 1 it launches an external video player on the single
 * file. Private folders use each item's privatePath; other folders use path. The video launch
 * first tries a file URI; when the platform rejects that with FileUriExposedException, it retries
 * with a content URI and a read grant.
 */
package com.sp.smartgallery.free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sp.smartgallery.free.adapter.BaseFolderAdapter;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.util.ArrayList;
import java.util.List;

class MediaItemClickListener implements AdapterView.OnItemClickListener {
    final GalleryActivity activity;
    private final BaseFolderAdapter adapter;
    private final int type;
    private final List items;
    private final CacheEntry folder;

    MediaItemClickListener(GalleryActivity activity,
            BaseFolderAdapter adapter, int type, List items,
            CacheEntry folder) {
        this.activity = activity;
        this.adapter = adapter;
        this.type = type;
        this.items = items;
        this.folder = folder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = (MediaItem) adapter.getItem(position);

        if (type == 0) {
            ArrayList paths = new ArrayList();
            // indexOf locates the tapped item in the full list, giving -1 if absent. The paths
            // below are built in the same order, so the index selects the same item; tapping the
            // second of three gives 1.
            int index = items.indexOf(item);

            // When folder is private, locked paths are used instead of the original paths.
            if (!folder.isPrivate) {
                for (int i = 0; i < items.size(); i++) {
                    paths.add(((MediaItem) items.get(i)).path);
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    paths.add(((MediaItem) items.get(i)).privatePath);
                }
            }

            // The third argument is true only for folders that are not private.
            activity.openImageViewer(paths, index, !folder.isPrivate, false);
        } else if (type == 1) {
            String path = null;

            if (folder.isPrivate) {
                path = item.privatePath;
            } else {
                path = item.path;
            }

            // A null URI ends the tap with nothing launched.
            Uri uri = MediaUtils.toFileUri(activity, path);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // Exception types are matched by simple name, so the code needs no direct
                    // reference to either class. Any other exception ends the tap with no message.
                    if (e.getClass().getSimpleName()
                            .equals("FileUriExposedException")) {
                        Uri contentUri = MediaUtils.toContentUri(activity,
                                path);
                        intent.setDataAndType(contentUri, "video/*");
                        // setFlags replaces the intent's flags with the read grant, so the player
                        // may open the content URI.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            Toast.makeText(activity,
                                    R.string.toast_msg_no_found_video_player,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (e.getClass().getSimpleName()
                            .equals("ActivityNotFoundException")) {
                        Toast.makeText(activity,
                                R.string.toast_msg_no_found_video_player,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
