/*
 * Builds the about box as an AlertDialog with the app name as its title, the about text as its
 * message and an OK button that only dismisses it; the caller shows it.
 */
package com.mivorio.dev352826.app375738;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The about box: the app's name and a short text.
 */
public final class AboutDialogs {
    private AboutDialogs() {
    }

    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
