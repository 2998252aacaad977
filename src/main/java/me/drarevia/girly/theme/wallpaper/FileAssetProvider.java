/*
 * Serves files bundled in the app's assets through content URIs, using the URI path without its
 * leading slash as the asset name. openAssetFile and openTypedAssetFile hand back the asset's file
 * descriptor from AssetManager.openFd. query builds a one-row cursor with name, type and, when it
 * can be read, size. Every URI is reported as image/jpeg, and insert, delete and update change
 * nothing. onCreate must run first, since it sets the AssetManager the other reads use.
 */
package me.drarevia.girly.theme.wallpaper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; the open and query methods dereference it without a null check.
     */
    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    /**
     * Fills the URI into a string resource; both open methods throw it inside a
     * FileNotFoundException.
     */
    private static String buildOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing can be removed, so zero rows are always reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // For a path of "/photo.jpg", substring(1) drops the slash and gives the asset name
        // "photo.jpg".
        String file = uri.getPath().substring(1);
        if(file == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            // Any IOException from openFd, such as for a missing or compressed asset, is turned
            // into the FileNotFoundException the provider contract expects.
            return assetManager.openFd(file);
        } catch(IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The MIME filter and options are ignored; the asset is found the same way as in
        // openAssetFile.
        String file = uri.getPath().substring(1);
        if(file == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            return assetManager.openFd(file);
        } catch(IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String file = uri.getPath().substring(1);
        // Stays 0 when the asset cannot be opened, and the SIZE column is then left out.
        long length = 0;
        if(file != null) {
            try {
                // The descriptor is opened only to read its length and is closed at once, with
                // failures ignored.
                AssetFileDescriptor fd = assetManager.openFd(file);
                if(fd != null) {
                    length = fd.getLength();
                    try {
                        fd.close();
                    } catch(IOException ignored) {
                    }
                }
            } catch(IOException ignored) {
            }
        }
        String[] columns;
        // A 48000-byte asset yields columns DISPLAY_NAME, SIZE, MIME_TYPE, DATA with the row
        // {name, 48000, "image/jpeg", name}. A missing asset gives the three-column row without a
        // size.
        if(length == 0) {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        if(length == 0) {
            // The last path segment serves as both the display name and the DATA value.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Assets cannot be modified, so zero rows are reported.
        return 0;
    }
}
