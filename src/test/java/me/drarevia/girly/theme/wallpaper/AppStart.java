package me.drarevia.girly.theme.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.drarevia.girly.theme.wallpaper.stubs.MediaProviderStub;

/**
 * The app's start: runs the manifest's launcher activity in Robolectric and prints what its screen
 * lists. With -Dtap=N it taps entry N and prints what that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaProviderStub.class, "media");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		System.out.println("[" + activity.getTitle() + "]");
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(i + ": " + list.getItemAtPosition(i));
		}
		assertEquals(6, list.getCount());

		String tap = System.getProperty("tap");
		if (tap != null && !tap.isEmpty()) {
			int position = Integer.parseInt(tap);
			list.performItemClick(list.getChildAt(position), position, position);
			Intent opened = shadowOf(activity).getNextStartedActivity();
			System.out.println("tapped " + list.getItemAtPosition(position) + " -> " + opened);
		}
	}
}
