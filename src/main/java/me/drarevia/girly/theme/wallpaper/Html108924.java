package me.drarevia.girly.theme.wallpaper;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import me.drarevia.girly.theme.wallpaper.ads.AdConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows the bundled HTML archive in a WebView. Links with phone, SMS, email, map, store or video
 * schemes are handed to other apps instead of being loaded.
 */
public class Html108924 extends AndromoActivity {
	private static final int LOCATION_PERMISSION_REQUEST = 1;
	private static final String[] locationPermissions = { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" };
	private static final ParentChecker parentChecker = new ParentChecker ();
	int layoutIndex = -1;

	WebView webView;
	MenuItem refreshItem;
	private boolean isResumed;
	private String currentUrl;
	private int lastErrorCode = -1;
	private boolean handleCustomSchemes = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Calls a no-argument WebView method by name through reflection, so a missing method leaves
	 * the activity running. Any lookup or invocation failure is swallowed. Does nothing while
	 * webView is null.
	 */
	private void invokeWebViewMethod (String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignore
			} catch (IllegalAccessException e) {
				// Ignore
			} catch (InvocationTargetException e) {
				// Ignore
			}
		}
	}

	/**
	 * Has no effect until onCreateOptionsMenu stores refreshItem. That method calls this again if
	 * a page is already loading.
	 */
	protected final void showRefreshProgress () {
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override protected String getActivityTitleForAnalytics () { return getString(R.string.Html108924_activity_title); }
	@Override protected String getActivityTypeForAnalytics () { return "HTML Archive"; }
	@Override protected boolean getHandleCustomWindowColor () { return false; }
	@Override public String[] getParentClassNamesArray () { return getResources().getStringArray(R.array.activity_000_classes); }
	@Override protected boolean isDetailActivity () { return false; }
	@Override protected boolean isParentReachable () { return parentChecker.isReachable(this, "material"); }
	@Override protected boolean isToolbarEnabled () { return true; }
	@Override public void onBackPressed () { super.onBackPressed(); }

	@Override public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// layoutIndex starts at -1, so the lookup runs only once per instance.
		if (layoutIndex == -1) {
			// Look up the layout index once
			layoutIndex = LayoutPreferences.getLayoutIndex(this);
		}

		{
			// Set the toolbar title
			setToolbarTitle(R.string.Html108924_activity_title);
		}

		// The sync manager must exist before onResume, onPause and onPageFinished call
		// getInstance() on it.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ArchiveChromeClient());
		// The chrome client checks the same flag before answering geolocation prompts.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ArchiveWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are kept in the app's private data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed content mode and third-party cookie control only exist from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All zoom settings follow zoomEnabled together. On-screen zoom buttons stay hidden while
		// pinch zoom still works.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener () {
			@Override public void onDownloadStart (String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				// Hand the download to an app that can view this type of file
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The download is offered to a viewer for its MIME type. If no activity accepts
				// it, the URL is opened externally.
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app can view this file, so open the URL externally instead
					FeatureFlags.openExternalUrl(webView.getContext(), url);
				}
			}
		});

		// Find the initial URL to show
		String initUrl = "";
		Intent sourceIntent = getIntent();
		if (sourceIntent != null) {
			// Try getting a navigation page
			initUrl = sourceIntent.getStringExtra(Html108924.class.getPackage().getName() + ".NAVIGATION_PAGE");
		}
		if ((initUrl == null) || initUrl.equals("")) {
			// If there is no specific navigation page, then just use the index page from the archive instead
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html108924_webview_content));
			}
		} else {
			// Prefix the navigation page with the archive's asset path
			initUrl = "file:///android_asset/Html108924" + initUrl;

			// Load the requested navigation page
			webView.loadUrl(initUrl);
		}

        // Initialize the ads
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override public boolean onCreateOptionsMenu (Menu menu) {
		// Add the default option. Using a parent variable here so we have access to the menu item later.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		refreshItem = menu.findItem(R.id.refresh);

		// Show the refresh progress again if a page is still loading
		if (pageLoading) {
			showRefreshProgress();
		}

		// ... and there's always a call to the base implementation
		return super.onCreateOptionsMenu(menu);
	}

	@Override public void onDelayedAdLoad () {
		super.onDelayedAdLoad();

		// Initialize the ads
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override protected void onDestroy () {
		webView.destroy();
		super.onDestroy();
	}

	@Override public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back steps through WebView history before it leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// currentUrl is never about:blank, so refreshing after an error reloads the real
				// page rather than the blank one.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		default:
			// For any other menu item, just do the default
			return super.onOptionsItemSelected(item);
		}
	}

	@Override protected void onPause () {
		// Let the superclass handle the event first
        super.onPause();

		invokeWebViewMethod("onPause");	// Should pause JavaScript callbacks, animation, etc.
		// Cookie sync stops while paused and restarts in onResume. isResumed controls whether the
		// error dialog may appear.
		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
			// Only handles a result while a geolocation prompt is pending. Every other result goes
			// to the superclass.
			if (requestCode == LOCATION_PERMISSION_REQUEST && pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean locationAllowed = false;

				// An empty result array, as from a cancelled request, counts as denied. Otherwise
				// every permission must be granted.
				if (grantResults.length > 0) {
					// Check if any permission has been denied
					locationAllowed = true;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationAllowed = false;
							break;
						}
					}
				}

				// The last argument tells the WebView not to retain the decision for later
				// prompts.
				pendingGeoCallback.invoke(pendingGeoOrigin, locationAllowed, false);
				// Clearing both fields lets a later result with the same code fall through to the
				// superclass.
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
	}

	@Override protected void onResume () {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override public void onSaveInstanceState (Bundle out) {
		super.onSaveInstanceState(out);
		// Stores WebView history for restoreState in onCreate.
		webView.saveState(out);
	}

	@Override protected void onStart () {
		super.onStart();
	}

	@Override protected void onStop () {
		super.onStop();
	}

	@Override protected void setContentView () {
		setContentView(R.layout.webview_main);
	}

	private final class ArchiveChromeClient extends WebChromeClient {
		@Override public void onExceededDatabaseQuota (final String url, final String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
			// Any overrun is granted twice the estimated size. For example, a 5 MB estimate gives
			// a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Only grants immediately when both fine and coarse location are already held.
			if (geolocationEnabled) {
				// Now check for location permission
				boolean fineLocationAllowed = ContextCompat.checkSelfPermission(Html108924.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED;
				boolean coarseLocationAllowed = ContextCompat.checkSelfPermission(Html108924.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED;

				if (fineLocationAllowed && coarseLocationAllowed) {
					// It's allowed, just reply to the callback now
					callback.invoke(origin, true, false);
				} else if (ActivityCompat.shouldShowRequestPermissionRationale(Html108924.this, locationPermissions[0])
						|| ActivityCompat.shouldShowRequestPermissionRationale(Html108924.this, locationPermissions[1])) {

					// Temporarily save the callback so we can see it in onRequestPermissionResult later
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					OnClickListener listener = new OnClickListener () {
						@Override public void onClick (DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Html108924.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
								break;
							}
						}
					};

					OnCancelListener cancelListener = new OnCancelListener () {
						@Override public void onCancel (DialogInterface dialog) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(Html108924.this)
						.setMessage(getString(R.string.location_permission_request))
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener);
					builder.setOnCancelListener(cancelListener);

					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// Temporarily save the callback so we can see it in onRequestPermissionResult later
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// Request the location permissions
					ActivityCompat.requestPermissions(Html108924.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
				}
			} else {
				// Geolocation access isn't needed, so just refuse the request
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class ArchiveWebViewClient extends WebViewClient {
		String lastLoadedUrl = "";

		/**
		 * Only a failure of the page being loaded reaches the dialog. Errors for any other URL,
		 * such as subresources, are ignored.
		 */
		private void showErrorDialog (final WebView view, String failingUrl) {
			// Check which URL failed
			if ((currentUrl != null) && currentUrl.equals(failingUrl)) {
				// Replace the failed page with 'about:blank'
				view.loadUrl("about:blank");

				// The dialog is shown only while the activity is in the foreground and not
				// finishing, so it is never attached to a window that is going away.
				if (isResumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Html108924.this);
					builder.setTitle("No Internet connection");	// TODO: Localize
					builder.setMessage("Please check your connection and try again.");	// TODO: Localize
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener () { public void onClick (DialogInterface dialog, int id) {
						// Retry reloads currentUrl, which never holds the blank placeholder.
						if (currentUrl != null) {
							view.loadUrl(currentUrl);
						}
					}});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener () { public void onClick (DialogInterface dialog, int id) {
						dialog.dismiss();
					}});
					builder.create().show();
				}
			}
		}

		/**
		 * Records the URI first so a following about:blank can replay it. Returns false with a
		 * toast if starting the activity throws.
		 */
		private boolean launchUriIntent (Uri uri, String protocol) {
			lastLoadedUrl = uri.toString();
			try {
				Intent intent = FeatureFlags.createSmsIntent(uri, protocol);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		private boolean handleUrlOverride (WebView view, Uri uri) {
			// Parse the uri and start the appropriate intent
			String protocol = uri.getScheme();
			String uriString = uri.toString();

			// App links are always consumed, even when opening fails.
			if (UriUtils.isAppLink(uri)) {
				// Let the app open its own link
				if (!FeatureFlags.openAppLink(Html108924.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
				}

				// Mark this as a load
				lastLoadedUrl = uri.toString();

				// Block the original load
				return true;
			} else if ("tel".equals(protocol)) {
				// Make a phone call
				startIntentWithFallback(Intent.ACTION_DIAL, UriRewriter.rewrite(UriUtils.getPhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!handleCustomSchemes && ("sms".equals(protocol) || "smsto".equals(protocol))) {
				// Send an SMS
				launchUriIntent(UriRewriter.rewrite(uri, 5432), protocol);
				return true;
			} else if ("mailto".equals(protocol)) {
				// Send an email
				startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(protocol)) {
				// Open the Maps app at the specified location
				startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(protocol)) {
				// Open the Google Play Store at the specified location
				startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(protocol)) {
				// Open the YouTube link
				startIntentWithFallback(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (handleCustomSchemes) {
				Uri messageUri = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						// Native http or https used, so just allow the default action. Leave lastLoadedUrl the same so we can check for an http failure
						lastLoadedUrl = uriString;

						// Just let the WebView handle it
						return false;
					}

					// If we get here, then it's an unknown url that may be for a different application.
					messageUri = UriRewriter.toExternalUri(uri);
					uriString = messageUri.toString();
					try {
						// Open the URL outside the app
						FeatureFlags.openExternalUrl(view.getContext(), uriString);
					} catch (ActivityNotFoundException e) {
						// No apps to handle this, so show a generic message
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					// Mark this as a load
					lastLoadedUrl = uriString;

					// Block the original load
					return true;
				} catch (Exception e) {
					// Ignore errors
				}

				// If we get here, then something went wrong. Show the user a message that the link can't be opened
				if (UriUtils.isWebUri(uri)) {
					// A web link that couldn't be handled
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.trimForDisplay(UriUtils.getDisplayName(uri))), Toast.LENGTH_SHORT).show();
				} else if (messageUri != null) {
					// It was a recognized scheme, but failed for a different reason
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayName(messageUri)), Toast.LENGTH_SHORT).show();
					lastLoadedUrl = uriString;
					return true;
				} else {
					// It wasn't a recognized scheme
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
				}

				// Block the original load
				lastLoadedUrl = uriString;
				return true;
			} else if ("file:///android_asset/webkit/".equals(uriString)) {
				// Allow the original load, but then block about:blank that follows
				return false;
			} else if ("about:blank".equalsIgnoreCase(uriString)) {
				// This is about:blank that follows the file:///android_asset/webkit, so block it
				boolean restartOriginalLoad = false;
				Uri messageUri = Uri.parse(lastLoadedUrl);
				if (messageUri != null) {
					String uriProtocol = messageUri.getScheme();
					if ("andromo".equals(uriProtocol)
							|| "tel".equals(uriProtocol)
							|| "mailto".equals(uriProtocol)
							|| "geo".equals(uriProtocol)
							|| "market".equals(uriProtocol)
							|| "vnd.youtube".equals(uriProtocol)
							|| "sms".equals(uriProtocol)
							|| "smsto".equals(uriProtocol)) {
						restartOriginalLoad = true;
					}
				}

				if (restartOriginalLoad) {
					// Restart with the original load message
					handleUrlOverride(view, messageUri);
					return true;
				} else {
					// Reload the previous attempt
					view.loadUrl(lastLoadedUrl);
					return true;
				}
			} else {
				// Mark this as a load
				lastLoadedUrl = uriString;

				// Pass the request to the WebView for handling
				return false;
			}
		}

		/**
		 * lastLoadedUrl is set before the attempt so about:blank can replay it. On failure it
		 * returns false and shows a toast only for a nonzero message id.
		 */
		private boolean startIntentWithFallback (String intent, Uri uri, int errorMessageId) {
			lastLoadedUrl = uri.toString();
			try {
				Intent i = new Intent(intent, uri);
				startActivity(i);
				return true;
			} catch (Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override public void onLoadResource (WebView view, String url) {
		}

		@Override public void onPageFinished (WebView view, String url) {
			// Mark the page load as finished
			pageLoading = false;
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}

			// Add a sync for this change
			CookieSyncManager.getInstance().sync();

			// If we just loaded about:blank, then clear the history so it remains cleared while we get ready to try again
			if (url.equals("about:blank")) {
				// With history cleared, canGoBack is false, so Back leaves the activity instead of
				// returning to the failed page.
				view.clearHistory();
			}
		}

		@Override public void onPageStarted (WebView view, String url, Bitmap favicon) {
			// Keep a reference to the last URL requested so we don't have false failures
			if (!url.equals("about:blank")) {
				// Skipping about:blank keeps refresh and the error filter pointed at the real
				// page.
				currentUrl = url;
			}

			// Display progress wheel
			pageLoading = true;
			showRefreshProgress();
		}

		/**
		 * Both error overloads go through showErrorDialog, which filters by currentUrl.
		 */
		@Override public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			// Show an error for the failed URL
			showErrorDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			// Show an error for the failed URL
			error.getErrorCode();
			showErrorDialog(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Newer WebViews call this overload and older ones call the String one. Both end in
		 * handleUrlOverride.
		 */
		@TargetApi(Build.VERSION_CODES.N) @Override public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
			// Same handling as the String variant
			return handleUrlOverride(view, request.getUrl());
		}

		@Override public boolean shouldOverrideUrlLoading (WebView view, String url) {
			// Ignore null URLs
			if ((url == null) || url.equals("")) {
				// Add this attempt to lastLoadedUrl so we can track it while processing about:blank
				lastLoadedUrl = url;

				// Some kind of HTML tag pointed to a null URL, so just ignore it
				return true;
			}

			// Handle the parsed URL
return handleUrlOverride(view, Uri.parse(url));
		}
	}
}
