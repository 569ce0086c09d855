/*
 * Stores the SDK's data in one SQLite database with two tables, choosing the table by the uri's
 * last path segment alone. The segment "events" reaches the events table with the caller's
 * projection, selection and sort. Any other segment is a key into vals, which holds a single row
 * per key. update changes nothing and returns 0, and getType returns null.
 */
package app.valnoro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SDK's storage behind authority packageName + ".ValnoRoContentProvider" (database "yusdb"):
 * path "events" is the events table; every other path (see ProviderUris) holds one value.
 */
public final class ValnoRoContentProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Version 1 with an empty onUpgrade: raising the version would leave existing tables
        // unchanged.
        helper = new SQLiteOpenHelper(getContext(), "yusdb", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, created_time INTEGER, delay INTEGER, aeskey TEXT, aesiv TEXT)");
                // value has no declared type, so SQLite keeps each value with the type it was
                // written as.
                db.execSQL("CREATE TABLE vals (key TEXT PRIMARY KEY, value)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static boolean isEvents(Uri uri) {
        return "events".equals(uri.getLastPathSegment());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (isEvents(uri)) {
            return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Projection, selection and sort are ignored here; the primary key gives zero or one row.
        return db.rawQuery("SELECT value FROM vals WHERE key = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isEvents(uri)) {
            // db.insert returns -1 on failure, and that -1 is appended to the uri just the same.
            return ContentUris.withAppendedId(uri, db.insert("events", null, values));
        }
        // The single value SqliteDataStore put under the path's name.
        db.execSQL("INSERT OR REPLACE INTO vals (key, value) VALUES (?, ?)",
                new Object[]{uri.getLastPathSegment(), values.get(uri.getLastPathSegment())});
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (isEvents(uri)) {
            return db.delete("events", selection, selectionArgs);
        }
        return db.delete("vals", "key = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
