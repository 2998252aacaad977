/*
 * Checks the launcher's routing and each screen's Up navigation. Launcher positions 0 to 4 must
 * start the section classes and position 5 a view intent. Every section and detail screen must, on
 * a home click, start a CLEAR_TOP intent for MainActivity and finish. Orphan overrides
 * getParentClassNamesArray with a name that resolves to no class, to check that home-as-up is then
 * left off.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher and the way back to it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private static final Class<?>[] SECTIONS = {Gallery104526.class, Gallery104527.class, Gallery104528.class,
			Gallery104529.class, Html108924.class};

	@Test
	public void eachEntryOpensItsSection() {
		for (int i = 0; i < SECTIONS.length; i++) {
			assertEquals(SECTIONS[i].getName(), tapLauncherEntry(i).getComponent().getClassName());
		}
		// Position 5 is the store link, which starts a view intent rather than one of this app's
		// screens.
		assertEquals(Intent.ACTION_VIEW, tapLauncherEntry(5).getAction());
	}

	@Test
	public void upOnEveryScreenLeadsBackToTheLauncher() {
		Class<?>[] screens = {Gallery104526.class, Gallery104527.class, Gallery104528.class, Gallery104529.class,
				Html108924.class, Gallery104526_Content.class, Gallery104527_Content.class,
				Gallery104528_Content.class, Gallery104529_Content.class};
		for (Class<?> screen : screens) {
			Activity activity = openAt(screen, 0);
			ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
			assertTrue(screen.getSimpleName(), bar.isShowing());
			assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
			// Clicking the home item stands in for pressing the Up arrow; the intent it starts is
			// read back from the shadow.
			shadowOf(activity).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			assertTrue(activity.isFinishing());
		}
	}

	/** A gallery whose parent is not in this build. */
	public static class Orphan extends Gallery104526 {
		@Override
		public String[] getParentClassNamesArray() {
			return new String[]{"me.drarevia.girly.theme.wallpaper.Missing", Orphan.class.getName()};
		}
	}

	@Test
	public void noUpWhereTheParentIsNotInTheBuild() {
		AppCompatActivity orphan = open(Orphan.class, null);
		assertFalse((orphan.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
	}
}
