package com.prinovio.pcooler;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Test host: a phone's WallpaperManager.getDrawable() gives the wallpaper that is set, which
 * Robolectric's shadow keeps but does not hand out on SDK 35.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
