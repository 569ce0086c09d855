// Stand-in for the device's calendar provider (authority com.android.calendar): tables Calendars, Events and Reminders over SQLite, with the device's one local calendar.
package tina.stand;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;

public class CalendarProvider extends ContentProvider {
  private SQLiteDatabase db;

  /** Registers the provider under com.android.calendar in the running Robolectric host. */
  public static CalendarProvider install() {
    return Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
  }

  @Override public boolean onCreate() {
    db = new SQLiteOpenHelper(getContext(), null, null, 1) {
      @Override public void onCreate(SQLiteDatabase d) {
        d.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT,"
            + " account_name TEXT, account_type TEXT, calendar_access_level INTEGER)");
        d.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
            + " description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, eventLocation TEXT, allDay INTEGER DEFAULT 0,"
            + " rrule TEXT, eventTimezone TEXT)");
        d.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)");
        ContentValues local = new ContentValues();
        local.put("calendar_displayName", "本地日历");
        local.put("account_name", "local");
        local.put("account_type", CalendarContract.ACCOUNT_TYPE_LOCAL);
        local.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        d.insert("Calendars", null, local);
      }

      @Override public void onUpgrade(SQLiteDatabase d, int from, int to) {}
    }.getWritableDatabase();
    return true;
  }

  private static String table(Uri uri) {
    // Only these three tables are served here; URIs that the real calendar provider also answers,
    // such as instances or attendees, throw IllegalArgumentException.
    switch (uri.getPathSegments().get(0)) {
      case "calendars": return "Calendars";
      case "events": return "Events";
      case "reminders": return "Reminders";
      default: throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  /** The selection narrowed to the row id the URI ends with, if any. */
  private static String where(Uri uri, String selection) {
    if (uri.getPathSegments().size() < 2) return selection;
    return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
  }

  private static String[] args(Uri uri, String[] selectionArgs) {
    if (uri.getPathSegments().size() < 2) return selectionArgs;
    List<String> all = new ArrayList<>();
    all.add(uri.getPathSegments().get(1));
    if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
    return all.toArray(new String[0]);
  }

  @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
  }

  /**
   * Stores any values unchecked, unlike the real provider, which throws IllegalArgumentException
   * for an event without calendar_id, dtstart or eventTimezone, or without both dtend and
   * duration.
   */
  @Override public Uri insert(Uri uri, ContentValues values) {
    long id = db.insert(table(uri), null, values);
    return id < 0 ? null : ContentUris.withAppendedId(uri, id);
  }

  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
  }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
    String table = table(uri);
    if (table.equals("Events")) {
      // An event's reminders go with it.
      db.delete("Reminders", "event_id IN (SELECT _id FROM Events WHERE " + (where(uri, selection) == null ? "1" : where(uri, selection)) + ")",
          args(uri, selectionArgs));
    }
    return db.delete(table, where(uri, selection), args(uri, selectionArgs));
  }

  /**
   * Always null in this stub, whereas the real provider returns the MIME type of each table's
   * rows.
   */
  @Override public String getType(Uri uri) {
    return null;
  }
}
