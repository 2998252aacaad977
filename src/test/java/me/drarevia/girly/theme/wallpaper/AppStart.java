/*
 * Drives the app as a user would, through Robolectric. It registers MediaProviderStub under the
 * "media" authority, starts the package's launch intent and checks that the launcher lists six
 * entries. Each number in the tap property is then tapped on the current screen, whether that
 * screen is a ListView or a RecyclerView of cells. The activity the tap started becomes the next
 * screen. show starts an activity from the intent's component class and prints its title plus the
 * list items, thumbnail count, visible photo title or loaded web address.
 */
package me.drarevia.girly.theme.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.drarevia.girly.theme.wallpaper.stubs.MediaProviderStub;

/**
 * The app's start: runs the manifest's launcher activity in Robolectric and prints what its screen
 * lists. -Dtap=N,M taps entry N of the launcher, then item M of the screen that opened, printing
 * each screen on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProviderStub.class, "media");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = show(intent);
		assertEquals(6, ((ListView) screen.findViewById(android.R.id.list)).getCount());

		String taps = System.getProperty("tap", "");
		// An unset or empty property gives no taps, because "".split(",") would give one empty
		// string and parseInt would throw.
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
			int position = Integer.parseInt(tap.trim());
			View list = screen.findViewById(android.R.id.list);
			if (list != null) {
				((ListView) list).performItemClick(null, position, position);
			} else {
				((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
			}
			intent = shadowOf(screen).getNextStartedActivity();
			System.out.println("tap " + position + " -> " + (intent == null ? null : intent.toUri(0)));
			// Stops at the first tap that starts nothing or starts an implicit intent, because
			// show needs a component class name to build the next activity.
			if (intent == null || intent.getComponent() == null) {
				return;
			}
			screen = show(intent);
		}
	}

	/** Starts the activity of the intent and prints its title and what it shows. */
	private static Activity show(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("[" + activity.getTitle() + "] " + type.getSimpleName());
		View list = activity.findViewById(android.R.id.list);
		View recycler = activity.findViewById(R.id.recycler);
		View pager = activity.findViewById(R.id.pager);
		View web = activity.findViewById(R.id.webView1);
		if (list != null) {
			for (int i = 0; i < ((ListView) list).getCount(); i++) {
				System.out.println("  " + i + ": " + ((ListView) list).getItemAtPosition(i));
			}
		} else if (recycler != null) {
			System.out.println("  " + ((RecyclerView) recycler).getAdapter().getItemCount() + " thumbnails");
		} else if (pager != null) {
			int page = ((ViewPager) pager).getCurrentItem();
			for (int i = 0; i < ((ViewPager) pager).getChildCount(); i++) {
				View child = ((ViewPager) pager).getChildAt(i);
				// Only the page whose left edge equals the pager's scroll offset is on screen. The
				// pager also keeps neighbouring pages as children.
				if (child.getLeft() == pager.getScrollX()) {
					System.out.println("  photo " + page + ": " + ((TextView) child.findViewById(R.id.title)).getText());
				}
			}
		} else if (web != null) {
			System.out.println("  " + shadowOf((WebView) web).getLastLoadedUrl());
		}
		return activity;
	}
}
