/*
 * Adds pinch zoom, double-tap zoom steps, one-finger panning and flinging on top of the base
 * view's zoom and pan methods. Each touch event goes to a scale detector, chosen by platform
 * level, and to the gesture detector only while no pinch is in progress. The two listeners turn
 * these events into zoomAt, zoomAtAnimated, panBy and flingBy calls. The scale field holds the
 * last scale set by a gesture; the scaling flag records a pinch since the last finger down so it
 * can suppress long-press. When a finger lifts, the scale is snapped back into the range from 1 to
 * the maximum zoom.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
    protected float scale;
    /**
     * One third of the maximum zoom, recomputed in setBitmap each time an image is set.
     */
    protected float zoomStep;
    protected GestureListener gestureListener;
    protected ScaleListener scaleListener;
    protected boolean scaling;
    /**
     * 1 means the next double tap zooms in further; -1 means it returns to scale 1.
     */
    protected int scaleDirection;
    protected GestureDetector gestureDetector;
    protected int touchSlop;
    private ScaleDetector scaleDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void init() {
        super.init();
        this.touchSlop = ViewConfiguration.getTouchSlop();
        this.gestureListener = new GestureListener();
        this.scaleListener = new ScaleListener();
        ScaleDetector detector;

        // Platform-dependent scale detector; both variants report to the same ScaleListener.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            detector = new ScaleDetector.PreFroyo(getContext());
        } else {
            detector = new ScaleDetector.Froyo(getContext());
        }

        detector.listener = this.scaleListener;
        this.scaleDetector = detector;

        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        } else {
            // On Froyo and later, the four-argument constructor ignores multitouch so two-finger
            // moves do not trigger taps or scrolls.
            gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
        }

        this.scale = 1.0F;
        this.scaleDirection = 1;
    }

    @Override
    public final void setBitmap(BitmapWrapper bitmap, boolean reset) {
        super.setBitmap(bitmap, reset);
        // With a maximum zoom of 3, each double tap step adds 1.
        this.zoomStep = this.getMaxZoom() / 3.0F;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.scaleDetector.onTouchEvent(event);
        // While a pinch runs, the gesture detector is skipped so scroll and fling do not fight the
        // zoom.
        if (!this.scaleDetector.isInProgress()) {
            this.gestureDetector.onTouchEvent(event);
        }

        // ACTION_MASK strips the pointer index. Down and pointer-down reset scaling. Up and
        // pointer-up snap the scale back into [1, maxZoom].
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.scaling = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (this.getScale() < 1.0F) {
                    this.zoomToScale(1.0F, 50.0F);
                }

                if (this.getScale() > this.getMaxZoom()) {
                    this.zoomToScale(this.getMaxZoom(), 500.0F);
                }
        }

        return true;
    }

    @Override
    protected void onZoom(float newScale) {
        super.onZoom(newScale);
        if (!this.scaleDetector.isInProgress()) {
            // During a pinch, ScaleListener updates scale itself, so zoom callbacks do not
            // overwrite it.
            this.scale = newScale;
        }

    }

    /**
     * With a maximum zoom of 3 and a step of 1, repeated calls go 1 to 2, then 3 (since 2 + 2 > 3,
     * the direction flips), then back to 1.
     */
    protected final float nextZoomStep(float scale, float fitScale) {
        if (this.scaleDirection == 1) {
            if (scale + this.zoomStep * 2.0F <= fitScale) {
                return scale + this.zoomStep;
            }

            this.scaleDirection = -1;
        } else {
            this.scaleDirection = 1;
            return 1.0F;
        }

        return fitScale;
    }

    private final class ScaleListener implements ScaleDetector.OnScaleListener {
        @Override
        public final boolean onScale(float factor, float x, float y) {
            ImageViewTouch.this.scaling = true;
            float targetScale = ImageViewTouch.this.scale * factor;
            // Scales from the last gesture scale and clamps the result to [0.9, maxZoom]; a pinch
            // below 1 is allowed until the finger lifts, when onTouchEvent snaps it back to 1.
            targetScale = Math.min(ImageViewTouch.this.getMaxZoom(), Math.max(targetScale, 0.9F));
            ImageViewTouch.this.zoomAt(targetScale, x, y);
            ImageViewTouch.this.scale = Math.min(ImageViewTouch.this.getMaxZoom(), Math.max(targetScale, 0.9F));
            // Any pinch makes the next double tap zoom in again.
            ImageViewTouch.this.scaleDirection = 1;
            ImageViewTouch.this.invalidate();
            return true;
        }
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            return ImageViewTouch.this.performClick() || super.onSingleTapConfirmed(event);
        }

        @Override
        public final boolean onDoubleTap(MotionEvent event) {
            float targetScale = ImageViewTouch.this.nextZoomStep(ImageViewTouch.this.getScale(),
                    ImageViewTouch.this.getMaxZoom());
            targetScale = Math.min(ImageViewTouch.this.getMaxZoom(), Math.max(targetScale, 0.9F));
            ImageViewTouch.this.scale = targetScale;
            ImageViewTouch.this.zoomAtAnimated(ImageViewTouch.this.scale, event.getX(), event.getY(), 200.0F);
            ImageViewTouch.this.invalidate();
            return super.onDoubleTap(event);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean handled = false;
            // Pans only with a single finger, outside a pinch, and only while the image is zoomed
            // away from scale 1.
            if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 &&
                    !ImageViewTouch.this.scaleDetector.isInProgress() && ImageViewTouch.this.getScale() != 1.0F) {
                ImageViewTouch.this.panBy(-distanceX, -distanceY);
                ImageViewTouch.this.invalidate();
                handled = super.onScroll(e1, e2, distanceX, distanceY);
            }
            return handled;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 &&
                    !ImageViewTouch.this.scaleDetector.isInProgress()) {
                // Fling speed is reduced to a third of the reported velocity.
                ImageViewTouch.this.flingBy(velocityX / 3.0F, velocityY / 3.0F);
                ImageViewTouch.this.invalidate();
                handled = super.onFling(e1, e2, velocityX, velocityY);
            }
            return handled;
        }

        @Override
        public final void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // A pinch since the last finger down blocks the long click.
            if (!ImageViewTouch.this.scaling) {
                ImageViewTouch.this.performLongClick();
                ImageViewTouch.afterLongClick();
            }
        }
    }
}
