package me.drarevia.girly.theme.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

/**
 * What the device offers for setting a wallpaper, beside WallpaperManager itself.
 */
public final class WallpaperSupport {
	private WallpaperSupport() {
	}

	/**
	 * The "set as" chooser needs a copy of the photo in shared storage, so it can be used only
	 * while that storage is mounted.
	 */
	public static boolean isChooserSupported() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True where the system's wallpaper picker is installed. */
	public static boolean hasFallbackHandler() {
		return new Intent(Intent.ACTION_SET_WALLPAPER)
				.resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
	}

	/** Opens the system's wallpaper picker. */
	public static void handleFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
