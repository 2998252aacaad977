package me.drarevia.girly.theme.wallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Opens the store link from the Market135772_sublink string. The store is chosen by build flags.
 */
public class Market135772 {
	public void runIntent (Context context) {
		Context applicationContext = context.getApplicationContext();
		Resources r = applicationContext.getResources();

		String sublink = r.getString(R.string.Market135772_sublink);
		if (FeatureFlags.isAmazonBuild()) {
			// Amazon build, so open the link in the Amazon store
			String appId = FeatureFlags.extractPackageName(sublink);
			// An empty package name means the sublink held no app ID, so only a toast is shown.
			if (appId.length() > 0) {
				// It's a valid application Id, so parse the Uris and launch
				String uriMarket = "amzn://apps/" + appId;
				String uriBrowser = "http://www.amazon.com/gp/mas/dl/" + appId;
				FeatureFlags.openUriWithFallback(context, uriMarket, uriBrowser);
			} else {
				// No app ID found, so report the error
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (FeatureFlags.useCustomMarket()) {
			// Build the custom market URL from the sublink
			String uri = FeatureFlags.getCustomMarketUrl(context, sublink);
			// A null or empty custom URL opens nothing and shows no message.
			if ((uri != null) && !uri.equals("")) {
				// Open the custom market URL
				FeatureFlags.openUriWithFallback(context, uri, uri);
			}
		} else {
			// Configure the market URI
			String marketUri = "market://" + sublink;
			String failoverUri;
			// The web fallback depends on the sublink prefix. details? and developer? go under the
			// apps path over http, dev? goes under it over https, and anything else goes under the
			// store root.
			if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
				failoverUri = "http://play.google.com/store/apps/" + sublink;
			} else if (sublink.startsWith("dev?")) {
				failoverUri = "https://play.google.com/store/apps/" + sublink;
			} else {
				failoverUri = "http://play.google.com/store/" + sublink;
			}

			// Try the market URI first, with the web page as the failover
			FeatureFlags.openUriWithFallback(context, marketUri, failoverUri);
		}
	}
}
