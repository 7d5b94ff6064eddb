/*
 * Binds folder rows to a name and an icon or thumbnail, and fetches missing thumbnails off the
 * main thread. getView fills a reused FolderHolder and, when the folder has no stored bitmap and
 * loading is on, starts a ThumbnailLoader. The loader takes the private-table path or the
 * MediaStore path by the folder's isPrivate flag and stores the result in thumbnails[0] of the
 * shared CacheEntry. Back on the main thread it draws the result only if the holder still shows
 * the same position, and mediaType chooses images or videos on both paths.
 */
package com.sp.smartgallery.free.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.smartgallery.free.GalleryActivity;
import com.sp.smartgallery.free.R;
import com.sp.smartgallery.free.database.GalleryDatabase;
import com.sp.smartgallery.free.cache.CacheEntry;
import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Folder list adapter. Each folder's first thumbnail is loaded in the background and kept on the
 * CacheEntry, so a row bound again shows it at once.
 */
public class FolderAdapter extends ArrayAdapter<BaseEntry>
{
    /**
     * Per-row view cache kept in the row's tag; position and folder are rewritten on every bind so
     * a pending loader can tell if its row was reused.
     */
    class FolderHolder
    {

        int position;
        CacheEntry folder;
        TextView nameText;
        ImageView thumbView;

        FolderHolder()
        {
            super();
        }
    }

    /**
     * Loads one folder's first thumbnail on a background thread and applies it on the main thread,
     * keeping the holder itself so applyBitmap can compare the holder's current position with the
     * one captured at creation.
     */
    private class ThumbnailLoader extends AsyncTask<Void, Void, Bitmap>
    {

        private WeakReference<Bitmap> bitmapRef;
        private FolderHolder holder;
        private int position;

        public ThumbnailLoader(int position, FolderHolder holder)
        {
            super();
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected Bitmap doInBackground(Void params[])
        {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            applyBitmap(bitmap);
        }

        /**
         * Reuses a bitmap already stored on the folder and loads one only while thumbnails[0] is
         * null, so a folder loaded once is not queried again.
         */
        protected Bitmap loadBitmap(Void params[])
        {
            if(holder.folder.thumbnails[0] == null){
	            if(holder.folder.isPrivate)
	                holder.folder.thumbnails[0] = loadPrivateThumbnail(holder.folder);
	            else
	                holder.folder.thumbnails[0] = loadFolderThumbnail(holder.folder);
            }
            bitmapRef = new WeakReference<Bitmap>(holder.folder.thumbnails[0]);
            return bitmapRef.get();
        }

        protected void applyBitmap(Bitmap bitmap){
        	// the view may have been recycled for another position meanwhile
        	if(position == holder.position && bitmap != null){
                // Draws the bitmap stored on the folder entry; a null result from either loader
                // leaves the icon set in getView.
                holder.thumbView.setImageBitmap(holder.folder.thumbnails[0]);
        	}
        }
    }

    private Activity activity;
    private int layoutId;
    /**
     * When false, getView shows only stored thumbnails and icons and starts no loaders.
     */
    private boolean loadThumbnails;
    // 0 = images, otherwise videos
    private int mediaType;


    /**
     * layoutId is the row layout id and mediaType the media type (0 images, otherwise videos).
     * Thumbnail loading starts enabled.
     */
    public FolderAdapter(Activity activity, int layoutId, List<BaseEntry> list, int mediaType)
    {
        super(activity, layoutId, list);
        loadThumbnails = true;
        this.activity = activity;
        this.layoutId = layoutId;
        this.mediaType = mediaType;
    }

