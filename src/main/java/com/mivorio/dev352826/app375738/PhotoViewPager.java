package com.mivorio.dev352826.app375738;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager. Before it takes a drag, ViewPager asks the photo under the finger whether
 * it can scroll, so a zoomed photo pans instead of turning the page.
 */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops a fling still running on any photo in the pager.
     */
    public void stopFling() {
        for (int i = 0; i < getChildCount(); i++) {
            View photo = getChildAt(i).findViewById(R.id.photo);
            if (photo instanceof ImageViewTouchBase) {
                ((ImageViewTouchBase) photo).stopFling();
            }
        }
    }
}
