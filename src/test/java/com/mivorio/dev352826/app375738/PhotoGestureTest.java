/*
 * Drives a started Gallery42811 with hand-built touch events and checks the outcome through the
 * shown photo's scale, where its bitmap lands on screen, and the pager's current item. Every
 * gesture helper first sets downTime from SystemClock.uptimeMillis() and then offsets each event
 * from it. Every event goes through dispatch() to the pager rather than to the photo, so the pager
 * decides between turning the page and passing the gesture on. The sideways flag must be set
 * before pinch(), because sendAt() reads it for every event. pinch() leaves both fingers down and
 * stores where they ended in pinchEnd; release() later reads pinchEnd to lift them.
 */
package com.mivorio.dev352826.app375738;

import static com.mivorio.dev352826.app375738.Galleries.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pinch, double tap, drag and fling on a gallery page's photo, with real touch events sent
 * through the gallery's pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGestureTest {
    /**
     * Pointer ids of the two pinch fingers; sendAt() pairs ids[i] with the i-th coordinate it is
     * given.
     */
    private static final int[] BOTH = {0, 1};

    private Gallery42811 gallery;
    private PhotoViewPager pager;
    private ImageViewTouch photo;
    /**
     * Base time of the current gesture; every event's time is downTime plus the event's offset.
     */
    private long downTime;
    /**
     * Null until the first pinch(), so calling release() before any pinch throws a
     * NullPointerException.
     */
    private float[] pinchEnd;
    /**
     * False puts the fingers on the vertical line x = 160 with the given values as y. True puts
     * them on the horizontal line y = 200 with the values as x. JUnit makes a new instance for
     * each test, so it starts false every time.
     */
    private boolean sideways;

    @Before
    public void startGallery() {
        gallery = start(Gallery42811.class);
        pager = pager(gallery);
        photo = shownPhoto(gallery);
    }

    @Test
    public void doubleTapZoomsInStepsAboutTheTappedPointThenBackToOne() {
        // With a maximum of 3, successive double taps go 2, then 3, then wrap back to 1.
        assertEquals(3F, photo.getMaxZoom(), 0F);
        float x = 100F;
        for (float step : new float[] {2F, 3F, 1F}) {
            // Bitmap column under the finger before the tap. For example, drawn().left 0, a drawn
            // width of 320 and a bitmap 640 wide give 100 × 640 / 320 = 200.
            float bitmapX = (x - drawn().left) * bitmapOf(photo).getWidth() / drawn().width();
            doubleTap(x, 211F);
            assertEquals(step, photo.getScale(), 0.001F);
            if (step > 1F) {
                // The point of the photo that was under the finger is still there.
                assertEquals(x, drawn().left + bitmapX * drawn().width() / bitmapOf(photo).getWidth(), 0.5F);
            }
        }
    }

    @Test
    public void pinchOutwardsZoomsInAndIsKeptWithinOneAndTheMaximumOnRelease() {
        // The span grows from 200 to 300 (×1.5) and the fingers stay down, so this checks the
        // scale mid-gesture.
        pinch(111F, 311F, 61F, 361F);
        assertTrue(photo.getScale() > 1.1F);

        // The span shrinks from 400 to 200 (×0.5), taking the scale below 1 until release() snaps
        // it back.
        pinch(11F, 411F, 111F, 311F);
        assertTrue(photo.getScale() < 1F);
        release();
        assertEquals(1F, photo.getScale(), 0.001F);

        // The span grows from 170 to 822, about ×4.8, well past the maximum zoom that release()
        // must clamp to.
        pinch(126F, 296F, -200F, 622F);
        release();
        assertEquals(photo.getMaxZoom(), photo.getScale(), 0.001F);
    }

    @Test
    public void sidewaysPinchAtFitScaleZoomsThePhotoAndKeepsThePage() {
        sideways = true;
        // A horizontal spread from 60 to 260 apart, the kind of sideways motion the pager could
        // otherwise take as a swipe.
        pinch(130F, 190F, 30F, 290F);
        release();
        assertTrue(photo.getScale() > 1.1F);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theFingerLeftWhenTheFirstLiftsPansTheZoomedPhotoThenTurnsThePageAtItsEdge() {
        sideways = true;
        pinch(130F, 190F, 10F, 310F);
        // Pointer index 0: the first finger lifts and the second one goes on alone.
        sendAt(MotionEvent.ACTION_POINTER_UP, 200, BOTH, 10F, 310F);
        assertTrue(photo.getScale() > 1.1F);
        float left = drawn().left;
        // Only finger 1 remains; moving it 50 px left must pan the zoomed photo, not the page.
        sendAt(MotionEvent.ACTION_MOVE, 250, new int[] {1}, 260F);
        assertTrue(drawn().left < left);
        assertEquals(0, pager.getCurrentItem());
        // The finger keeps moving 30 px left every 50 ms. After 10 steps it reaches 260 − 300 =
        // −40, which the ACTION_UP repeats, so the drag carries past the photo's right edge into
        // the pager.
        for (int i = 1; i <= 10; i++) {
            sendAt(MotionEvent.ACTION_MOVE, 250 + i * 50, new int[] {1}, 260F - i * 30F);
        }
        sendAt(MotionEvent.ACTION_UP, 800, new int[] {1}, -40F);
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pinchNeverOpensTheContextMenu() {
        pinch(111F, 311F, 61F, 361F);
        // The fingers are held for twice the long-press timeout; ShadowDialog then must report
        // that no dialog was shown.
        idle(ViewConfiguration.getLongPressTimeout() * 2L);
        release();
        assertTrue(photo.getScale() > 1F);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dragOnAZoomedPhotoPansItUpToItsEdgeAndKeepsThePage() {
        doubleTap(160F, 211F);
        float left = drawn().left;
        // A 50 px drag to the left must move the drawn photo by exactly 50 px.
        drag(200F, 150F);
        assertEquals(left - 50F, drawn().left, 0.5F);
        // A 300 px drag goes beyond the photo's right edge, which then stops at the view's right
        // side without a page turn.
        drag(300F, 0F);
        assertEquals(photo.getWidth(), drawn().right, 0.5F);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void dragAtFitScaleTurnsThePage() {
        // A 280 px drag to the left at fit scale is handed to the pager.
        drag(300F, 20F);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void flingMovesThePhotoFurtherThenStopsAndAPageChangeStopsIt() {
        doubleTap(160F, 211F);
        doubleTap(160F, 211F);
        // Moves 5 px left every 10 ms, about 500 px/s, after two double taps have reached the 3×
        // maximum.
        fling(-5F);
        float released = drawn().left;
        idle(100);
        float moving = drawn().left;
        assertTrue(moving < released);
        idle(1000);
        float stopped = drawn().left;
        // The fling coasts to a stop while the photo's right edge is still beyond the view's right
        // side.
        assertTrue(stopped < moving && drawn().right > photo.getWidth());
        idle(1000);
        assertEquals(stopped, drawn().left, 0F);

        fling(5F);
        // The page is switched right after a fling, so the photo must not move any further
        // afterwards.
        pager.setCurrentItem(1, false);
        float atPageChange = drawn().left;
        idle(1000);
        assertEquals(atPageChange, drawn().left, 0F);
    }

    @Test
    public void panKeepsAZoomedPhotoOverItsEdgesAndCentresASmallerOne() {
        // At fit scale the photo spans the width, so it stays at left 0. It also stays centred
        // vertically, with equal gaps above and below.
        photo.panBy(-500F, -500F);
        assertEquals(0F, drawn().left, 0.5F);
        assertEquals(photo.getHeight() - drawn().bottom, drawn().top, 0.5F);

        photo.zoomAt(2F, 0F, 0F);
        photo.panBy(500F, 500F);
        assertEquals(0F, drawn().left, 0.5F);
        assertEquals(0F, drawn().top, 0.5F);
        photo.panBy(-5000F, -5000F);
        assertEquals(photo.getWidth(), drawn().right, 0.5F);
        assertEquals(photo.getHeight(), drawn().bottom, 0.5F);

        // The photo is now narrower than the view (left is not 0), so it is centred on both axes.
        photo.zoomAt(0.9F, 0F, 0F);
        assertEquals(photo.getWidth() - drawn().right, drawn().left, 0.5F);
        assertEquals(photo.getHeight() - drawn().bottom, drawn().top, 0.5F);
        assertNotEquals(0F, drawn().left, 0.5F);
    }

    /**
     * Bitmap bounds mapped through the current image matrix, giving where the photo is drawn in
     * view coordinates. The rectangle is rebuilt on each call, so values saved earlier stay fixed.
     */
    private RectF drawn() {
        RectF rect = new RectF(0, 0, bitmapOf(photo).getWidth(), bitmapOf(photo).getHeight());
        photo.getImageMatrix().mapRect(rect);
        return rect;
    }

    private void doubleTap(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, 0, x, y);
        send(MotionEvent.ACTION_UP, 50, x, y);
        // The second tap starts 150 ms after the first, inside the double-tap timeout, so the two
        // pair up as a double tap.
        downTime += 150;
        send(MotionEvent.ACTION_DOWN, 0, x, y);
        send(MotionEvent.ACTION_UP, 50, x, y);
        // Waiting past the double-tap timeout keeps the next gesture's first tap from pairing with
        // this one.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    private void drag(float fromX, float toX) {
        downTime = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, 0, fromX, 211F);
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves 50 ms apart along y = 211, ending at toX at 500 ms.
            send(MotionEvent.ACTION_MOVE, i * 50, fromX + (toX - fromX) * i / 10F, 211F);
        }
        // The finger rests before it lifts, so the drag ends without a fling.
        send(MotionEvent.ACTION_MOVE, 900, toX, 211F);
        send(MotionEvent.ACTION_UP, 900, toX, 211F);
        idle(1000);
    }

    /** A quick drag that moves step pixels every 10 ms. */
    private void fling(float step) {
        // No idle follows the lift, so callers can sample the photo while the fling is still
        // running.
        downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            // Five events 10 ms apart at 160, 160 + step, …, 160 + 4 × step; the first is the
            // ACTION_DOWN.
            send(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, i * 10, 160F + i * step, 211F);
        }
        send(MotionEvent.ACTION_UP, 40, 160F + 4 * step, 211F);
    }

    /** Two fingers on a line through the photo's centre move from one span to another. */
    private void pinch(float top, float bottom, float toTop, float toBottom) {
        downTime = SystemClock.uptimeMillis();
        sendAt(MotionEvent.ACTION_DOWN, 0, new int[] {0}, top);
        // Pointer index 1 goes down 10 ms after the first finger, with both fingers present in the
        // event.
        sendAt(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, BOTH, top, bottom);
        // Both fingers move linearly over ten steps 10 ms apart, reaching toTop and toBottom at
        // 110 ms.
        for (int i = 1; i <= 10; i++) {
            sendAt(MotionEvent.ACTION_MOVE, 10 + i * 10, BOTH, top + (toTop - top) * i / 10F,
                    bottom + (toBottom - bottom) * i / 10F);
        }
        // No up event is sent here, so the scale can be checked mid-pinch and release() lifts the
        // fingers later.
        pinchEnd = new float[] {toTop, toBottom};
    }

    /** Lifts the second finger, then the first. */
    private void release() {
        // Sent at 200 ms, after the last pinch move at 110 ms; both fingers stay at their end
        // positions.
        sendAt(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, BOTH,
                pinchEnd[0], pinchEnd[1]);
        sendAt(MotionEvent.ACTION_UP, 210, new int[] {0}, pinchEnd[0]);
        idle(1000);
    }

    private void send(int action, long after, float x, float y) {
        // A single pointer with meta state 0.
        dispatch(MotionEvent.obtain(downTime, downTime + after, action, x, y, 0));
    }

    /**
     * Fingers with the given ids at the given points of the pinch's line, which is x = 160, or
     * y = 200 when sideways.
     */
    private void sendAt(int action, long after, int[] ids, float... at) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = sideways ? at[i] : 160F;
            coords[i].y = sideways ? 200F : at[i];
        }
        // The arguments after the coordinates are meta state, button state, x and y precision,
        // device id, edge flags, source and flags. ids.length sets the pointer count, so at must
        // hold at least that many values.
        dispatch(MotionEvent.obtain(downTime, downTime + after, action, ids.length, properties, coords, 0, 0, 1F, 1F,
                0, 0, 0, 0));
    }

    private void dispatch(MotionEvent event) {
        // Going through the pager exercises its choice between a page swipe and a photo gesture.
        pager.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used again.
        event.recycle();
    }
}
