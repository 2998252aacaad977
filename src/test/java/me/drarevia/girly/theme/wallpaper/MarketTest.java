/*
 * Checks where the store link sends the user under each FeatureFlags setting; intents are read
 * back from the launching activity's shadow. install makes only matching installed apps count, so
 * a store-scheme intent fails and the web fallback shows. runWithSublink runs Market135772 with
 * Market135772_sublink replaced, so each kind of sublink can be tried. The After method restores
 * the static flags, which outlive each test.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store link. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	private static final String ID = "me.drarevia.girly.theme.wallpaper";

	@After
	public void playBuild() {
		FeatureFlags.amazonBuild = false;
		FeatureFlags.customMarket = false;
		FeatureFlags.customMarketUrl = "";
	}

	/** Installs an app that views links of this scheme, and lets only installed apps take intents. */
	private static void install(String scheme) {
		shadowOf((Application) app()).checkActivities(true);
		ComponentName viewer = new ComponentName("com.example." + scheme, "com.example.Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** Runs the store link from a screen whose Market135772_sublink is the given one. */
	private static Intent runWithSublink(final String sublink) {
		final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Resources real = activity.getResources();
		@SuppressWarnings("deprecation")
		final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.Market135772_sublink ? sublink : real.getString(id);
			}
		};
		// The wrapper keeps the activity as its base, so startActivity still reaches the
		// activity's shadow; only getApplicationContext hands out the altered resources.
		new Market135772().runIntent(new ContextWrapper(activity) {
			@Override
			public Context getApplicationContext() {
				return new ContextWrapper(activity) {
					@Override
					public Resources getResources() {
						return resources;
					}
				};
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void storeEntryOpensTheStoreAppOrElseItsWebPage() {
		// With no activity check, every intent is accepted and the store-scheme link is used.
		// After install only http viewers exist, and the link falls back to the web address.
		assertEquals("market://details?id=" + ID, tapLauncherEntry(5).getData().toString());
		install("http");
		assertEquals("http://play.google.com/store/apps/details?id=" + ID, tapLauncherEntry(5).getData().toString());
	}

	@Test
	public void webFallbackFollowsTheKindOfSublink() {
		install("http");
		install("https");
		// The scheme follows the sublink: "developer?id=" and "collection/" go over http,
		// "dev?id=" over https.
		assertEquals("http://play.google.com/store/apps/developer?id=Dev", runWithSublink("developer?id=Dev").getData().toString());
		assertEquals("https://play.google.com/store/apps/dev?id=42", runWithSublink("dev?id=42").getData().toString());
		assertEquals("http://play.google.com/store/collection/x", runWithSublink("collection/x").getData().toString());
	}

	@Test
	public void amazonBuildOpensTheAmazonStoreByAppId() {
		FeatureFlags.amazonBuild = true;
		assertEquals("amzn://apps/" + ID, tapLauncherEntry(5).getData().toString());
		install("http");
		assertEquals("http://www.amazon.com/gp/mas/dl/" + ID, tapLauncherEntry(5).getData().toString());
		// Under amazonBuild a sublink starts no intent; only the unable-to-open toast appears.
		assertNull(runWithSublink("collection/x"));
		assertEquals(app().getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customMarketOpensItsOwnLinkAndNothingWithoutOne() {
		FeatureFlags.customMarket = true;
		// With customMarket on and customMarketUrl empty, nothing starts. Once a URL is set,
		// "details?id=" and the package id are appended to it.
		assertNull(tapLauncherEntry(5));
		FeatureFlags.customMarketUrl = "https://store.example.com/";
		assertEquals("https://store.example.com/details?id=" + ID, tapLauncherEntry(5).getData().toString());
	}
}
