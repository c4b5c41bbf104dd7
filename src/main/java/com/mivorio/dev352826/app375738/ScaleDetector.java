/*
 * Hides two ways of reading a pinch behind one type, with the caller choosing the subclass: Froyo
 * wraps the platform ScaleGestureDetector, and PreFroyo measures the distance between the first
 * two pointers itself. Both report each step as a factor relative to the last accepted span, plus
 * a focus point, through the public listener field. That field is set after construction, and
 * until it is set every scale step is declined.
 */
package com.mivorio.dev352826.app375738;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Reads a two-finger pinch and hands each change of its spacing to listener as a scale factor
 * about the pinch's focus point.
 */
public abstract class ScaleDetector {
    public interface OnScaleListener {
        /**
         * Returning true accepts the factor; returning false makes the detector keep measuring
         * from the old span, so the next factor includes this step.
         */
        boolean onScale(float factor, float x, float y);
    }

    /**
     * Read on every scale event, so it can be set or replaced at any time.
     */
    public OnScaleListener listener;

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean isInProgress();

    /**
     * From API 8 on: android.view.ScaleGestureDetector reads the pinch.
     */
    public static class Froyo extends ScaleDetector {
        private final ScaleGestureDetector detector;

        public Froyo(Context context) {
            detector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector d) {
                            // With no listener this declines the step, so the platform detector
                            // keeps its previous span.
                            return listener != null
                                    && listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                        }
                    });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        @Override
        public boolean isInProgress() {
            return detector.isInProgress();
        }
    }

    /**
     * Before API 8 there is no ScaleGestureDetector: the pinch is read from the spacing of the
     * first two pointers, from the second pointer's down until a pointer goes up.
     */
    public static class PreFroyo extends ScaleDetector {
        private boolean inProgress;
        private float previousSpan;

        public PreFroyo(Context context) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_MASK strips the pointer index bits that POINTER_DOWN and POINTER_UP carry.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Only pointers 0 and 1 are measured; a third finger's down restarts the span
                    // from those two.
                    previousSpan = span(event);
                    // A zero span, with the fingers on one spot, starts no pinch, which also keeps
                    // a zero divisor out of the factor.
                    inProgress = previousSpan > 0F;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (inProgress) {
                        float span = span(event);
                        // The factor is the span over the last accepted span: 200 to 220 px gives
                        // 1.1. If that step is declined and 242 is accepted next, the factor is
                        // 242/200 = 1.21. The focus is the midpoint of the two pointers.
                        if (span > 0F && listener != null && listener.onScale(span / previousSpan,
                                (event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F)) {
                            previousSpan = span;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Any pointer going up ends the pinch, even with two still down; it resumes
                    // only on a new POINTER_DOWN.
                    inProgress = false;
                    break;
            }
            // Always true, so every event counts as consumed.
            return true;
        }

        @Override
        public boolean isInProgress() {
            return inProgress;
        }

        private static float span(MotionEvent event) {
            // Fewer than two pointers gives 0, which the caller treats as no pinch.
            if (event.getPointerCount() < 2) {
                return 0F;
            }
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
}
