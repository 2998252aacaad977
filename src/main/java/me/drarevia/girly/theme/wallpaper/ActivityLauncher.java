package me.drarevia.girly.theme.wallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that one screen opens from another.
 */
public final class ActivityLauncher {
	private ActivityLauncher() {
	}

	public static void start(Activity from, Intent intent) {
		from.startActivity(intent);
	}
}
