package me.drarevia.girly.theme.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The build's settings, and the helpers that open links outside the app as those settings say.
 */
public final class FeatureFlags {
	/** This build is for the Play store: neither the Amazon store nor a custom market. */
	static boolean amazonBuild = false;
	static boolean customMarket = false;
	/** Base of the custom market's links; the sublink is appended to it. */
	static String customMarketUrl = "";
	static boolean wallpaperDisabled = false;

	private FeatureFlags() {
	}

	public static boolean isWallpaperDisabled() {
		return wallpaperDisabled;
	}

	public static boolean isAmazonBuild() {
		return amazonBuild;
	}

	public static boolean useCustomMarket() {
		return customMarket;
	}

	/** The app id that a store sublink such as "details?id=com.example" names, or "". */
	public static String extractPackageName(String sublink) {
		String id = Uri.parse("market://" + sublink).getQueryParameter("id");
		return id == null ? "" : id;
	}

	public static String getCustomMarketUrl(Context context, String sublink) {
		return customMarketUrl.length() == 0 ? "" : customMarketUrl + sublink;
	}

	/** Views uri, or fallbackUri where no app takes uri. */
	public static void openUriWithFallback(Context context, String uri, String fallbackUri) {
		try {
			openExternalUrl(context, uri);
		} catch (ActivityNotFoundException e) {
			openExternalUrl(context, fallbackUri);
		}
	}

	/** Views url in another app; throws ActivityNotFoundException where none takes it. */
	public static void openExternalUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** An intent that writes a message to the number in an sms: or smsto: link. */
	public static Intent createSmsIntent(Uri uri, String protocol) {
		return new Intent("smsto".equals(protocol) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
	}

	/** Hands one of the app's own links to the app that takes it; false where none does. */
	public static boolean openAppLink(Context context, Uri uri) {
		try {
			openExternalUrl(context, uri.toString());
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
