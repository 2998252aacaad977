package me.drarevia.girly.theme.wallpaper;

import android.net.Uri;

/**
 * Readies a tapped link for the intent that hands it to another app.
 */
public final class UriRewriter {
	private UriRewriter() {
	}

	/**
	 * The tapped link with its scheme in lower case, as intent filters match schemes.
	 *
	 * @param tag the caller's mark for the kind of link; the link itself is not changed by it.
	 */
	public static Uri rewrite(Uri uri, int tag) {
		return uri.normalizeScheme();
	}

	/** A link of a scheme that the app does not know, as another app would be given it. */
	public static Uri toExternalUri(Uri uri) {
		return uri.normalizeScheme();
	}
}
