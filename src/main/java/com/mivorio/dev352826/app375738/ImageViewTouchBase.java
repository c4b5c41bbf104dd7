/*
 * Draws a bitmap through a matrix built from two parts: fit() rebuilds baseMatrix whenever the
 * bitmap or the view size changes, and zoom, pan and fling calls post their changes onto
 * suppMatrix. Every change goes through show(), which first nudges suppMatrix so the mapped bitmap
 * keeps the edge rules, then gives the product of base and supp to the ImageView. Animated zooms
 * and flings are Runnables posted to the view's message queue one frame apart, so they run on the
 * UI thread, and each new one cancels any pending one of its kind.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its bitmap into the view and centres it, then zooms and pans it on top
 * of that fit. baseMatrix holds the fit and suppMatrix the zoom and pan, so getScale() is 1 at the
 * fit. An image larger than the view on an axis never shows a gap at that axis's edges; one
 * smaller is centred on it.
 */
public class ImageViewTouchBase extends ImageView {
    /**
     * getMaxZoom reports this value; zoomAt applies whatever scale it is given, so callers must
     * keep to it themselves.
     */
    private static final float MAX_ZOOM = 3.0F;
    /**
     * Delay between animation steps, which gives about sixty steps a second.
     */
    private static final long FRAME_MS = 16L;
    /**
     * Length of a fling in milliseconds.
     */
    private static final float FLING_MS = 400.0F;

