/*
 * Opens Html108924 through the launcher's fifth entry, then drives its WebViewClient,
 * WebChromeClient and DownloadListener directly and reads the results through Robolectric shadows.
 * Links go to shouldOverrideUrlLoading: true means the screen handled the link itself, and the
 * intent it started is read back with getNextStartedActivity. checkActivities(true) makes
 * startActivity fail for intents that no installed activity resolves. That is how the no-app
 * toasts and the download's browser fallback are reached. Each test gets a fresh screen from the
 * Before method.
 */
package me.drarevia.girly.theme.wallpaper;

import static me.drarevia.girly.theme.wallpaper.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The HTML archive screen. */
@RunWith(RobolectricTestRunner.class)
public class HtmlArchiveTest {
	private static final String INDEX = "file:///android_asset/Html108924/index.html";
	private Html108924 archive;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void openFromTheLauncher() {
		// Position 4 of the launcher list is the archive; the screen is opened with the intent
		// that tapping it starts.
		archive = open(Html108924.class, tapLauncherEntry(4));
		webView = (WebView) archive.findViewById(R.id.webView1);
		client = shadowOf(webView).getWebViewClient();
	}

	private Intent tap(String url) {
		// The client must consume the link before the started intent is read; false would mean the
		// WebView loads the link itself.
		assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
		return shadowOf(archive).getNextStartedActivity();
	}

	@Test
	public void archiveOpensOnItsIndexPageOrTheNavigationPageItIsGiven() throws Exception {
		assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
		assertNotNull(app().getAssets().open("Html108924/index.html"));
		// A navigation page given as the extra is resolved against the archive's asset folder, so
		// "/index.html" gives the same address as opening with no extra.
		Intent intent = new Intent(app(), Html108924.class)
				.putExtra("me.drarevia.girly.theme.wallpaper.NAVIGATION_PAGE", "/index.html");
		WebView other = (WebView) open(Html108924.class, intent).findViewById(R.id.webView1);
		assertEquals(INDEX, shadowOf(other).getLastLoadedUrl());
	}

	@Test
	public void linksForOtherAppsStartTheirIntentWithTheLink() {
		String[][] links = {
				{"tel:555-0100", Intent.ACTION_DIAL}, {"sms:555-0100", Intent.ACTION_VIEW},
				{"smsto:555-0100", Intent.ACTION_SENDTO}, {"mailto:a@example.com", Intent.ACTION_VIEW},
				{"geo:48.85,2.35", Intent.ACTION_VIEW}, {"market://details?id=com.example", Intent.ACTION_VIEW},
				{"vnd.youtube:abc123", Intent.ACTION_VIEW}, {"andromo://Gallery104526", Intent.ACTION_VIEW}};
		for (String[] link : links) {
			Intent started = tap(link[0]);
			assertEquals(link[0], link[1], started.getAction());
			assertEquals(link[0], started.getData().toString());
		}
		// A tel link written with slashes is reduced to the plain "tel:555-0100" form before it is
		// dialled.
		assertEquals("tel:555-0100", tap("tel://555-0100").getData().toString());
	}

	@Test
	public void whereNoAppTakesTheLinkTheScreenSaysSo() {
		// From here on, an intent no installed activity matches makes startActivity throw, so each
		// link below ends in the screen's toast instead of an intent.
		shadowOf((Application) app()).checkActivities(true);
		String[][] links = {
				{"tel:555-0100", "No phone dialer is available"}, {"sms:555-0100", "No app found to open the link"},
				{"mailto:a@example.com", "No email app is set up"}, {"geo:1,2", "No app found to open the map location"},
				{"market://details?id=x", "No app found to open the store link"}, {"vnd.youtube:x", "No app found to open the link"},
				{"andromo://x", "Unable to open x"}};
		for (String[] link : links) {
			assertTrue(client.shouldOverrideUrlLoading(webView, link[0]));
			assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void webLinksLoadInPlaceAndAboutBlankReplaysTheLastLink() {
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.example.com/"));
		// about:blank is intercepted rather than loaded; the last link seen, here the web page
		// passed through just above, is loaded again in its place.
		assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
		assertEquals("https://www.example.com/", shadowOf(webView).getLastLoadedUrl());

		tap("mailto:a@example.com");
		assertEquals("mailto:a@example.com", tap("about:blank").getData().toString());
	}

	@Test
	public void failedPageOffersRetryAndCancel() {
		String page = "https://www.example.com/";
		client.onPageStarted(webView, page, null);
		// An error for a resource within the page shows no dialog; only an error for the page that
		// was started does.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://www.example.com/logo.png");
		assertNull(ShadowDialog.getLatestDialog());

		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", page);
		// On the page's own error the WebView is first pointed at about:blank. Retry loads the
		// failed address once idle() runs the pending work.
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void refreshShowsProgressWhileAPageLoadsAndReloadsTheCurrentPage() {
		MenuItem refresh = shadowOf(archive).getOptionsMenu().findItem(R.id.refresh);
		client.onPageStarted(webView, INDEX, null);
		// While a page loads, the refresh item shows a ProgressBar as its action view; when
		// loading finishes the view is removed and the icon returns.
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		client.onPageFinished(webView, INDEX);
		assertNull(refresh.getActionView());
		assertNotNull(refresh.getIcon());

		webView.loadUrl("about:blank");
		shadowOf(archive).clickMenuItem(R.id.refresh);
		assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backStepsThroughThePageHistoryBeforeLeaving() {
		shadowOf(webView).setCanGoBack(true);
		archive.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(archive.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		// With no history left, back does not call goBack again, so the count stays 1.
		archive.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void downloadGoesToAViewerOrElseOutToTheBrowser() {
		String file = "https://www.example.com/tips.pdf";
		// With any activity accepted, the download starts a view intent carrying both the file's
		// address and its MIME type.
		shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
		Intent viewer = shadowOf(archive).getNextStartedActivity();
		assertEquals(file, viewer.getData().toString());
		assertEquals("application/pdf", viewer.getType());

		shadowOf((Application) app()).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
		// Once only installed apps count, a view intent typed as PDF matches nothing. The second
		// intent carries the address alone, so the untyped https filter of the browser takes it.
		shadowOf(webView).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
		Intent browsed = shadowOf(archive).getNextStartedActivity();
		assertEquals(file, browsed.getData().toString());
		assertNull(browsed.getType());
	}

	@Test
	public void geolocationPromptsAreRefused() {
		final Boolean[] allowed = new Boolean[1];
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com",
				new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						allowed[0] = allow;
					}
				});
		assertEquals(Boolean.FALSE, allowed[0]);
	}
}
