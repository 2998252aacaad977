package me.drarevia.girly.theme.wallpaper;

import android.net.Uri;

/**
 * Reads the links that the HTML archive's pages hold.
 */
public final class UriUtils {
	/** The scheme of links into this app's own screens. */
	static final String APP_SCHEME = "andromo";
	static final int MAX_DISPLAY_LENGTH = 40;

	private UriUtils() {
	}

	public static boolean isAppLink(Uri uri) {
		return APP_SCHEME.equalsIgnoreCase(uri.getScheme());
	}

	public static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/** "tel://555-0100" and "tel:555-0100" both give "tel:555-0100". */
	public static Uri getPhoneUri(Uri uri) {
		String number = uri.getSchemeSpecificPart().replaceFirst("^/+", "");
		return Uri.fromParts("tel", number, null);
	}

	/** The host and path of a link where it has a host, else the whole link. */
	public static String getDisplayName(Uri uri) {
		String host = uri.getHost();
		if (host == null) {
			return uri.toString();
		}
		String path = uri.getPath();
		return path == null ? host : host + path;
	}

	public static String trimForDisplay(String text) {
		if (text.length() <= MAX_DISPLAY_LENGTH) {
			return text;
		}
		return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
	}
}