    /**
     * Maps bitmap pixels to the fitted, centred position. Only fit() writes it, and it starts
     * again from identity each time.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan. It is applied after baseMatrix in view coordinates, so its translations
     * are screen pixels and its scale is relative to the fit.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * displayMatrix, matrixValues and bitmapRect are scratch objects reused on every frame.
     * getImageViewMatrix and getBitmapRect return these same instances, so callers must not keep
     * them across calls.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RectF bitmapRect = new RectF();
    private BitmapWrapper bitmap;
    private Runnable zoomAnimation;
    private Runnable fling;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // MATRIX makes the ImageView draw with the matrix passed to setImageMatrix, not with its
        // own fitting.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap fitted to the view. With reset the zoom and pan start again from the fit.
     */
    public void setBitmap(BitmapWrapper bitmap, boolean reset) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap.getBitmap());
        // Without reset, the current zoom and pan carry over onto the new bitmap's fit, and show()
        // then pulls them back within the edges.
        if (reset) {
            suppMatrix.reset();
        }
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit depends on the view's size, which exists only after layout; before that, fit()
        // leaves baseMatrix as identity.
        if (changed) {
            fit();
        }
    }

    public float getScale() {
        // Reads only the X scale; this class only ever scales suppMatrix uniformly, so X and Y
        // agree.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * Zooms to scale at once, keeping the point (x, y) where it is.
     */
    public void zoomAt(float scale, float x, float y) {
        // postScale multiplies, so the factor is the target over the current scale: at 1.5, a
        // target of 3 gives a delta of 2.
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, x, y);
        // show() corrects the pan before onZoom runs, so subclasses see the final matrix.
        show();
        onZoom(getScale());
    }

    /**
     * Zooms to scale over durationMs, keeping the point (x, y) where it is.
     */
    public void zoomAtAnimated(final float scale, final float x, final float y, float durationMs) {
        // Cancels a pending zoom step so that two animations never write suppMatrix at once.
        removeCallbacks(zoomAnimation);
        // from is read once, so the steps interpolate linearly from the starting scale: from 1 to
        // 3, progress 0.5 asks for 2.
        final float from = getScale();
        zoomAnimation = new Animation(durationMs) {
            @Override
            void step(float progress) {
                // zoomAt works out the delta from the current scale each time, so each step lands
                // on an absolute scale and the steps do not compound.
                zoomAt(from + (scale - from) * progress, x, y);
            }
        };
        // The first step runs on a later pass of the queue, not inside this call.
        post(zoomAnimation);
    }

    /**
     * Zooms to scale over durationMs about the view's centre.
     */
    public void zoomToScale(float scale, float durationMs) {
        // The centre is in view coordinates; an odd width such as 481 gives 240.5.
        zoomAtAnimated(scale, getWidth() / 2.0F, getHeight() / 2.0F, durationMs);
    }

    public void panBy(float dx, float dy) {
        // Not clamped here; show() then pulls the image back, so a pan past an edge stops at that
        // edge.
        suppMatrix.postTranslate(dx, dy);
        show();
    }

    /**
     * Pans by (dx, dy) over a short time, slowing to a stop.
     */
    public void flingBy(final float dx, final float dy) {
        // Cancels any earlier fling so that only one moves the image.
        stopFling();
        fling = new Animation(FLING_MS) {
            private float done;

            @Override
            void step(float progress) {
                // Ease-out curve: progress 0.5 gives 0.75, so three quarters of the distance is
                // covered in the first half of the time.
                float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
                // Moves only by the gain since the last frame. If eased goes from 0.75 to 1, the
                // step is 0.25 times dx, so a full fling totals exactly (dx, dy) before show()
                // clamps it.
                panBy((eased - done) * dx, (eased - done) * dy);
                // done holds the eased fraction already applied.
                done = eased;
            }
        };
        post(fling);
    }

    public void stopFling() {
        removeCallbacks(fling);
        fling = null;
    }

    /**
     * Called with the new scale after every change of scale.
     */
    protected void onZoom(float scale) {
    }

    /**
     * Runs after a long press has opened the context menu; the base has nothing left to do then.
     */
    protected static void afterLongClick() {
    }

    /**
     * A zoomed image that can still move towards direction takes the drag, so the pager does not
     * turn the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // With no bitmap there is nothing to pan, so the pager may take the drag.
        if (bitmap == null) {
            return false;
        }
        RectF rect = getBitmapRect();
        // Rounding keeps float leftovers from show() from blocking page turns: a left edge at -0.3
        // rounds to 0 and counts as already at the edge.
        return direction < 0 ? Math.round(rect.left) < 0 : Math.round(rect.right) > getWidth();
    }

    private void fit() {
        // Resetting first means that with no bitmap or a zero size the fit is identity, not the
        // previous fit.
        baseMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            // The smaller ratio fits both axes: a 1000x500 bitmap in a 480x800 view gives
            // min(0.48, 1.6) = 0.48, so it is drawn 480x240.
            float scale = Math.min(getWidth() / width, getHeight() / height);
            baseMatrix.postScale(scale, scale);
            // Centres the leftover space: for the example above, X gets (480 - 480) / 2 = 0 and Y
            // gets (800 - 240) / 2 = 280.
            baseMatrix.postTranslate((getWidth() - width * scale) / 2.0F, (getHeight() - height * scale) / 2.0F);
        }
        // show() also re-clamps the existing zoom and pan against the new fit.
        show();
    }

    /**
     * Keeps the image within the rules above, then draws it with the new matrix.
     */
    private void show() {
        if (bitmap != null) {
            // The correction is post-translated onto suppMatrix itself, so it persists and later
            // pans start from the corrected position.
            RectF rect = getBitmapRect();
            suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
                    offset(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(getImageViewMatrix());
    }

    private static float offset(float start, float end, int size) {
        // If the bitmap fits within size, it is centred: start 100, end 300 and size 480 give (480
        // - 200) / 2 - 100 = 40, moving it to 140..340.
        if (end - start <= size) {
            return (size - (end - start)) / 2.0F - start;
        }
        // If the bitmap is larger but leaves a gap before its start, it moves back by that gap.
        if (start > 0) {
            return -start;
        }
        // If it leaves a gap after its end, it moves forward to close it; if it overhangs both
        // edges, it stays where it is.
        return end < size ? size - end : 0;
    }

    private Matrix getImageViewMatrix() {
        // Base first, then supp: the fit happens in bitmap space and the user's zoom and pan
        // happen on top of it in view space.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private RectF getBitmapRect() {
        // Maps the bitmap's full bounds through the current combined matrix; bitmap must be
        // non-null, which both callers check.
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(bitmapRect);
        return bitmapRect;
    }

    /**
     * Calls step with the progress from 0 to 1, one frame at a time, until it reaches 1.
     */
    private abstract class Animation implements Runnable {
        /**
         * Timing starts when the Animation is constructed, so any delay before its first run
         * counts toward the duration.
         */
        private final long start = SystemClock.uptimeMillis();
        private final float durationMs;

        Animation(float durationMs) {
            this.durationMs = durationMs;
        }

        @Override
        public final void run() {
            // Clamped to 1 so that the last step lands exactly on the target: 200 ms into a 400 ms
            // animation gives 0.5.
            float progress = Math.min((SystemClock.uptimeMillis() - start) / durationMs, 1.0F);
            step(progress);
            if (progress < 1.0F) {
                // Reposts itself until it has run a step with progress 1.
                postDelayed(this, FRAME_MS);
            }
        }

        abstract void step(float progress);
    }
}
