/*
 * Draws ArrowToggleDrawable into bitmaps under Robolectric's native graphics at xxhdpi and
 * compares their pixels. Whole bitmaps are compared for progress changes and rejected progress, a
 * vertical flip is compared for the mirrored state, and the box of opaque pixels is compared for
 * the two kinds of line ends. JUnit makes a new instance for each test method, so each test starts
 * with fresh res and drawable fields, and a colour or progress set in one test does not carry into
 * the next.
 */
package com.galdavan.app.freemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class ArrowToggleDrawableTest {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    ArrowToggleDrawable drawable = new ArrowToggleDrawable(res);

    /**
     * Renders the icon at its intrinsic size onto a transparent ARGB_8888 bitmap, so pixels that
     * the drawable leaves unpainted keep alpha 0 and the results of two calls can be compared with
     * sameAs.
     */
    Bitmap draw(ArrowToggleDrawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void progressMovesTheLinesAndOutOfRangeKeepsTheOldProgress() {
        drawable.setProgress(0f);
        Bitmap start = draw(drawable);
        drawable.setProgress(1f);
        Bitmap end = draw(drawable);
        assertFalse(start.sameAs(end));
        // Each value just outside 0..1 must throw IllegalArgumentException, and the drawing made
        // afterwards must still equal end, so a rejected value leaves the progress at 1.
        for (float wrong : new float[]{-0.1f, 1.1f}) {
            try {
                drawable.setProgress(wrong);
                fail();
            } catch (IllegalArgumentException expected) {
            }
            assertTrue(draw(drawable).sameAs(end));
        }
    }

    @Test
    public void mirroredDrawsFlipped() {
        drawable.setProgress(0.3f);
        Bitmap plain = draw(drawable);
        drawable.setMirrored(true);
        Matrix flip = new Matrix();
        flip.setScale(1, -1);
        // Flipping the plain drawing top to bottom gives the picture that mirroring is expected to
        // produce.
        Bitmap flipped = Bitmap.createBitmap(plain, 0, 0, plain.getWidth(), plain.getHeight(), flip, false);
        Bitmap mirrored = draw(drawable);
        int differing = 0;
        for (int x = 0; x < plain.getWidth(); x++) {
            for (int y = 0; y < plain.getHeight(); y++) {
                // Only alpha is compared, with a tolerance of 64 out of 255, so a pixel counts as
                // differing only when one image clearly paints it and the other clearly does not.
                differing += Math.abs(Color.alpha(mirrored.getPixel(x, y)) - Color.alpha(flipped.getPixel(x, y))) > 64 ? 1 : 0;
            }
        }
        // Antialiasing may round a few edge pixels the other way.
        assertTrue("" + differing, differing < 20);
    }

    /** Left, top, right and bottom of the opaque pixels, each of which must have the given colour. */
    int[] extent(Bitmap bitmap, int colour) {
        // Starts with an empty box, with left and top past the far edges and right and bottom at
        // -1, which each fully opaque pixel widens; a bitmap without any opaque pixel returns the
        // box unchanged.
        int[] extent = {bitmap.getWidth(), bitmap.getHeight(), -1, -1};
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only alpha 255 counts, so partly transparent antialiased edges affect neither
                // the box nor the colour check.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    assertEquals(colour, bitmap.getPixel(x, y));
                    extent[0] = Math.min(extent[0], x);
                    extent[1] = Math.min(extent[1], y);
                    extent[2] = Math.max(extent[2], x);
                    extent[3] = Math.max(extent[3], y);
                }
            }
        }
        return extent;
    }

    @Test
    public void roundEndsStopWhereButtEndsDoInTheGivenColour() {
        // The constructor with true makes the second drawable, and the one-argument field drawable
        // is the one compared against it.
        ArrowToggleDrawable round = new ArrowToggleDrawable(res, true);
        drawable.setColor(Color.RED);
        round.setColor(Color.BLUE);
        int[] butt = extent(draw(drawable), Color.RED);
        int[] rounded = extent(draw(round), Color.BLUE);
        // Each side of the opaque box may move by at most one pixel, so the round ends must not
        // reach past where the butt ends stop.
        for (int side = 0; side < 4; side++) {
            assertTrue(butt[side] + " " + rounded[side], Math.abs(butt[side] - rounded[side]) <= 1);
        }
    }
}
