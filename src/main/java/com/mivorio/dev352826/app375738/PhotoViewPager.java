/*
 * A ViewPager that records, on each intercepted event, whether more than one pointer is down, and
 * then answers its scroll check with yes while that holds, so the pager leaves pinches to the
 * page. stopFling walks the pages the pager currently holds and halts their photos' flings.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The galleries' pager. Before it takes a drag, ViewPager asks the photo under the finger whether
 * it can scroll, so a zoomed photo pans instead of turning the page. A move of two or more
 * fingers is a pinch, which the photo under them always takes.
 */
public class PhotoViewPager extends ViewPager {
    private boolean pinching;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Set on every intercepted event, so it clears as soon as only one pointer remains.
        pinching = ev.getPointerCount() > 1;
        // pinching must be set before super runs, because ViewPager calls canScroll while it
        // handles a move here.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * ViewPager asks this on a move before it takes it as a page drag. Answering yes for a pinch
     * keeps the pager following the fingers, so the one left after the pinch drags as usual.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return pinching || super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Stops a fling still running on any photo in the pager.
     */
    public void stopFling() {
        // Reaches only the pages the pager currently holds as children.
        for (int i = 0; i < getChildCount(); i++) {
            View photo = getChildAt(i).findViewById(R.id.photo);
            // The instanceof check also skips a page that has no photo view, for which
            // findViewById gives null.
            if (photo instanceof ImageViewTouchBase) {
                ((ImageViewTouchBase) photo).stopFling();
            }
        }
    }
}
