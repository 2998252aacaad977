package android.app.wallpaper;

/**
 * Stand-in for the Android 16 class of this name, which the SDK 35 runtime lacks: Robolectric
 * 4.18.1's WallpaperManager shadow names it in its method signatures, so WallpaperManager fails
 * to load under SDK 35 without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
