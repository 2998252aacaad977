/*
 * Checks Set as wallpaper on all eight photo screens, with native graphics so that decoded bitmaps
 * have real pixels. setUp registers MediaProviderStub under the "media" authority so the app's
 * media insert and the test's query reach an in-memory table. The tests cover these paths: the
 * storage permission granted after a request, a denied request, the rationale dialog, and the two
 * fallbacks used when no activity takes the chooser. State carries over between loop iterations
 * within a test: the application's permissions, the provider's rows and the copies in the pictures
 * folder. Expected file names and media ids depend on that state.
 */
package me.drarevia.girly.theme.wallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import me.drarevia.girly.theme.wallpaper.stubs.MediaProviderStub;

/** Set as wallpaper, from the grids' long-press menus and the detail screens' options menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	private Application app;

	@Before
	public void setUp() {
		app = (Application) app();
		// A new stub is registered before each test, so its row ids start again at 1.
		Robolectric.setupContentProvider(MediaProviderStub.class, "media");
	}

	@Test
	public void grantedStorageCopiesThePhotoAndOffersItsMediaUriToSetAs() throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Girly Theme Wallpaper");
		for (int i = 0; i < PHOTO_SCREENS.length; i++) {
			Class<?> screen = PHOTO_SCREENS[i];
			// Denied again on every iteration because the previous iteration granted it.
			shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
			Activity activity = setAsWallpaper(screen, i % 3);
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
			// Robolectric records a permission request as a started activity with this action; the
			// assertNull then shows that nothing else started before the grant.
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
			assertNull(shadowOf(activity).getNextStartedActivity());

			shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
			// Delivers the user's answer directly, using the request code the activity asked with.
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[]{PackageManager.PERMISSION_GRANTED});
			// Copies accumulate in the folder, so this test expects "wallpaper.jpg" for i = 0 and
			// then a suffix equal to i, for example "wallpaper3.jpg" for i = 3.
			File copy = new File(folder, "wallpaper" + (i == 0 ? "" : String.valueOf(i)) + ".jpg");
			assertArrayEquals(screen.getSimpleName(), asset(photoPath(screen, i % 3)), read(new FileInputStream(copy)));

			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			// Each iteration inserts one row into the stub, so the id is i + 1: /1 for i = 0 and
			// /8 for i = 7.
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + (i + 1), attach.getData().toString());
			// The stub ignores the Uri and filters only on _data, so a count of 1 shows that
			// exactly one row holds this copy's path.
			Cursor row = app.getContentResolver().query(attach.getData(), null, "_data=?",
					new String[]{copy.getAbsolutePath()}, null);
			assertEquals(1, row.getCount());
		}
	}

	@Test
	public void deniedStorageSetsNothing() {
		for (Class<?> screen : PHOTO_SCREENS) {
			shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
			Activity activity = setAsWallpaper(screen, 0);
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
					new int[]{PackageManager.PERMISSION_DENIED});
			// An empty results array, as for an interrupted request, must also start nothing.
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
			assertNull(screen.getSimpleName(), shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void rationaleAsksForStorageOnlyWhenAccepted() {
		// Set once and kept for every screen in the loop.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		for (Class<?> screen : PHOTO_SCREENS) {
			shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
			Activity activity = setAsWallpaper(screen, 0);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.file_save_permission_request),
					((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			// After the negative button, the same dialog's positive button is clicked below to
			// show that only acceptance leads to a request.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertNull(screen.getSimpleName(), shadowOf(activity).getLastRequestedPermission());

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
					shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		}
	}

	@Test
	public void whereNothingTakesTheChooserThePhotoBecomesTheWallpaperWithTheSuccessToast() throws Exception {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// With activity checking on, startActivity throws when nothing resolves the intent, which
		// is what drives the app onto its fallback path.
		shadowOf(app).checkActivities(true);
		for (int i = 0; i < PHOTO_SCREENS.length; i++) {
			Class<?> screen = PHOTO_SCREENS[i];
			Activity activity = setAsWallpaper(screen, i % 3);
			// Reading pixel (1, 1) compares real image content, which depends on the native
			// graphics mode.
			int expected = BitmapFactory.decodeStream(app.getAssets().open(photoPath(screen, i % 3))).getPixel(1, 1);
			assertEquals(screen.getSimpleName(), expected,
					shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));

			// The toast count keeps growing across iterations, so a baseline is taken first.
			int toasts = ShadowToast.shownToastCount();
			activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			idle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
			// A later change made elsewhere gives no toast.
			activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
			idle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
	}

	@Test
	public void whereNothingTakesTheChooserTheInstalledWallpaperPickerOpens() {
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		shadowOf(app).checkActivities(true);
		ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
		// Implicit starts resolve only filters with the DEFAULT category, so the picker's filter
		// needs it to be found.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
		for (Class<?> screen : PHOTO_SCREENS) {
			Activity activity = setAsWallpaper(screen, 0);
			assertEquals(screen.getSimpleName(), Intent.ACTION_SET_WALLPAPER,
					shadowOf(activity).getNextStartedActivity().getAction());
		}
	}
}
