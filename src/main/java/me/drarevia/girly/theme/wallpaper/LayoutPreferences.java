package me.drarevia.girly.theme.wallpaper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The layout index the user last chose, kept in the app's default preferences; 0 until one is
 * chosen.
 */
public final class LayoutPreferences {
	static final String KEY_LAYOUT_INDEX = "layout_index";

	private LayoutPreferences() {
	}

	public static int getLayoutIndex(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_LAYOUT_INDEX, 0);
	}
}
