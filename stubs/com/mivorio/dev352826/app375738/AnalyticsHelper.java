/*
 * Stand-in for the analytics service, an outside service that this project does not rebuild. It
 * records nothing.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;

public final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    public static void init(Context context) {
    }
}
