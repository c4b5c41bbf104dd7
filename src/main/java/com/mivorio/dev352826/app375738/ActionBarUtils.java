/*
 * Static helpers for a gallery's action bar: whether the Up affordance shows, its background and
 * title, and the handling of the Up item, which finishes the activity.
 */
package com.mivorio.dev352826.app375738;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The galleries' action bar: its theme, its title and its Up item.
 */
public final class ActionBarUtils {
    private ActionBarUtils() {
    }

    public static void setup(ActionBar actionBar, boolean showUp, Drawable theme) {
        actionBar.setDisplayHomeAsUpEnabled(showUp);
        // A null theme, which ThemeManager.getTheme returns for any name it does not know, keeps
        // the bar's current background.
        if (theme != null) {
            actionBar.setBackgroundDrawable(theme);
        }
    }

    public static void setTitle(ActionBar actionBar, String title) {
        actionBar.setTitle(title);
    }

    /**
     * Up closes the gallery. Returns false for any other item.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
