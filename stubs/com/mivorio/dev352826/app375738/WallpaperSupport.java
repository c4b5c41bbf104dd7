/*
 * Stand-in for the optional wallpaper support service, an outside service that this project does
 * not rebuild. It reports itself off and unavailable, so the galleries take their own
 * WallpaperManager path.
 */
package com.mivorio.dev352826.app375738;

import android.app.Activity;

public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean supportsChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
    }
}
