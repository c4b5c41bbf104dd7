/*
 * Stand-in for the ad network's lifecycle helper, an outside service that this project does not
 * rebuild. It loads and shows no ads, so the ad holder stays empty; each method is one lifecycle
 * call that the galleries forward to it.
 */
package com.mivorio.dev352826.app375738;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLifecycle {
    private AdLifecycle() {
    }

    public static void attach(Activity activity, LinearLayout holder, AdConfig.AdPosition position) {
    }

    public static void start(Activity activity) {
    }

    public static void stop() {
    }

    public static void pause() {
    }

    public static void pause(Activity activity) {
    }

    public static void resume(Activity activity) {
    }

    public static void destroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
