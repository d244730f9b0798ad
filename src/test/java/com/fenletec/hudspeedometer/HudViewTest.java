package com.fenletec.hudspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HudViewTest {
    private final HudView hudView =
            Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.vHudView);

    /** Draws the view on a screen of twice the display's 960x1600, so the scale is exactly 2. */
    private Bitmap draw(boolean landscape, boolean hud, boolean miles) {
        hudView.landscapeMode = landscape;
        hudView.hudMode = hud;
        hudView.milesDisplay = miles;
        Bitmap screen = Bitmap.createBitmap(1920, 3200, Bitmap.Config.ARGB_8888);
        hudView.draw(new Canvas(screen));
        // The display fills the screen: its black background reaches every corner.
        assertEquals(Color.BLACK, screen.getPixel(0, 0));
        assertEquals(Color.BLACK, screen.getPixel(1919, 3199));
        return screen;
    }

    /** Where the heading arrow (Crimson) lies on the screen: the middle of its pixels. */
    private Point arrow(Bitmap screen) {
        int crimson = hudView.getResources().getColor(R.color.Crimson);
        int width = screen.getWidth();
        int[] pixels = new int[width * screen.getHeight()];
        screen.getPixels(pixels, 0, width, 0, 0, width, screen.getHeight());
        long x = 0, y = 0, count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == crimson) {
                x += i % width;
                y += i / width;
                count++;
            }
        }
        assertTrue("the arrow is drawn", count > 50);
        return new Point((int) (x / count), (int) (y / count));
    }

    private static Bitmap flip(Bitmap screen, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        return Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight(), matrix, false);
    }

    @Test
    public void eachModeDrawsTheDisplayTheRightWayUp() {
        int middleX = 960, middleY = 1600;

        // Portrait: the compass sits left, its arrow above the middle; HUD mirrors top to bottom.
        Bitmap portrait = draw(false, false, false);
        Point arrow = arrow(portrait);
        assertTrue(arrow.x < middleX && arrow.y < middleY);
        Bitmap portraitHud = draw(false, true, false);
        arrow = arrow(portraitHud);
        assertTrue(arrow.x < middleX && arrow.y > middleY);
        assertTrue(flip(portrait, 1, -1).sameAs(portraitHud));

        // Landscape is turned a quarter clockwise: the compass sits top right. The HUD mirror of
        // its top-to-bottom axis runs across the screen.
        Bitmap landscape = draw(true, false, false);
        arrow = arrow(landscape);
        assertTrue(arrow.x > middleX && arrow.y < middleY);
        Bitmap landscapeHud = draw(true, true, false);
        arrow = arrow(landscapeHud);
        assertTrue(arrow.x < middleX && arrow.y < middleY);
        assertTrue(flip(landscape, -1, 1).sameAs(landscapeHud));

        // The unit follows the miles flag.
        assertFalse(draw(true, false, true).sameAs(landscape));
    }
}
