/*
 * Wraps a SQLiteOpenHelper for the gallery database and passes query, insert, update and delete
 * calls to the readable or writable database it opens. The nested helper creates the private
 * image, private video and cloud backup folder tables and migrates older files. Callers open an
 * instance, use it, then call close.
 */
package com.sp.smartgallery.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each method catches SQLiteException and returns a fallback: a null cursor, -1 for insert and
 * update, 0 for delete. A failed delete therefore looks the same as zero rows deleted.
 */
public class GalleryDatabase
{

    /**
     * Opens the database file lazily; each getReadableDatabase or getWritableDatabase call below
     * can create or upgrade it first, running onCreate or onUpgrade.
     */
    private GalleryDatabaseHelper helper;

    public GalleryDatabase(Context context)
    {
        helper = new GalleryDatabaseHelper(context);
    }

    /**
     * Closes any database the helper opened; a later call on this object reopens it through the
     * helper.
     */
    public void close()
    {
        helper.close();
    }

    public Cursor query(String table, String columns[], String selection, String selectionArgs[], String groupBy, String having, String orderBy)
    {
        Cursor cursor;
        try
        {
            cursor = helper.getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        catch(SQLiteException e)
        {
            cursor = null;
        }
        return cursor;
    }

    /**
     * distinct selects DISTINCT, and limit is the row limit.
     */
    public Cursor queryDistinct(boolean distinct, String table, String columns[], String selection, String selectionArgs[], String groupBy, String having, String orderBy, String limit)
    {
        Cursor cursor;
        try
        {
            cursor = helper.getReadableDatabase().query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        catch(SQLiteException e)
        {
            cursor = null;
        }
        return cursor;
    }

    /**
     * SQLiteDatabase.insert already returns -1 on a failed insert, such as a second row with the
     * same new_filename, so the catch covers failures raised while opening the database.
     */
    public long insertRow(String table, ContentValues values)
    {
        long rowId;
        try
        {
            rowId = helper.getWritableDatabase().insert(table, null, values);
        }
        catch(SQLiteException e)
        {
            rowId = -1L;
        }
        return rowId;
    }

    public int updateRows(String table, ContentValues values, String whereClause, String whereArgs[])
    {
        int rowCount;
        try
        {
            rowCount = helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
        }
        catch(SQLiteException e)
        {
            rowCount = -1;
        }
        return rowCount;
    }

    public int deleteRows(String table, String whereClause, String whereArgs[])
    {
        int rowCount;
        try
        {
            rowCount = helper.getWritableDatabase().delete(table, whereClause, whereArgs);
        }
        catch(SQLiteException e)
        {
            rowCount = 0;
        }
        return rowCount;
    }



private static class GalleryDatabaseHelper extends SQLiteOpenHelper
{

        /**
         * Folder backup records keyed by folder_id; the two private tables share a schema except
         * that private_video adds duration.
         */
        private final String createFolderSql = "CREATE TABLE cloud_backup_folder (folder_id INTEGER PRIMARY KEY,media_type INTEGER, lock_folder INTEGER, backup_date INTEGER, cloud_folder_id TEXT);";
        /**
         * new_filename is UNIQUE, so two private images cannot point at the same stored file name.
         */
        private final String createImageSql = (new StringBuilder("CREATE TABLE ")).append("private_image").append(" (_id INTEGER PRIMARY KEY,new_filename TEXT UNIQUE,original_path TEXT, bucket_name TEXT, bucket_id INTEGER, title TEXT, date_taken INTEGER, mime_type TEXT);").toString();
        private final String createVideoSql = (new StringBuilder("CREATE TABLE ")).append("private_video").append(" (_id INTEGER PRIMARY KEY,new_filename TEXT UNIQUE,original_path TEXT, bucket_name TEXT, bucket_id INTEGER, title TEXT, date_taken INTEGER, mime_type TEXT, duration INTEGER);").toString();

    public GalleryDatabaseHelper(Context context)
    {
        // Version 3 of galleryx.db: a file with a lower version triggers onUpgrade when first
        // opened.
        super(context, "galleryx.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(createImageSql);
        db.execSQL(createVideoSql);
        db.execSQL(createFolderSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only version 1 needs work: upgrading a version 1 file to 3 adds cloud_backup_folder,
        // while a version 2 file is left as is.
        switch(oldVersion)
        {
        case 1:
            db.execSQL(createFolderSql);
            break;
        }
    }


}
}
