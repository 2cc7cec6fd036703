// Stands in for the SDK 36 class android.app.wallpaper.WallpaperDescription, which Robolectric 4.18.1's
// WallpaperManager shadow names and android-all 15 lacks; empty, as nothing calls it here.
package android.app.wallpaper;

public class WallpaperDescription {
}
