/*
 * Feeds hand-built finger events to ScaleDetector.PreFroyo and records the factor and focus of
 * each onScale call. Scaling is in progress only while two fingers are down. Each factor is the
 * new finger spacing divided by the previous one, and the focus is the fingers' midpoint.
 */
package com.mivorio.dev352826.app375738;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleDetectorTest {
    @Test
    public void preFroyoReadsThePinchFromTheTwoFingersSpacing() {
        final List<float[]> scales = new ArrayList<float[]>();
        ScaleDetector detector = new ScaleDetector.PreFroyo(RuntimeEnvironment.getApplication());
        // The listener is a plain field, set straight on the detector.
        detector.listener = new ScaleDetector.OnScaleListener() {
            @Override
            public boolean onScale(float factor, float x, float y) {
                scales.add(new float[] {factor, x, y});
                return true;
            }
        };

        detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100F));
        assertFalse(detector.isInProgress());
        // The second finger lands at x 200, 100 from the first; this spacing is the base for the
        // first factor.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100F, 200F));
        assertTrue(detector.isInProgress());
        // The spacing goes from 100 to 200, giving factor 2 and focus x (50 + 250) / 2 = 150.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50F, 250F));
        // The spacing goes from 200 to 300, giving factor 1.5 and focus x 200.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50F, 350F));
        detector.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50F, 350F));
        assertFalse(detector.isInProgress());
        // A one-finger move after the lift must report nothing, which is why only two scales are
        // recorded.
        detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 60F));

        assertEquals(2, scales.size());
        assertEquals(2F, scales.get(0)[0], 0.001F);
        assertEquals(150F, scales.get(0)[1], 0.001F);
        assertEquals(1.5F, scales.get(1)[0], 0.001F);
        assertEquals(200F, scales.get(1)[1], 0.001F);
        // All fingers sit at y = 50, so the focus y is 50.
        assertEquals(50F, scales.get(1)[2], 0.001F);
    }

    /** Fingers at the given x, all at y = 50. */
    private static MotionEvent fingers(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal pointer indexes, and all times are 0.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50F;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1F, 1F, 0, 0, 0, 0);
    }
}
