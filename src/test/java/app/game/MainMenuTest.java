/*
 * Checks three things: the main menu reached from the splash, a running MenuScreen slide dropping
 * a second transition request, and how drawText places a two-glyph string on its anchor.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MainMenuTest extends HostTest {
    @Test
    public void fireSlidesInTheMainMenuWhoseSelectionStopsAtTheEnds() {
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        // Screen 3's items sit at index 2, as the pause menu's screen 5 items sit at index 4.
        assertArrayEquals(new String[] {"Play", "Options", "More Games", "Quit"},
            ((String[][]) get(view.transition, "menuItems"))[2]);
        waitFor("the message", () -> "PLAYSTUDIO.EXAMPLE".equals(get(view, "message")));
        // Four downs from Play at 1 end at 4, and four ups from there end at 1, so the selection
        // stops at both ends instead of wrapping.
        for (int i = 0; i < 4; i++) {
            tap(Canvas.DOWN);
        }
        assertEquals(4, selection());
        for (int i = 0; i < 4; i++) {
            tap(Canvas.UP);
        }
        assertEquals(1, selection());
    }

    @Test
    public void aSlideDropsASecondRequest() {
        MenuScreen menu = new MenuScreen();
        // With the first slide under way, shown by transitionState 1, the request for screen 0 is
        // ignored and nextScreen stays 3.
        menu.startTransition(3, 1);
        menu.startTransition(0, 2);
        assertEquals(1, menu.transitionState);
        assertEquals(3, get(menu, "nextScreen"));
    }

    @Test
    public void textIsCentredRightAlignedOrLeftAlignedOnItsAnchor() {
        Image image = Image.createImage(240, 45);
        Graphics g = image.getGraphics();
        // "AB" in font 1 is two 12-px glyphs, 24 px, each with a clear last column
        view.drawText(g, 120, 0, "AB", null, 1, 1);
        view.drawText(g, 120, 15, "AB", null, 1, 8);
        view.drawText(g, 120, 30, "AB", null, 1, 0);
        assertInk(image, 0, 107, 108, 130, 132);
        assertInk(image, 15, 95, 96, 118, 120);
        assertInk(image, 30, 119, 120, 142, 144);
    }

    private static void assertInk(Image image, int y, int blankBefore, int first, int last, int blankAfter) {
        int[] row = new int[240];
        image.getRGB(row, 0, 240, 0, y, 240, 1);
        assertEquals(0xFFFFFF, row[blankBefore] & 0xFFFFFF);
        assertEquals(0xFF8C00, row[first] & 0xFFFFFF);
        assertEquals(0xFF8C00, row[last] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[blankAfter] & 0xFFFFFF);
    }
}
