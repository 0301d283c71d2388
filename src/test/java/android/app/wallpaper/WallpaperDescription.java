package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's wallpaper shadow names this class of
 * Android 16, which android-all 15 lacks; without it WallpaperManager can't load on SDK 35.
 */
public final class WallpaperDescription {
}
