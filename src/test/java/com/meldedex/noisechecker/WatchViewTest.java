/*
 * Checks the size WatchView measures from its watchRadius XML attribute, and the needle angle it
 * draws for given values. The needle test swaps in a Canvas that only records its last rotate()
 * argument and takes that as the needle's angle.
 */
package com.meldedex.noisechecker;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchViewTest {

    @Test
    public void watchRadiusFromXmlSizesTheDial() {
        WatchView view = new WatchView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.watchRadius, "1200px").build());
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(unspecified, unspecified);

        // With an UNSPECIFIED spec the parent sets no limit, so this width depends only on the
        // 1200 px radius.
        assertEquals(1205, view.getMeasuredWidth());
    }

    @Test
    public void needlePointsAtItsValueOnTheDial() {
        WatchView view = new WatchView(RuntimeEnvironment.getApplication());
        final float[] lastRotation = new float[1];
        Canvas canvas = new Canvas() {
            @Override
            public void rotate(float degrees) {
                lastRotation[0] = degrees;
            }
        };
        // The pairs fit angle = 2 × value − 120, so a value of 60 draws the needle with no
        // rotation.
        int[][] valueAndAngle = {{0, -120}, {60, 0}, {120, 120}};
        for (int[] pair : valueAndAngle) {
            view.setNumber(pair[0]);
            view.onDraw(canvas);
            assertEquals(pair[1], lastRotation[0], 0);
        }
    }
}
