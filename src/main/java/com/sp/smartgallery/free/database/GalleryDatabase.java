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

    private GalleryDatabaseHelper helper;

    public GalleryDatabase(Context context)
    {
        helper = new GalleryDatabaseHelper(context);
    }

    public void close()
    {
        helper.close();
    }

    /**
     * Arguments follow SQLiteDatabase.query: table, columns, selection, selectionArgs, groupBy,
     * having, orderBy. The caller closes the returned cursor.
     */
    public Cursor query2(String s, String as[], String s1, String as1[], String s2, String s3, String s4)
    {
        Cursor cursor;
        try
        {
            cursor = helper.getReadableDatabase().query(s, as, s1, as1, s2, s3, s4);
        }
        catch(SQLiteException sqliteexception)
        {
            cursor = null;
        }
        return cursor;
    }

    /**
     * flag selects DISTINCT, and s5 is the row limit.
     */
    public Cursor queryDistinct(boolean flag, String s, String as[], String s1, String as1[], String s2, String s3, String s4, String s5)
    {
        Cursor cursor;
        try
        {
            cursor = helper.getReadableDatabase().query(flag, s, as, s1, as1, s2, s3, s4, s5);
        }
        catch(SQLiteException sqliteexception)
        {
            cursor = null;
        }
        return cursor;
    }

    public long insertRow(String s, ContentValues contentvalues)
    {
        long l;
        try
        {
            l = helper.getWritableDatabase().insert(s, null, contentvalues);
        }
        catch(SQLiteException sqliteexception)
        {
            l = -1L;
        }
        return l;
    }

    public int updateRows(String s, ContentValues contentvalues, String s1, String as[])
    {
        int i;
        try
        {
            i = helper.getWritableDatabase().update(s, contentvalues, s1, as);
        }
        catch(SQLiteException sqliteexception)
        {
            i = -1;
        }
        return i;
    }

    public int deleteRows(String s, String s1, String as[])
    {
        int i;
        try
        {
            i = helper.getWritableDatabase().delete(s, s1, as);
        }
        catch(SQLiteException sqliteexception)
        {
            i = 0;
        }
        return i;
    }



private static class GalleryDatabaseHelper extends SQLiteOpenHelper
{

        private final String createFolderSql = "CREATE TABLE cloud_backup_folder (folder_id INTEGER PRIMARY KEY,media_type INTEGER, lock_folder INTEGER, backup_date INTEGER, cloud_folder_id TEXT);";
        /**
         * new_filename is UNIQUE, so inserting a second row with the same name fails and insertRow
         * returns -1.
         */
        private final String createImageSql = (new StringBuilder("CREATE TABLE ")).append("private_image").append(" (_id INTEGER PRIMARY KEY,new_filename TEXT UNIQUE,original_path TEXT, bucket_name TEXT, bucket_id INTEGER, title TEXT, date_taken INTEGER, mime_type TEXT);").toString();
        private final String createVideoSql = (new StringBuilder("CREATE TABLE ")).append("private_video").append(" (_id INTEGER PRIMARY KEY,new_filename TEXT UNIQUE,original_path TEXT, bucket_name TEXT, bucket_id INTEGER, title TEXT, date_taken INTEGER, mime_type TEXT, duration INTEGER);").toString();

    public GalleryDatabaseHelper(Context context)
    {
        // Raising the version makes onUpgrade run for databases created at the older version.
        super(context, "galleryx.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase sqlitedatabase)
    {
        sqlitedatabase.execSQL(createImageSql);
        sqlitedatabase.execSQL(createVideoSql);
        sqlitedatabase.execSQL(createFolderSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
    {
        // Only version 1 databases gain cloud_backup_folder; upgrades from other versions run no
        // statements.
        switch(i)
        {
        case 1:
            sqlitedatabase.execSQL(createFolderSql);
            break;
        }
    }


}
}
