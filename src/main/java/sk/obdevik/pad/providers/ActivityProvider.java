/*
 * Content provider over one SQLite file, pad.db at version 1, whose only table is created through
 * ReportDao. query and insert ignore the Uri's path and always work on the REPORT table; they use
 * the Uri only for change notification. As a result, a cursor queried on CONTENT_URI is told to
 * refresh after an insert to that Uri. getType, delete and update change nothing.
 */
package sk.obdevik.pad.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import sk.obdevik.pad.dao.ReportDao;

/**
 * Stored reports, from the REPORT table of ReportDao. Queries are watched through CONTENT_URI, and
 * an insert notifies it.
 */
public class ActivityProvider extends ContentProvider {

    public static final String AUTHORITY = "sk.obdevik.pad.providers.ActivityProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/reports");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens pad.db on the first query or insert. Its onCreate runs only when the
        // file does not yet exist.
        helper = new SQLiteOpenHelper(getContext(), "pad.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                ReportDao.createTable(db, false);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The Uri plays no part in which rows come back. Selection, arguments and sort order pass
        // straight to SQLite, with no grouping.
        Cursor cursor = helper.getReadableDatabase().query(ReportDao.TABLENAME, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the caller's Uri lets a later notifyChange on that same Uri mark this cursor
        // for requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written. The returned Uri then
        // ends in -1.
        long id = helper.getWritableDatabase().insert(ReportDao.TABLENAME, null, values);
        // Observers of the Uri are notified whether or not the insert succeeded.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
