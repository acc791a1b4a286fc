/*
 * Measures and lays out AutoFitTextureView inside an activity. Without a ratio it takes the exact
 * size it is given. With a ratio it grows one axis so the view covers the given box. In React
 * Native mode it lays itself out centered once the ratio is set.
 */
package com.torrator.android.dyscan;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTextureViewTest {
    private AutoFitTextureView view;

    @Before
    public void attach() {
        // Posted runnables run only once the view is attached to a window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        view = new AutoFitTextureView(activity);
        activity.setContentView(view);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void measure(int width, int height) {
        view.measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY));
    }

    @Test
    public void ratioGrowsOneAxisToFillTheParent() {
        measure(1000, 1000);
        assertEquals(1000, view.getMeasuredWidth());
        assertEquals(1000, view.getMeasuredHeight());

        view.setAspectRatio(4, 3);
        // Idling runs whatever setAspectRatio posted before the next measure.
        idle();
        measure(1000, 1000);
        // A 4:3 ratio on a 1000 by 1000 box keeps the height and widens to 1000 x 4 / 3 = 1333.3,
        // reported as 1334.
        assertEquals(1334, view.getMeasuredWidth());
        assertEquals(1000, view.getMeasuredHeight());

        view.setAspectRatio(3, 4);
        idle();
        measure(1000, 1000);
        assertEquals(1000, view.getMeasuredWidth());
        assertEquals(1334, view.getMeasuredHeight());
    }

    @Test
    public void negativeRatioIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> view.setAspectRatio(-1, 3));
    }

    @Test
    public void reactNativeLaysTheViewOutCentered() {
        view.setIsReactNative(true);
        measure(1000, 1000);
        view.setAspectRatio(4, 3);
        idle();
        // No measure follows setAspectRatio here. The 1334-wide view is centered on the 1000 box,
        // so (1334 - 1000) / 2 = 167 hangs off each side: left -167, right 1167.
        assertEquals(-167, view.getLeft());
        assertEquals(1167, view.getRight());
        assertEquals(0, view.getTop());
        assertEquals(1000, view.getBottom());
    }
}
