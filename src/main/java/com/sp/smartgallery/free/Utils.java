/*
 * Static helpers for error-code strings, file-name extensions, file copying, the hidden-media
 * notice dialog, and image lookups. Lookups go to the public MediaStore images table or to the
 * app's own DatabaseManager tables such as private_image. Extensions can be swapped through a
 * fixed letter substitution and swapped back. Private image paths are rebuilt from a record's
 * original path plus its stored new file name. Paths are spliced into SQL text with single quotes
 * doubled first.
 */
package com.sp.smartgallery.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.widget.TextView;

import com.sp.smartgallery.free.database.DatabaseManager;
import com.sp.smartgallery.free.item.MediaItem;
import com.sp.utils.DialogContentsBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;

public class Utils {
	
	/**
	 * Letter tables used by position: index i of one maps to index i of the other, so each letter
	 * moves three places back, wrapping (a→x, d→a).
	 */
	private static String[] ORIGINAL_ALPHABET = {"a","b","c","d","e","f","g","h","i","j","k",
	                      						 "l","m","n","o","p","q","r","s","t","u","v",
	                      						 "w","x","y","z"};
	private static String[] CHANGED_ALPHABET = {"x","y","z","a","b","c","d","e","f","g","h",
												"i","j","k","l","m","n","o","p","q","r","s",
												"t","u","v","w"};
	
	/**
	 * Joins the codes in the set's iteration order, so {3, 7} may give "(ErrorCode : 3, 7)" or the
	 * reverse; an empty set gives "".
	 */
	public static String getErrorLogString(HashSet<Integer> errorSet)
	{
		if(errorSet.size() > 0)
		{
			String eLog = "(ErrorCode : ";
			Iterator<Integer> itr = errorSet.iterator();
			while(itr.hasNext())
			{
				// The separator is added only while another code follows, so no trailing ", "
				// appears.
				eLog = eLog + itr.next() + (itr.hasNext()? ", ":"");
			}
			eLog += ")";
			return eLog;
		}
		else
			return "";
	} 
	
	/**
	 * Takes the text after the last dot, e.g. "dir/a.jpg" gives "jpg"; with no dot lastIndexOf
	 * gives -1, so the whole string comes back; a null path throws inside the try and "" is
	 * returned.
	 */
	public static String getFileExpansion(String filepath)
	{
		String exp = "";
		
		try {
			exp = filepath.substring(filepath.lastIndexOf(".") + 1);
		} catch (Exception e) {}
		
		return exp;
	}
	
	/**
	 * Maps each letter through the tables and upper-cases the result, e.g. "jpg" gives j→g, p→m,
	 * g→d, so "GMD".
	 */
	public static String getChangedExpansion(String exp)
	{
		exp = exp.toLowerCase();
		String newExp = "";
		for(int i = 0; i < exp.length(); i++)
			newExp += getChangedChar(exp.charAt(i)+"");
		
		return newExp.toUpperCase();
	}	
	
	/**
	 * Inverse of getChangedExpansion: input is lower-cased first so upper-case output from it maps
	 * back, e.g. "GMD" becomes "gmd", then g→j, m→p, d→g, giving "jpg".
	 */
	public static String getOriginalExpansion(String exp)
	{
		exp = exp.toLowerCase();
		String newExp = "";
		for(int i = 0; i < exp.length(); i++)
			newExp += getOriginalChar(exp.charAt(i)+"");
		
		return newExp;
	}
	
	private static String getChangedChar(String ch)
	{
		for(int i = 0; i < ORIGINAL_ALPHABET.length; i++)
		{
			if(ORIGINAL_ALPHABET[i].equals(ch))
				return CHANGED_ALPHABET[i];
		}
		
		// A character that is no letter, such as a digit, stays as it is.
		return ch;
	}
	
	private static String getOriginalChar(String ch)
	{
		for(int i = 0; i < CHANGED_ALPHABET.length; i++)
		{
			if(CHANGED_ALPHABET[i].equals(ch))
				return ORIGINAL_ALPHABET[i];
		}
		
		return ch;
	}
	
