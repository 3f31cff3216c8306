/*
 * Plays stage 2 and drops the hero at (360, 340), where the fall drains the energy to 0 and the
 * GAME OVER title shows. The bar's fill shrinks past x 55, and fire reloads stage 2 with energy
 * back at 50.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EnergyTest extends HostTest {
    static final int BAR = 0x00E65A;

    @Test
    public void fallingOffTheMapDrainsTheBarToGameOverAndFireReloads() {
        playStage(2);
        // the fill is 62 px wide at 50 and 37 px at 0, from x 5
        waitFor("the full bar", () -> pixel(55, 8) == BAR);
        place(360, 340, 1);
        waitFor("the energy gone", () -> view.energyBar.health == 0);
        waitFor("the title", () -> "GAME".equals(get(view, "titleTop")));
        assertEquals("OVER", get(view, "titleBottom"));
        waitFor("the short bar", () -> pixel(55, 8) != BAR && pixel(40, 8) == BAR);
        tap(Canvas.FIRE);
        waitReady(2);
        assertEquals(50, view.energyBar.health);
    }
}
