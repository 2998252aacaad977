package me.drarevia.girly.theme.wallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import me.drarevia.girly.theme.wallpaper.ads.AdConfig;

/**
 * Stand-in for the ad service, which is not part of this build: it loads no ad and leaves the
 * screen's ad container empty and out of the layout.
 */
public final class AdLoader {
	private AdLoader() {
	}

	public static void load(Activity activity, LinearLayout container) {
		load(activity, container, AdConfig.CONTENT);
	}

	public static void load(Activity activity, LinearLayout container, int placement) {
		if (container != null) {
			container.removeAllViews();
			container.setVisibility(View.GONE);
		}
	}
}
