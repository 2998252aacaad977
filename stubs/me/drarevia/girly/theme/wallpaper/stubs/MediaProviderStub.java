package me.drarevia.girly.theme.wallpaper.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. It keeps
 * image rows of _id and _data in memory: query finds rows by "_data=?", insert adds one and
 * returns its Uri under the Uri it was given. The tests and the start register it.
 */
public class MediaProviderStub extends ContentProvider {
	/** _data of each row; the row's _id is its index plus one. */
	private final List<String> paths = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection
				: new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < paths.size(); i++) {
			if (selection == null || paths.get(i).equals(selectionArgs[0])) {
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					row[c] = MediaStore.MediaColumns._ID.equals(columns[c]) ? (Object) (i + 1) : paths.get(i);
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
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
