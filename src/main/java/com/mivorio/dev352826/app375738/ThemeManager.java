/*
 * Maps a theme name to an action bar background. Only "classic" is known and gives a solid colour
 * from R.color.actionbar_classic; every other name, null included, gives null.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Looks up an action bar theme by name: the background that ActionBarUtils.setup gives the bar.
 */
public class ThemeManager {
    /**
     * Returns null for a name that has no theme, which leaves the bar as it is.
     */
    public Drawable getTheme(Context context, String name) {
        if ("classic".equals(name)) {
            // A new drawable on each call, so no two bars share one instance.
            return new ColorDrawable(context.getResources().getColor(R.color.actionbar_classic));
        }
        return null;
    }
}
