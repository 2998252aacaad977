package me.drarevia.girly.theme.wallpaper.ads;

/**
 * Stand-in for the ad service's settings: the ad service is not part of this build. Names the
 * places where a screen shows ads.
 */
public final class AdConfig {
	/** The ad container at the bottom of a screen's content. */
	public static final int CONTENT = 1;

	private AdConfig() {
	}
}
