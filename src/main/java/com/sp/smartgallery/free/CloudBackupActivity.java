/*
 * Lists the gallery folders picked for cloud backup and uploads their images and videos to Google
 * Drive. On first run onCreate seeds the cloud_backup_folder table from private images, and
 * loadFolders turns every row of that table into a FolderItem that FolderAdapter shows. When an
 * account comes back in onActivityResult, a BackupAllThread starts. backupFolders builds a Drive
 * client from authToken, resolves the Secure Gallery / Locked or Unlocked / Image or Video folder
 * chain (caching the ids in fields), ensures one Drive folder per FolderItem, and uploads each
 * local file not already there. fetchAuthToken and backupFolders both block on the network, so
 * they must run off the main thread, and authToken must hold a token before backupFolders runs.
 */
package com.sp.smartgallery.free;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sp.smartgallery.free.cache.BaseEntry;
import com.sp.smartgallery.free.cache.MediaItem;
import com.sp.smartgallery.free.database.GalleryDatabase;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class CloudBackupActivity extends Activity {
	/**
	 * Names of the Drive folder tree: rootFolderName sits in My Drive, Locked or Unlocked under
	 * it, and Image or Video under that.
	 */
	final String rootFolderName = "Secure Gallery";
	final String lockedLabel = "Locked";
	final String unlockedLabel = "Unlocked";
	final String imageFolderName = "Image";
	final String videoFolderName = "Video";
	
	/**
	 * Drive ids cached by getTypeFolderId. They stay null until first resolved, a failed lookup
	 * leaves them null so it is retried, and they live only as long as this activity instance.
	 */
	String rootFolderId = null;

	String lockedImageFolderId = null;
	String lockedVideoFolderId = null;
	String unlockedImageFolderId = null;
	String unlockedVideoFolderId = null;
	
	String authToken;
	String chosenAccountName;
	List<FolderItem> folders;
	FolderAdapter folderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_backup_main);
		
		// The preference defaults to true, so the seeding below runs until the flag is written
		// false after the inserts.
		boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				getString(R.string.pref_key_cloud_backup_is_first_run), true); 		

		if (isFirstRun) {
			GalleryDatabase db = new GalleryDatabase(this);
			// Each distinct bucket_id in private_image becomes one row with media_type 0 (image),
			// lock_folder 1 and backup_date 0. Private videos are not seeded here.
			Cursor cursor = db.queryDistinct(true, "private_image", new String[] { "bucket_id" },
					null, null, "bucket_id", null, null, null);
			long bucketId;
			while (cursor.moveToNext()) {
				bucketId = cursor.getLong(cursor.getColumnIndex("bucket_id"));
				ContentValues cv = new ContentValues();
				cv.put("folder_id", bucketId);
				cv.put("media_type", 0);
				cv.put("lock_folder", 1);
				cv.put("backup_date", 0);
				db.insertRow("cloud_backup_folder", cv);
			}
			cursor.close();
			db.close();
			// The flag is written only after every insert has run; commit() writes it
			// synchronously.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
					getString(R.string.pref_key_cloud_backup_is_first_run), false).commit();
		}
		
		// The adapter is built on this same list object, so changes to a FolderItem show up on the
		// next getView.
		folders = loadFolders();

		folderAdapter = new FolderAdapter(this, R.layout.cloud_backup_folder_list_item, folders);
		ListView listView = (ListView) findViewById(R.id.cloud_backup_listview);
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new CloudBackupItemClickListener(this));
		listView.setOnItemLongClickListener(new CloudFolderLongClickListener(this));
		findViewById(R.id.cloud_upload_all_btn).setOnClickListener(new UploadAllClickListener(this));
		
	}
	
	/**
	 * The only request code onActivityResult acts on; other codes fall through the switch
	 * untouched.
	 */
	static final int REQUEST_AUTHORIZATION = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {
				// 계정이 선택됨.
				if (data != null && data.getExtras() != null) {
					// A backup starts only when the result carries a non-null account name, which
					// is also kept in chosenAccountName.
					String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
					if (accountName != null) {
						chosenAccountName = accountName;
						new BackupAllThread(this, accountName).start();
						
					}
				}
			}
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}

	/**
	 * Asks AccountManager for an OAuth2 token for the Drive file scope on the "com.google" account
	 * with this name. getResult() blocks until the token or an error arrives. Every exception,
	 * cancellation included, is swallowed, so null means no token for any reason.
	 */
	String fetchAuthToken(String accountName) {
		String scope = "oauth2:https://www.googleapis.com/auth/drive.file";
		Account account = new Account(accountName, "com.google");
		AccountManagerFuture<Bundle> accountManagerFuture = 
				AccountManager.get(this).getAuthToken(account, scope, null, this, null, null);
		Bundle authTokenBundle = null;
		if (accountManagerFuture != null) {
			try {
				authTokenBundle = accountManagerFuture.getResult();
			}
			catch (OperationCanceledException e) {
			}
			catch (Exception e) {
			}
		}

		String token = null;
		if (authTokenBundle != null) {
			token = authTokenBundle.getString(AccountManager.KEY_AUTHTOKEN);
		}		
		return token;
	}

	/**
	 * The token goes into CloudClient, which the builder uses as the request initializer for every
	 * Drive call.
	 */
	private Drive createDriveService(String authToken) {
		HttpRequestInitializer initializer = new CloudClient(this, authToken);
		Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), initializer);
		// When the drive.root.url system property is set, it replaces the client's API root URL.
		if (System.getProperty("drive.root.url") != null) builder.setRootUrl(System.getProperty("drive.root.url"));
		return builder.build();
	}
	
	/**
	 * Builds one FolderItem per cloud_backup_folder row, in cursor order. Each name costs an extra
	 * database or MediaStore query, and thumbnail is left null for the adapter to fill in.
	 */
	private List<FolderItem> loadFolders() {
		List<FolderItem> list = new ArrayList<FolderItem>();
		GalleryDatabase db = new GalleryDatabase(this);
		Cursor cursor = db.query("cloud_backup_folder", null, null, null, null, null, null);
		if (cursor != null) {
			FolderItem item;
			while (cursor.moveToNext()) {
				item = new FolderItem();
				item.folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
				item.mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
				// Only the value 1 counts as locked; any other value is treated as unlocked.
				item.locked = cursor.getInt(cursor.getColumnIndex("lock_folder")) == 1;
				item.backupDate = cursor.getLong(cursor.getColumnIndex("backup_date"));
				item.cloudFolderId = cursor.getString(cursor.getColumnIndex("cloud_folder_id"));

				item.name = getFolderName(item.folderId, item.mediaType, item.locked);
				Log.i("test", item.name);
				list.add(item);
			}
			cursor.close();
		}
		db.close();
		return list;
	}
	
	/**
	 * Locked folders take bucket_name from the first matching row of private_image or
	 * private_video. Unlocked folders take BUCKET_DISPLAY_NAME from MediaStore. mediaType 0 means
	 * image and any other value means video. The result is "" when no row matches or the cursor is
	 * null.
	 */
	private String getFolderName(long folderId, int mediaType, boolean locked) {
		String name = "";
		if (locked) {
			String tableName = null;
			if (mediaType == 0)
				tableName = "private_image";
			else
				tableName = "private_video";

			GalleryDatabase db = new GalleryDatabase(this);
			Cursor c = db.query(tableName, null, "bucket_id=" + folderId, null, null, null, null);
			if (c != null) {				
				if (c.moveToNext()) {
					name = c.getString(c.getColumnIndex("bucket_name"));
				}
				else
					name = "";
				c.close();
			}
			else
				name = "";
			db.close();
		}
		else {
			if (mediaType == 0) {
				String[] columns = new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		    	Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        		columns, MediaStore.Images.Media.BUCKET_ID + "=" + folderId, null, null);
		        if (cursor != null) {
		        	if (cursor.moveToNext()) {
		        		name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
		        	}
		        	else
		        		name = "";
		        	cursor.close();
		        }
			}
			else {
				String[] columns = new String[] { MediaStore.Video.Media.BUCKET_DISPLAY_NAME };
		    	Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
		        		columns, MediaStore.Video.Media.BUCKET_ID + "=" + folderId, null, null);
		        if (cursor != null) {
		        	if (cursor.moveToNext()) {
		        		name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
		        	}
		        	else
		        		name = "";
		        	cursor.close();
		        }
			}
		}
		return name;
	}

	/**
	 * Binds one list row per FolderItem and recycles row views through a ViewHolder kept in the
	 * view tag. All upload buttons share one listener, which tells rows apart by the Integer
	 * position in each button's tag.
	 */
	class FolderAdapter extends ArrayAdapter<FolderItem> {

		private int layoutResId;
		private final View.OnClickListener uploadClickListener;
		
		public FolderAdapter(Context context, int textViewResourceId, List<FolderItem> objects) {
			super(context, textViewResourceId, objects);
			
			uploadClickListener = new CloudBackupClickListener(this);
			layoutResId = textViewResourceId;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutResId, null);
				holder = new ViewHolder();
				holder.folderImageView = (ImageView)v.findViewById(R.id.cloud_backup_folder_imageview);
				holder.videoImageView = (ImageView)v.findViewById(R.id.cloud_backup_folder_video_imageview);
				holder.nameText = (TextView)v.findViewById(R.id.cloud_backup_folder_name_text);
				holder.dateText = (TextView)v.findViewById(R.id.cloud_backup_folder_date_text);
				holder.uploadButton = (ImageButton)v.findViewById(R.id.cloud_backup_folder_upload_btn);
				// A focusable button inside a list row keeps the ListView from getting item
				// clicks, so focus is turned off here.
				holder.uploadButton.setFocusable(false);
				holder.uploadButton.setOnClickListener(uploadClickListener);
				v.setTag(holder);
			}
			else {
				v = convertView;
			}

			// The holder is still null only when convertView was recycled; its holder is then read
			// back from the tag.
			if (holder == null)
				holder = (ViewHolder)v.getTag();

			// The position tag and holder fields are rewritten on every bind, because a recycled
			// view may now show a different row.
			holder.uploadButton.setTag(Integer.valueOf(position));
			holder.position = position;
			holder.folder = getItem(position);
			
			holder.nameText.setText(holder.folder.name);
			
			// Until a thumbnail exists, the image is cleared and a ThumbnailTask is started. If
			// the executor rejects the task, the row stays blank until it is bound again.
			if (holder.folder.thumbnail == null) {
				holder.folderImageView.setImageBitmap(null);
				try {
					new ThumbnailTask(position, holder).execute();
				}
				catch (RejectedExecutionException e) {
					
				}
			}
			else {
				holder.folderImageView.setImageBitmap(holder.folder.thumbnail);		
			}

			// Locked rows show a centred lock icon; unlocked rows stretch their image to the view.
			if (holder.folder.locked) {
				holder.folderImageView.setScaleType(ImageView.ScaleType.CENTER);
			}
			else {
				holder.folderImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			
			// The video overlay is shown for every mediaType except 0.
			if (holder.folder.mediaType == 0)
				holder.videoImageView.setVisibility(View.GONE);
			else
				holder.videoImageView.setVisibility(View.VISIBLE);
			
			return v;
		}
		
		class ViewHolder {
			int position;
			FolderItem folder;
			ImageView folderImageView;
			ImageView videoImageView;
			TextView nameText;
			TextView dateText;
			ImageButton uploadButton;
		}
		
		/**
		 * Fills the folder thumbnail on a background thread. Only locked folders get a bitmap, the
		 * ic_locker drawable, which is stored on the FolderItem so later binds reuse it. For
		 * unlocked folders the task returns null and nothing is drawn.
		 */
		private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
			
			private WeakReference<Bitmap> thumbnailRef;
			
			private int position;
			private ViewHolder holder;
			
			public ThumbnailTask(int position, ViewHolder holder) {
				this.position = position;
				this.holder = holder;
			}
			
			protected Bitmap loadThumbnail(Void ... params) {
				
				if (holder.folder.locked) {
					holder.folder.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_locker);
				}
				
				thumbnailRef = new WeakReference<Bitmap>(holder.folder.thumbnail);
				return thumbnailRef.get();
			}
			
			@Override
			protected Bitmap doInBackground(Void ... params) {
				return loadThumbnail(params);
			}
			
			protected void showThumbnail(Bitmap bitmap) {
				// Skips drawing if the holder has been rebound meanwhile. For example, a task
				// started for row 3 does nothing once the holder shows row 10.
				if (position == holder.position && bitmap != null) {
					holder.folderImageView.setImageBitmap(holder.folder.thumbnail);
				}
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				showThumbnail(bitmap);
			}

			
		}
	}

	/**
	 * Picks one of the four cached type-folder ids by locked and mediaType. On first use it finds
	 * or creates the root folder, then the label and type folders under it. An IOException from
	 * the root lookup propagates to the caller.
	 */
	private String getTypeFolderId(Drive drive, FolderItem folderItem) throws IOException {
		String typeFolderId = null;
		
		if (folderItem.locked) {
			if (folderItem.mediaType == 0) {
				if (lockedImageFolderId == null) {
					if (rootFolderId == null)
						rootFolderId = findOrCreateRootFolder(drive);
					lockedImageFolderId = findOrCreateNestedFolder(drive, rootFolderId, lockedLabel, imageFolderName);
				}

				typeFolderId = lockedImageFolderId;
			}
			else {
				if (lockedVideoFolderId == null) {
					if (rootFolderId == null)
						rootFolderId = findOrCreateRootFolder(drive);
					lockedVideoFolderId = findOrCreateNestedFolder(drive, rootFolderId, lockedLabel, videoFolderName);
				}

				typeFolderId = lockedVideoFolderId;
			}
		}
		else {
			if (folderItem.mediaType == 0) {
				if (unlockedImageFolderId == null) {
					if (rootFolderId == null)
						rootFolderId = findOrCreateRootFolder(drive);
					unlockedImageFolderId = findOrCreateNestedFolder(drive, rootFolderId, unlockedLabel, imageFolderName);
				}

				typeFolderId = unlockedImageFolderId;
			}
			else {
				if (unlockedVideoFolderId == null) {
					if (rootFolderId == null)
						rootFolderId = findOrCreateRootFolder(drive);
					unlockedVideoFolderId = findOrCreateNestedFolder(drive, rootFolderId, unlockedLabel, videoFolderName);
				}

				typeFolderId = unlockedVideoFolderId;
			}
		}
		
		return typeFolderId;
	}
	
	/**
	 * Looks for a non-trashed folder titled rootFolderName in My Drive. The first result whose
	 * first parent is the root is used; otherwise a new folder is created. The new folder has no
	 * parents set, so Drive puts it in My Drive.
	 */
	private String findOrCreateRootFolder(Drive drive) throws IOException {
		String rootId = null;
		
		if (drive == null)
			return rootId;
		
		FileList list = drive.files().list()
				.setQ("mimeType='application/vnd.google-apps.folder' and trashed=false and title='" + rootFolderName + "' and 'root' in parents")
				.execute();
		if (list == null)
			return rootId;

		// The labelled break leaves the whole if block once a match is found, which skips the
		// creation code after the loop.
		mainLabel:
		if (list.getItems().size() != 0) {
			Log.i("test", "root name folder exist");
			for (File file : list.getItems()) {
				if (file.getParents().get(0).getIsRoot()) {
					Log.i("test", "root folder exist");
					rootId = file.getId();
					break mainLabel;
				}
			}

			// Reached when folders matched the title query but none had the root as its first
			// parent.
			File file = new File();
			file.setTitle(rootFolderName);
			file.setMimeType("application/vnd.google-apps.folder");
			File createdFile = drive.files().insert(file).execute();
			if (createdFile != null) {
				Log.i("test", "root folder create : " + createdFile.getTitle() +
				", " + createdFile.getId());
				rootId = createdFile.getId();
			}
		}
		else {
			File file = new File();
			file.setTitle(rootFolderName);
			file.setMimeType("application/vnd.google-apps.folder");
			File createdFile = drive.files().insert(file).execute();
			if (createdFile != null) {
				Log.i("test", "root folder create : " + createdFile.getTitle() +
				", " + createdFile.getId());
				rootId = createdFile.getId();
			}
		}
		
		return rootId;
	}
	
	/**
	 * Resolves two levels, for example root/Locked/Image. It returns null if either level cannot
	 * be found or created.
	 */
	private String findOrCreateNestedFolder(Drive drive, String parentId, String nestedParentName, String nestedName) {
		String id = null;
		
		if (drive == null || parentId == null)
			return id;
		
		File nestedParent = findOrCreateFolder(drive, parentId, nestedParentName);
		
		if (nestedParent != null) {
			File nested = findOrCreateFolder(drive, nestedParent.getId(), nestedName);
			if (nested != null) {
				id = nested.getId();
			}
		}
		
		return id;
	}
	
	/**
	 * Pages through the non-trashed children of parentId and fetches each child with files().get
	 * to compare titles, which costs one request per child. Any child with the title matches,
	 * folder or not. A new folder is created only after the last page.
	 */
	private File findOrCreateFolder(Drive drive, String parentId, String folderName) {
		File file = null;
		
		if (drive == null || parentId == null)
			return file;

		Drive.Children.List request;
		try {
			request = drive.children().list(parentId).setQ("trashed = false");
		} catch (IOException e) {
			return null;
		}
		// The loop goes on while the request holds a non-empty page token.
		do {
			try {
				ChildList list = request.execute();

				for (ChildReference childReference : list.getItems()) {
					
					file = drive.files().get(childReference.getId()).execute();
					// Titles are compared exactly, so case and spacing must match.
					if (file.getTitle().equals(folderName)) {
						Log.i("test", folderName + " folder exist");
						return file;
					}
				}
				
				// Reached when no child on this page matched; later pages are searched first.
				request.setPageToken(list.getNextPageToken());
				if (request.getPageToken() != null && request.getPageToken().length() > 0)
					continue;
				// The last page held no match, so the folder is created under parentId.
				file = new File();
				file.setTitle(folderName);
				file.setMimeType("application/vnd.google-apps.folder");
				
				ParentReference parent = new ParentReference().setId(parentId);
				List<ParentReference> parents = Arrays.asList(parent);
				file.setParents(parents);
				
				file = drive.files().insert(file).execute();
				if (file != null) {
					Log.i("test", "create folder : " + file.getTitle());
					return file;
				}
			} catch (IOException e) {
				// Clearing the token ends the do-while, so any IOException makes the method return
				// null.
				request.setPageToken(null);
			}
		} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		
		return null;
	}

	/**
	 * Uses the same locked and mediaType mapping as getFolderName to pick one of four
	 * GalleryActivity loaders.
	 */
	private List<BaseEntry> getMediaItems(FolderItem folderItem) {
		List<BaseEntry> items = null;
		
		if (folderItem.locked) {
			if (folderItem.mediaType == 0) {
				items = GalleryActivity.loadPrivateImages(this, folderItem.folderId);
			}
			else {
				items = GalleryActivity.loadPrivateVideos(this, folderItem.folderId);				
			}
		}
		else {
			if (folderItem.mediaType == 0) {
				items = GalleryActivity.loadImagesInFolder(this, folderItem.folderId);
			}
			else {
				items = GalleryActivity.loadVideosInFolder(this, folderItem.folderId);			
			}
		}
		
		return items;
	}
	
	/**
	 * For each folder, the stored cloudFolderId is kept if that Drive file still exists and is not
	 * trashed. Otherwise a new folder titled with the folder name is created under the type
	 * folder, and its id is saved. A folder is skipped when its type folder or new folder cannot
	 * be made. Each file is then uploaded unless it is already present, and per-file IOExceptions
	 * are logged and skipped.
	 */
	void backupFolders(List<FolderItem> folders) {
		Drive drive = createDriveService(this.authToken);
		
		if (drive == null)
			return;
		
		for (FolderItem folderItem : folders) {
			boolean createFolderConfirm = true;
			
			// Any failure to fetch the stored folder counts as missing, so a new folder gets
			// created.
			if (folderItem.cloudFolderId != null) {
				try {
					File file = drive.files().get(folderItem.cloudFolderId).execute();
					if (file != null && !file.getLabels().getTrashed()) {
						Log.i("test", "backup folder is valid");
						createFolderConfirm = false;
					}
					else {
						Log.i("test", "backup folder is trashed");
						createFolderConfirm = true;
					}
				}
				catch (IOException e) {
					createFolderConfirm = true;
				}
			}

			if (createFolderConfirm) {
				Log.i("test", "create backup folder");
				
				String typeFolderId = null;
				try {
					typeFolderId = getTypeFolderId(drive, folderItem);
				}
				catch (IOException e) {
					typeFolderId = null;
				}

				// Without a type folder this FolderItem is skipped and the loop goes on with the
				// next one.
				if (typeFolderId == null)
					continue;
				
				Log.i("test", "parent folder id : " + typeFolderId);

				File file = new File();
				file.setTitle(folderItem.name);
				file.setMimeType("application/vnd.google-apps.folder");
				ParentReference parent = new ParentReference().setId(typeFolderId);
				List<ParentReference> parents = Arrays.asList(parent);
				file.setParents(parents);
				
				try {
					file = drive.files().insert(file).execute();
				}
				catch (IOException e) {
					file = null;
				}
				if (file != null) {
					Log.i("test", "create folder : " + file.getTitle());
					
					folderItem.cloudFolderId = file.getId();
					GalleryDatabase db = new GalleryDatabase(this);
					ContentValues cv = new ContentValues();
					cv.put("cloud_folder_id", folderItem.cloudFolderId);
					// The new id is written to every cloud_backup_folder row with this folder_id.
					db.updateRows("cloud_backup_folder", cv,
							"folder_id=" + folderItem.folderId, null);
					db.close();
				}
				else {
					continue;
				}
			}
			
			Log.i("test", "folderItem.cloudFolderId : " + folderItem.cloudFolderId );
			
			List<BaseEntry> items = getMediaItems(folderItem);
			if (items != null) {
				for (BaseEntry baseItem : items) {
					// Assumes each loader returns MediaItem entries; any other BaseEntry would
					// throw ClassCastException here.
					MediaItem item = (MediaItem)baseItem;
					
					// The Drive title always comes from item.path, so a locked file uploads under
					// its original name even though its bytes are read from privatePath.
					String title = new java.io.File(item.path).getName();

					java.io.File imageFile = null;
					// Locked items read their bytes from privatePath, unlocked items from path.
					if (folderItem.locked)
						imageFile = new java.io.File(item.privatePath);
					else
						imageFile = new java.io.File(item.path);
					
					Log.i("test", title + ", " + item.mimeType + ", " + imageFile.getAbsolutePath());

					// Local files that no longer exist are skipped without a log entry.
					if (imageFile.exists()) {
						// quotes and backslashes in the file name must be escaped inside the query literal
						String escapedTitle = title.replace("\\", "\\\\").replace("'", "\\'");
						// A file counts as uploaded when a non-trashed file with the same title
						// and MIME type is in the folder. A changed file that keeps its name is
						// therefore not uploaded again. For example, O'Brien.jpg is matched as
						// O\'Brien.jpg.
						String query = "'" + folderItem.cloudFolderId + "' in parents and title = '" + escapedTitle + "' and mimeType='" + item.mimeType + "' and trashed = false";
						try {
							FileList list = drive.files().list().setQ(query).execute();
							if (list != null && list.getItems().size() > 0) {
								// 이미 업로드했던 상태
								Log.i("test", "file already exist");
							}
							else {
								Log.i("test", "file upload start");

								// FileContent sends the local file as the upload body, with the
								// item's MIME type.
								FileContent content = new FileContent(item.mimeType, imageFile);
								File file = new File();
								file.setTitle(title);
								ParentReference parent = new ParentReference().setId(folderItem.cloudFolderId);
								List<ParentReference> parents = Arrays.asList(parent);
								file.setParents(parents);
								file.setMimeType(item.mimeType);

								file = drive.files().insert(file, content).execute();
								if (file != null) {
									Log.i("test", "file uploaded : " + file.getTitle());
								}
							}
						}
						catch (IOException e) {
							Log.i("test", "IOException", e);
						}
					}
				}
			}
			
		}
	}

	/**
	 * Holds one cloud_backup_folder row plus display data (name, thumbnail) that is never stored.
	 * mediaType 0 means image, and cloudFolderId stays null until backupFolders creates the Drive
	 * folder.
	 */
	class FolderItem {
		long folderId;
		int mediaType;
		boolean locked;
		long backupDate;
		String cloudFolderId;

		Bitmap thumbnail;
		String name;
	}

}
