/*
 * Checks Share from all eight photo screens and the content provider that its Uri points to. For
 * each screen, share opens the screen, triggers Share and returns the chooser. The test then
 * unwraps the SEND intent and follows its stream Uri back through the resolver: two ways of
 * opening it must yield the asset's exact bytes, and a query must describe it. A second test shows
 * that an unknown path fails to open but still gets a row with a name and no size.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

/** Share, from the grids' long-press menus and the detail screens' options menus, and the provider it goes through. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Everything after this prefix is the asset path itself, so a shared Uri is this string plus
	 * photoPath.
	 */
	private static final String PROVIDER = "content://me.drarevia.girly.theme.wallpaper.provider.FileAssetProvider/";

	@Test
	public void shareSendsThePhotoThatTheProviderOpensAndDescribes() throws Exception {
		ContentResolver resolver = app().getContentResolver();
		for (int i = 0; i < PHOTO_SCREENS.length; i++) {
			Class<?> screen = PHOTO_SCREENS[i];
			// i % 3 cycles through positions 0, 1 and 2, so i = 4, the first detail screen, shares
			// the photo at position 1.
			String path = photoPath(screen, i % 3);
			Intent chooser = share(screen, i % 3);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("image/jpeg", send.getType());
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(screen.getSimpleName(), PROVIDER + path, stream.toString());

			byte[] photo = asset(path);
			assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(stream, "r").createInputStream()));
			assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));
			Cursor row = resolver.query(stream, null, null, null, null);
			// The result of moveToFirst is not checked, so an empty cursor would fail in the
			// getString call below.
			row.moveToFirst();
			// The display name is the last Uri segment, which is the asset's file name.
			assertEquals(stream.getLastPathSegment(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
		}
	}

	@Test
	public void aMissingAssetIsNotFoundAndHasNoSize() {
		ContentResolver resolver = app().getContentResolver();
		// The folder is a real gallery, but no asset in it has this name.
		Uri missing = Uri.parse(PROVIDER + "Gallery104526/none.jpg");
		// The expected message is the resource string formatted with the Uri, so the provider has
		// to format it the same way.
		String message = app().getString(R.string.unable_to_open_file, missing);
		try {
			resolver.openAssetFileDescriptor(missing, "r");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
		try {
			resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
			fail();
		} catch (FileNotFoundException e) {
			assertEquals(message, e.getMessage());
		}
		Cursor row = resolver.query(missing, null, null, null, null);
		row.moveToFirst();
		assertEquals("none.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		// Index -1 means the SIZE column is absent altogether, rather than present with a value of
		// 0.
		assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
	}
}