	/**
	 * Counts every row of the given table by querying with no projection, filter or order; a null
	 * cursor yields 0.
	 */
	public static int getHiddenMediaCount(Context context, String table)
	{
		DatabaseManager db = new DatabaseManager(context);
		int count = 0;	
		Cursor cs = db.query(table, null, null, null, null, null, null);				
		if(cs == null)
			count = 0;
		else
		{
			count = cs.getCount();
			cs.close();
			db.close();
		}
		return count;
	}
	
	public static void showHiddenMediaNotice(final Context context)
	{
		showHiddenMediaNotice(context, false);
	}
	
	/**
	 * Shows the notice unless the user earlier ticked "do not show next", which stores false under
	 * the preference key (default true); isForceShow shows it regardless.
	 */
	public static void showHiddenMediaNotice(final Context context, final boolean isForceShow)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		final String prefKey = context.getString(R.string.pref_key_hidden_media_notice);
		boolean showNotice = pref.getBoolean(prefKey, true);
		if(isForceShow || showNotice)
		{
			final DialogContentsBuilder dialogContents = new DialogContentsBuilder(context);					
			TextView content = new TextView(context);
			content.setText(Html.fromHtml(context.getString(R.string.dialog_msg_notice)));
			content.setTextColor(Color.WHITE);
			content.setPadding(8, 8, 8, 8);
			dialogContents.addContent(content);
			
			// A forced show has no checkbox, and the OK handler below also skips the check, so
			// forcing never changes the stored preference.
			if(isForceShow == false)
				dialogContents.addDontShowNext(context.getString(R.string.do_not_show_next));
			new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_title_notification)
				.setView(dialogContents.getContents())
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(isForceShow == false)
						{
							if(dialogContents.isCheckedDontShow())
								pref.edit().putBoolean(prefKey, false).commit();
						}
					}
				})
				.show();
		}
	}
	/**
	 * Copies the whole source with one transferTo from position 0 over the source's size; returns
	 * true on success, false after printing the stack trace on any IOException.
	 */
	public static boolean copyFile(String srFile, String dtFile)
	{
	  try (FileInputStream fIn = new FileInputStream(srFile);
	       FileOutputStream fOut = new FileOutputStream(dtFile))
	  {	
		      FileChannel fcin =  fIn.getChannel();
		      FileChannel fcout = fOut.getChannel();
		      
		      long size = fcin.size();
		      fcin.transferTo(0, size, fcout);
		      
		      fcout.close();
		      fcin.close();
		      fOut.close();
		      fIn.close();
		      return true;
	  }
	  catch(FileNotFoundException ex)
	  {
	    ex.printStackTrace();
	    return false;
	  }
	  catch(IOException e)
	  {
	    e.printStackTrace();
	    return false;
	  }
	}
	
	/**
	 * Removes the last dot and the non-dot characters after it from the name part, e.g.
	 * "/a/b.tar.gz" gives "b.tar"; "name." stays as is because at least one character must follow
	 * the dot, and ".hidden" becomes "".
	 */
	public static String getFileNameWithNoExtension(String filePath)
	{
		if(filePath == null)
			return "";
		File f = new File(filePath);
        return f.getName().replaceFirst("[.][^.]+$", "");		
	}
	
	/**
	 * Looks up the MediaStore image whose DATA column equals the path and returns the first row's
	 * _ID, or -9999999 when nothing matches.
	 */
	public static long getPublicImageIdFromPath(Context context, String path)
	{		
		// Doubling single quotes keeps the path inside the SQL string literal, e.g. "it's.jpg"
		// becomes "it''s.jpg".
		path = path.replaceAll("'", "''");
		long id = -9999999;
		if(path != null)
        {
			String[] imgProj = { MediaStore.Images.ImageColumns._ID };
			Cursor imgCs = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														  imgProj,
														  MediaStore.Images.ImageColumns.DATA + "='" + path + "'",		
														  null,
														  null);				
			if(imgCs != null)
			{
				if(imgCs.moveToFirst())
				{
					id = imgCs.getLong(imgCs.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				}
			}
			if(imgCs != null)
				imgCs.close();
			
        }
		return id;
	}
	
	/**
	 * Finds the private_image row whose new_filename equals the hidden file's name without
	 * extension, and returns the stored original_path's name without extension, or "" when no row
	 * matches.
	 */
	public static String getOriginalImageFileNameFromHiddenPath(Context context, String hiddenPath)
	{
		if(hiddenPath == null)
			return "";
		
		DatabaseManager db = new DatabaseManager(context);
		String[] proj = {"original_path"};
		Cursor cs = db.query("private_image", proj, "new_filename='" +  getFileNameWithNoExtension(hiddenPath).replaceAll("'", "''") + "'", null, null, null, null);

		String oriPath = "";
		if(cs != null && cs.moveToNext())
		{
			oriPath = cs.getString(cs.getColumnIndex("original_path"));				
		}		
		cs.close();
		db.close();
		return getFileNameWithNoExtension(oriPath);
	}
	
	/**
	 * Returns a MediaItem filled from the first MediaStore image row whose DATA equals the path,
	 * or null when the cursor is null or empty.
	 */
	public static MediaItem getPublicImageMediaItemFromPath(Context context, String path)
	{
		path = path.replaceAll("'", "''");
		String[] imgProj = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.MIME_TYPE };
		Cursor imgCs = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													  imgProj,
													  MediaStore.Images.ImageColumns.DATA + "='" + path + "'",		
													  null,
													  null);				

		MediaItem item = null;
		if(imgCs != null)
		{
			if(imgCs.moveToNext())
			{
				item = new MediaItem();
				item.id = imgCs.getLong(imgCs.getColumnIndex(MediaStore.Images.ImageColumns._ID));
				item.bucketId = imgCs.getLong(imgCs.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
				item.path = imgCs.getString(imgCs.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				item.bucketName = imgCs.getString(imgCs.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
				item.title = imgCs.getString(imgCs.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
				item.dateTaken = imgCs.getLong(imgCs.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
				item.mimeType = imgCs.getString(imgCs.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
			}
			
			imgCs.close();
	    }						
		return item;
	}
	
	/**
	 * Unlike the public lookup, this returns an empty MediaItem, not null, when the cursor exists
	 * but no row matches; null comes back only for a null cursor.
	 */
	public static MediaItem getPrivateImageMediaItemFromHiddenPath(Context context, String hiddenPath)
	{		

        DatabaseManager db = new DatabaseManager(context);
        String[] proj = {"_id", "new_filename", "original_path", "bucket_id",
        		 "title", "date_taken", "mime_type"};
        Cursor cs = db.query("private_image", proj, "new_filename='" +  getFileNameWithNoExtension(hiddenPath).replaceAll("'", "''") + "'", null, null, null, null);

        MediaItem item = null;
        if(cs != null)
        {          
        	item = new MediaItem();
        	if(cs.moveToNext())
        	{
         		 item.id = cs.getLong(cs.getColumnIndex("_id"));
        		 item.bucketId = cs.getLong(cs.getColumnIndex("bucket_id"));
        		 item.path = cs.getString(cs.getColumnIndex("original_path"));
        		 item.newFileName = cs.getString(cs.getColumnIndex("new_filename"));
        		 // The stored file lives under the root directory of the original path, in a fixed
        		 // private image folder, named by new_filename.
        		 item.newFilePath = RootDirectoryManager.getRootDirectoryPath(item.path) + 
        							"/.smartgalleryfree/media/image/private" + "/" + item.newFileName;
        		 // The thumbnail is read from the stored image file itself.
        		 item.thumbFilePath = item.newFilePath;
        		 item.title = cs.getString(cs.getColumnIndex("title"));
        		 item.dateTaken  = cs.getLong(cs.getColumnIndex("date_taken"));
        		 item.mimeType = cs.getString(cs.getColumnIndex("mime_type"));		
        	}
        	
        	cs.close();
        	db.close();	       	        			
        }
		return item;		
	}
	
	/**
	 * True only on API 19 or later when RootDirectoryManager places the path in external memory;
	 * null gives false.
	 */
	public static boolean isKitKatExternalError(String path)
	{
		if(path == null)
			return false;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && RootDirectoryManager.isInExternalMemory(path))
			return true;
		else
			return false;
		
	}
}
