/*
 * Builds a PhotoViewerFragment, asks it to show its caption before it has a view, then adds it to
 * a running Gallery42811. It checks that the caption panel is visible once the view exists and
 * that hiding it later takes effect at once.
 */
package com.mivorio.dev352826.app375738;

import static com.mivorio.dev352826.app375738.Galleries.idle;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerFragmentTest {
    @Test
    public void captionSetBeforeThePageHasAViewShowsWhenTheViewIsMade() {
        Gallery42811 gallery = Robolectric.buildActivity(Gallery42811.class).setup().get();
        PhotoViewerFragment page = PhotoViewerFragment.newInstance(
                "Gallery42811/gallery_375738_352826_42811/aston_martin_1.jpg", "Title", "Caption", false,
                CaptionStore.getInstance(gallery));
        page.setCaptionVisible(true, true);

        gallery.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        idle(0);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.caption_panel).getVisibility());

        // With the view already made, the panel must become GONE with no idle in between.
        page.setCaptionVisible(false, false);
        assertEquals(View.GONE, page.getView().findViewById(R.id.caption_panel).getVisibility());
    }
}
