/*
 * Reports whether the device's manufacturer and model strings match the one device on which the
 * galleries offer no wallpaper items.
 */
package com.mivorio.dev352826.app375738;

import android.os.Build;

/**
 * Facts about the device that the galleries depend on.
 */
public final class DeviceCheck {
    private DeviceCheck() {
    }

    /**
     * Amazon's first Kindle Fire gives apps no way to set the wallpaper.
     */
    public static boolean blocksWallpaper() {
        // Both strings must match exactly, case included.
        return "Amazon".equals(Build.MANUFACTURER) && "Kindle Fire".equals(Build.MODEL);
    }
}
