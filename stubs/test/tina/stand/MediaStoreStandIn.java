// Stand-in for the system MediaStore provider (authority "media"): images inserted, written, queried newest first (or the one an item URI names) and read back with their MIME type.
package tina.stand;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {
  /** The rows inserted so far, oldest first; each holds the inserted values plus _id, DATE_ADDED, MIME_TYPE and its file. */
  public final List<ContentValues> rows = new ArrayList<>();

  /** Registers the provider for this test's application and returns it. */
  public static MediaStoreStandIn install() {
    return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
  }

  @Override public boolean onCreate() { return true; }

  @Override public synchronized Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    long id = rows.size() + 1;
    row.put(MediaStore.Images.Media._ID, id);
    if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
    if (!row.containsKey(MediaStore.Images.Media.MIME_TYPE)) row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); // the images collection's default
    row.put("_file", new File(getContext().getCacheDir(), "mediastore_" + id).getPath());
    rows.add(row);
    return ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), id);
  }

  /** The file behind a row, holding what was written to it. */
  public File file(ContentValues row) { return new File(row.getAsString("_file")); }

  @Override public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // A null projection gives only _ID and DATE_ADDED here, while a real provider returns every
    // column.
    String[] columns = projection != null ? projection : new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
    String id = uri.getLastPathSegment();
    List<ContentValues> ordered = new ArrayList<>();
    // selection and selectionArgs are ignored, so every row matches unless the URI ends in a
    // numeric id.
    for (ContentValues row : rows) if (!id.matches("\\d+") || id.equals(row.getAsString(MediaStore.Images.Media._ID))) ordered.add(row);
    ordered.sort((a, b) -> Long.compare(a.getAsLong(MediaStore.Images.Media.DATE_ADDED), b.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
    // Rows are always ordered by DATE_ADDED, and sortOrder only decides the direction.
    if (sortOrder != null && sortOrder.toUpperCase().endsWith("DESC")) java.util.Collections.reverse(ordered);
    MatrixCursor cursor = new MatrixCursor(columns);
    for (ContentValues row : ordered) {
      Object[] values = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
      cursor.addRow(values);
    }
    return cursor;
  }

  @Override public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    long id = ContentUris.parseId(uri);
    if (id < 1 || id > rows.size()) throw new FileNotFoundException(uri.toString());
    File file = file(rows.get((int) id - 1));
    try {
      file.createNewFile();
    } catch (IOException e) {
      throw new FileNotFoundException(e.getMessage());
    }
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
  }

  @Override public synchronized String getType(Uri uri) {
    for (ContentValues row : rows) if (uri.getLastPathSegment().equals(row.getAsString(MediaStore.Images.Media._ID))) return row.getAsString(MediaStore.Images.Media.MIME_TYPE);
    return null;
  }

  /**
   * Unlike the real MediaStore, update changes nothing and returns 0, as delete does below.
   */
  @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }

  @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
}
