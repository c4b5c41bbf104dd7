/*
 * Keeps one caption-visibility flag in a lazily made, process-wide instance, so every gallery page
 * reads and writes the same setting; the flag starts false, so captions start hidden.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;

/**
 * The caption visibility that the gallery pages share, one per application.
 */
public final class CaptionStore {
    private static CaptionStore instance;

    private boolean captionVisible;

    private CaptionStore() {
    }

    /**
     * synchronized so that two first callers cannot make two instances; the context is neither
     * kept nor used.
     */
    public static synchronized CaptionStore getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionStore();
        }
        return instance;
    }

    public boolean isCaptionVisible() {
        return captionVisible;
    }

    public void setCaptionVisible(boolean visible) {
        captionVisible = visible;
    }
}
