/*
 * Builds one pager page. newInstance packs the asset path, title and caption into the arguments
 * and points the page at a CaptionStore, and onCreate falls back to the shared store when the page
 * was restored without newInstance. onCreateView inflates the layout, fills in the texts, decodes
 * the asset into the photo and applies the stored caption state without animation.
 * setCaptionVisible writes the store first and updates the panel only while the view exists, so
 * the store, not the view, holds the state.
 */
package com.mivorio.dev352826.app375738;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One gallery page: the asset's photo in an ImageViewTouch, registered for the activity's context
 * menu, with the photo's title and caption in a panel that follows the shared caption setting.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys; the arguments survive re-creation, but the captionStore field does not.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";

    private CaptionStore captionStore;
    /**
     * Set only between onCreateView and onDestroyView; setCaptionVisible checks it for null.
     */
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionVisible, CaptionStore store) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        fragment.captionStore = store;
        // Writes the shared flag at creation, so building any page sets the visibility for every
        // page that reads the same store.
        store.setCaptionVisible(captionVisible);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page that the pager restores after re-creation was not built by newInstance.
        if (captionStore == null) {
            // getInstance ignores its context and returns the one process-wide store, so restored
            // and new pages share a single flag.
            captionStore = CaptionStore.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        ((TextView) page.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) page.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = page.findViewById(R.id.caption_panel);
        // No fade here: a page coming onto the screen takes the current state at once.
        showCaption(false);

        ImageViewTouch photo = (ImageViewTouch) page.findViewById(R.id.photo);
        // The decode runs on the UI thread, inside onCreateView.
        Bitmap bitmap = loadBitmap(args.getString(ARG_ASSET_PATH));
        // A missing or undecodable asset leaves the photo empty; the page still shows its texts.
        if (bitmap != null) {
            // reset is true, so a new page always starts at the fit.
            photo.setBitmap(new BitmapWrapper(bitmap), true);
        }
        // A long press on the photo then opens the activity's context menu.
        registerForContextMenu(photo);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the panel stops later setCaptionVisible calls from touching a detached view;
        // the change still reaches the store and is applied when the view is made again.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is set. A call that arrives before
     * the page's view exists takes effect when the view is made.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        captionStore.setCaptionVisible(visible);
        if (captionPanel != null) {
            showCaption(animate);
        }
    }

    private void showCaption(boolean animate) {
        boolean visible = captionStore.isCaptionVisible();
        // Fades only on a real change, so a panel that is already shown is not faded in again.
        if (animate && visible != (captionPanel.getVisibility() == View.VISIBLE)) {
            captionPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
        // GONE, not INVISIBLE, so the hidden panel takes no space in the layout.
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private Bitmap loadBitmap(String assetPath) {
        InputStream in = null;
        // Both failures give null: an asset that cannot be opened, and data that decodeStream
        // cannot decode.
        try {
            in = getActivity().getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream closes on every path, and a failing close is only logged.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