    public void setLoadThumbnails(boolean flag)
    {
        loadThumbnails = flag;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        FolderHolder folderholder;
        // A new row is inflated and its child views looked up once; reused rows take the holder
        // from their tag.
        if(view == null)
        {
            view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
            folderholder = new FolderHolder();
            folderholder.nameText = (TextView)view.findViewById(R.id.folder_name_text);
            folderholder.thumbView = (ImageView)view.findViewById(R.id.folder_imageview);
            view.setTag(folderholder);
        } else
        {
            folderholder = (FolderHolder)view.getTag();
        }
        // Position and folder are updated before any loader starts, so a loader begun for an
        // earlier bind of this row sees the change and skips drawing.
        folderholder.position = position;
        folderholder.folder = (CacheEntry)getItem(position);
        folderholder.nameText.setText(folderholder.folder.name);
        folderholder.nameText.setTextColor(folderholder.folder.nameColor);
        try{
	        if(folderholder.folder.thumbnails[0] != null)
	            folderholder.thumbView.setImageBitmap(folderholder.folder.thumbnails[0]);
	        else
	        {
	            folderholder.thumbView.setImageResource(folderholder.folder.iconRes);
	            // Only folders with entryType 0 get a loaded thumbnail.
	            if(loadThumbnails && folderholder.folder.entryType == 0)
	                try
	                {
	                    // From Honeycomb on, plain execute runs AsyncTasks one after another, so
	                    // the thread pool executor is named to load several folders at once.
	                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	                        new ThumbnailLoader(position, folderholder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	                    else
	                        new ThumbnailLoader(position, folderholder).execute(new Void[0]);
	                }
	                catch(RejectedExecutionException e) { }
	        }
        } catch(OutOfMemoryError oom){
        	
        }
        return view;
    }

    /**
     * Queries MediaStore for the folder's items sorted by date taken and decodes a thumbnail of
     * the first row only; returns null when the cursor is null or empty or decoding runs out of
     * memory.
     */
    public Bitmap loadFolderThumbnail(CacheEntry folder)
    {
        Bitmap bitmap = null;
        Uri uri;
        String selection;
        String projection[];
        if(mediaType == 0)
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        else
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Both media types filter by the folder's bucket_id, so only items of that one folder
        // match.
        if(mediaType == 0)
            selection = (new StringBuilder("bucket_id=")).append(folder.bucketId).toString();
        else
            selection = (new StringBuilder("bucket_id=")).append(folder.bucketId).toString();
        projection = (new String[]{
            "_id", "_data"
        });
        String sortOrder;
        // A folder named exactly Camera sorts newest first and others oldest first, so with items
        // taken at times 10, 20 and 30 the first row is 30 for Camera and 10 elsewhere.
        if(folder.name != null && folder.name.equals("Camera"))
            sortOrder = "datetaken DESC";
        else
            sortOrder = "datetaken";
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);
        if(cursor != null)
        {
            if(cursor.moveToNext())
            {
                MediaItem photo = new MediaItem();
                photo.id = cursor.getLong(cursor.getColumnIndex("_id"));
                photo.path = cursor.getString(cursor.getColumnIndex("_data"));
                try
                {
                    bitmap = GalleryActivity.loadThumbnail(activity, mediaType, photo, true, GalleryActivity.isLargeScreen(activity));
                }
                catch(OutOfMemoryError e)
                {
                    // Running out of memory here leaves the folder without a thumbnail, so it
                    // keeps its icon.
                    bitmap = null;
                }
            }
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Finds the first row for the folder's bucket_id in the private image or video table and
     * decodes the saved thumbnail named by its new_filename; a failed query or an empty folder
     * yields null.
     */
    public Bitmap loadPrivateThumbnail(CacheEntry folder)
    {
        Bitmap bitmap = null;
        GalleryDatabase database = new GalleryDatabase(getContext());
        String columns[];
        String table;
        Cursor cursor;
        MediaItem photo;
        if(mediaType == 0)
        {
            columns = (new String[] {
                "new_filename"
            });
            table = "private_image";
        } else
        {
            columns = (new String[] {
                "new_filename"
            });
            table = "private_video";
        }
        // query returns null when the query throws SQLiteException.
        cursor = database.query(table, columns, (new StringBuilder("bucket_id")).append("=").append(folder.bucketId).toString(), 
                null, null, null, null);
        if(cursor != null)
        {
            // Without a matching row photo stays null and no decode is tried.
            if(cursor.moveToNext())
            {
                photo = new MediaItem();
                photo.newFilename = cursor.getString(cursor.getColumnIndex("new_filename"));
            } else
            {
                photo = null;
            }
            cursor.close();
            database.close();
            if(photo != null)
                bitmap = GalleryActivity.decodeSavedThumbnail(mediaType, photo);
        }
        return bitmap;
    }
}
