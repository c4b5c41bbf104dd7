/*
 * Stand-in for the ad network's settings, an outside service that this project does not rebuild:
 * only the banner position that the galleries name.
 */
package com.mivorio.dev352826.app375738;

public final class AdConfig {
    private AdConfig() {
    }

    public enum AdPosition {
        UP
    }
}
