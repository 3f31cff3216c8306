/*
 * Plays stage 1 and follows the Walker sprite's first frame as a crate. It falls to the floor, and
 * the hero pushes it right until it stops at the wall. A hero dropped onto it then stays on top of
 * it.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Walker;

public class CrateTest extends HostTest {
    @Test
    public void crateFallsAndTheHeroPushesItUntilTheWallAndStandsOnIt() {
        playStage(1);
        AnimSprite crate = sprite(Walker.class).frames[0];
        // it starts in the air and falls
        waitFor("the fall to the floor", () -> crate.y == 352);
        hold(Canvas.RIGHT);
        // the raised floor from column 17 (x 272) stops it
        waitFor("the wall", () -> crate.x == 275 && (Integer) get(view.player, "pushResult") == 2);
        release(Canvas.RIGHT);
        assertEquals(275, crate.x);

        // Dropped 10 px left of the crate's x at y 290, the hero lands on the crate rather than on
        // the floor, 32 px above the crate's y.
        place(crate.x - 10, 290, 1);
        waitFor("the hero on the crate", () -> view.player.y == crate.y - 32);
        frames(20);
        assertEquals(crate.y - 32, view.player.y);
    }
}
