/*
 * Plays stage 1 against the DoorSprite shocker and the ToggleSprite arrows, setting each through
 * configure with open, interval in ms and a last value. The test expects 1 to hold the state and 0
 * to let it alternate on the interval. A closed shocker blocks a walk and does no harm, while an
 * open shocker and open arrows each take 4 energy.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.DoorSprite;
import unnamed.ToggleSprite;

public class HazardTest extends HostTest {
    @Test
    public void shockerAndArrowsHurtWhileOpenAndTheShockerBlocks() {
        playStage(1);
        DoorSprite shocker = (DoorSprite) sprite(DoorSprite.class);
        // the shocker stands in the pit at x 368; its hit window is 40 to 56 px above its foot
        place(350, 352, 1);
        waitFor("the shocker in view", () -> view.tileMap.cameraX > 200);
        shocker.configure(false, 1500, 1);
        hold(Canvas.RIGHT);
        waitFor("the push against it", () -> view.player.frames[0].animKey == 7);
        release(Canvas.RIGHT);
        // The push leaves the hero at the x it was placed at, 350.
        assertEquals(350, view.player.x);
        place(368, 290, 1);
        waitFor("the fall", () -> view.player.y == 352);
        assertEquals(50, view.energyBar.health);

        shocker.configure(true, 1500, 1);
        place(368, 290, 1);
        waitFor("the shock", () -> view.energyBar.health == 46);

        ToggleSprite arrows = (ToggleSprite) sprite(ToggleSprite.class);
        arrows.configure(true, 1200, 1);
        place(410, 336, 1);
        // Waiting for countdown 0 lets the shock's hurt time run out first, so the arrows can land
        // their own hit.
        waitFor("the hurt to end", () -> view.player.countdown == 0);
        hold(Canvas.RIGHT);
        waitFor("the arrows", () -> view.energyBar.health == 42);
        release(Canvas.RIGHT);

        // open and close on the interval, unless locked
        shocker.configure(true, 100, 0);
        waitFor("closed", () -> !(Boolean) get(shocker, "open"));
        waitFor("open", () -> (Boolean) get(shocker, "open"));
        shocker.configure(false, 100, 1);
        // For 500 ms, five times the 100 ms interval, a closed shocker with last value 1 must stay
        // closed.
        long until = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < until) {
            assertEquals(false, get(shocker, "open"));
            GameView.sleep(10);
        }
    }
}
