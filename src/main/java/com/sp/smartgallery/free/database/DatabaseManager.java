/*
 * Keeps the private image and private video tables in one SQLite database, which the nested helper
 * creates the first time it is opened. Each public method gets the readable or writable database
 * from the helper on every call and passes its arguments straight to SQLiteDatabase. Most methods
 * catch SQLiteException and report failure through the return value: query gives null, insert -1,
 * update -1 and delete 0. Callers must close each cursor they get, and call close() when they are
 * done.
 */
package com.sp.smartgallery.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DatabaseManager
{
	private DatabaseHelper mDBHelper;

	private static final String DATABASE_NAME = "galleryx.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database instead of
	 * onCreate, and that method is empty.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_NAME_PRIVATE_IMAGE = "private_image";
	public static final String TABLE_NAME_PRIVATE_VIDEO = "private_video";

	/**
	 * Holds the column names shared by both tables. The _ID inherited from BaseColumns is the _id
	 * primary key, and every name here must match the CREATE strings in DatabaseHelper by hand.
	 */
	static class PrivateBaseColumns implements BaseColumns
	{
		public static final String NEW_FILENAME = "new_filename";
		public static final String ORIGINAL_PATH = "original_path";
		public static final String BUCKET_NAME = "bucket_name";
		public static final String BUCKET_ID = "bucket_id";
		public static final String TITLE = "title";
		public static final String DATE_TAKEN = "date_taken";
		public static final String MIME_TYPE = "mime_type";
	}

	public static class PrivateImageColumns extends PrivateBaseColumns
	{
	}

	public static class PrivateVideoColumns extends PrivateBaseColumns
	{
		public static final String DURATION = "duration";
	}

	public DatabaseManager(Context context)
	{
		mDBHelper = new DatabaseHelper(context);
	}

	public void close()
	{
		mDBHelper.close();
	}

	/**
	 * Counts by selecting all rows and reading the cursor count, then closes the database; a later
	 * call reopens it through the helper. Unlike the other methods, it does not catch
	 * SQLiteException.
	 */
	public int getRowCount(String tableName)
	{
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.query(tableName, null, null, null, null, null, null);
		int cnt = c.getCount();
		c.close();
		db.close();
		return cnt;
	}

	/**
	 * The returned cursor still needs the open database, so this method does not close it.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy)
	{
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			cursor = db.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
		}
		catch (SQLiteException e)
		{

		}

		return cursor;
	}

	/**
	 * Each ? placeholder in sql is bound, in order, from selectionArgs; the method returns null if
	 * the SQL fails.
	 */
	public Cursor query(String sql, String selectionArgs[])
	{
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
		}
		catch (SQLiteException e)
		{

		}

		return cursor;
	}

	/**
	 * SQLiteDatabase.insert itself returns -1 on a failed insert, such as a repeated new_filename.
	 */
	public long insert(String table,  ContentValues values)
	{
		long rowId = -1;
		try
		{
		    SQLiteDatabase db = mDBHelper.getWritableDatabase();
		    rowId = db.insert(table, null, values);
		}
		catch (SQLiteException e)
		{
			
		}
		
		return rowId;
	}
	
	public int update(String table,  ContentValues values, String whereClause, String[] whereArgs)
	{
		int rowCount = 0;
		try
		{
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			rowCount = db.update(table, values, whereClause, whereArgs);
		}
		catch(SQLiteException e)
		{
			// -1 tells a failed update from one that matched no row, as insert does.
			rowCount = -1;
		}
	
		return rowCount;
	}
	
	/**
	 * Gives 0 both when no row matched and when the delete failed. A null whereClause deletes
	 * every row.
	 */
	public int delete(String table, String whereClause, String[] whereArgs)
	{
		int rowCount = 0;
		try
		{
		    SQLiteDatabase db = mDBHelper.getWritableDatabase();
		    rowCount = db.delete(table, whereClause, whereArgs);
		}
		catch (SQLiteException e)
		{
			
		}
		
		return rowCount;
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Because new_filename is UNIQUE, a second row with the same private file name is
		 * rejected.
		 */
		private final String CREATE_PRIVATE_IMAGE_TABLE = "CREATE TABLE "
				+ TABLE_NAME_PRIVATE_IMAGE
				+ " (_id INTEGER PRIMARY KEY,new_filename TEXT UNIQUE,original_path TEXT, bucket_name TEXT, bucket_id INTEGER, title TEXT, date_taken INTEGER, mime_type TEXT);";

		private final String CREATE_PRIVATE_VIDEO_TABLE = "CREATE TABLE "
				+ TABLE_NAME_PRIVATE_VIDEO
				+ " (_id INTEGER PRIMARY KEY,new_filename TEXT UNIQUE,original_path TEXT, bucket_name TEXT, bucket_id INTEGER, title TEXT, date_taken INTEGER, mime_type TEXT, duration INTEGER);";

		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(CREATE_PRIVATE_IMAGE_TABLE);
			db.execSQL(CREATE_PRIVATE_VIDEO_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

		}
	}
}
