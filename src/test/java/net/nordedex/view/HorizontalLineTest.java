/*
 * Draws a HorizontalLine into a 40 by 3 pixel bitmap and checks its middle row for an opaque
 * light-grey dash, a transparent gap, then another dash, each 2dp long.
 */
package net.nordedex.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Canvas really draw into the Bitmap, so getPixel returns the drawn
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HorizontalLineTest {

    @Test
    public void drawsDashedLineAcrossTheMiddle() {
        HorizontalLine line = new HorizontalLine(RuntimeEnvironment.getApplication());
        line.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 40, 3);
        Bitmap bitmap = Bitmap.createBitmap(40, 3, Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));

        // 2dp in pixels, rounded: at density 1 this is (int) 2.5 = 2, so pixels 0, 2 and 4 are
        // checked.
        int dash = (int) (2 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density + 0.5);
        assertEquals(Color.argb(255, 238, 238, 238), bitmap.getPixel(0, 1));
        // A pixel nothing was drawn on stays 0 (fully transparent) in a new ARGB_8888 bitmap.
        assertEquals(0, bitmap.getPixel(dash, 1));
        assertEquals(Color.argb(255, 238, 238, 238), bitmap.getPixel(2 * dash, 1));
    }
}
