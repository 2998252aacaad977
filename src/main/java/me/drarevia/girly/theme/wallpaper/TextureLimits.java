package me.drarevia.girly.theme.wallpaper;

/**
 * The largest bitmap the hardware canvas can draw, as MaxTextureSizeLinearLayout recorded it; 0
 * while unknown.
 */
public final class TextureLimits {
	public static int maxWidth;
	public static int maxHeight;

	private TextureLimits() {
	}
}
