/*
 * Plays stage 1 against the Turret sprite. The hero first takes its shot, which leaves 40 energy,
 * and then lands ten swings, each of which must lower its health by exactly one. Once its health
 * is 0 it stops moving.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.Turret;

public class EnemyTest extends HostTest {
    @Test
    public void minionShootsTheHeroAndDiesAfterTenHitsWithAShrinkingHealthBar() {
        playStage(1);
        Sprite minion = sprite(Turret.class);
        // walking clears the crouch that a landing leaves, which shots pass over
        place(440, 336, 1);
        hold(Canvas.RIGHT);
        waitFor("a few steps", () -> view.player.x >= 460);
        release(Canvas.RIGHT);
        waitFor("the minion's shot", () -> view.energyBar.health == 40);
        // Each pass waits for health to reach the next value, and swingAt runs again for every
        // check that misses. The assert fails the test if one hit takes more than one health.
        for (int health = 9; health >= 0; health--) {
            int left = health;
            waitFor("a hit", () -> {
                swingAt(minion, 336);
                assertTrue(minion.health >= left);
                return minion.health == left;
            });
            if (left == 9) {
                // the health bar: health px of red inside an 11-px black border
                waitFor("the health bar", () -> {
                    // The bar's left edge is 5 px left of the frame's x, moved by minus five times
                    // its facing, and 43 px above its y, less the camera. At health 9 the test
                    // expects red at barX + 8 and black at barX + 9.
                    int barX = minion.frames[0].x - 5 - minion.frames[0].facing * 5 - view.tileMap.cameraX;
                    int barY = minion.frames[0].y - 40 - 3 - view.tileMap.cameraY;
                    return pixel(barX + 8, barY) == 0xFF0000 && pixel(barX + 9, barY) == 0;
                });
            }
        }
        // Over 30 frames a dead minion's x stays the same.
        int x = minion.x;
        frames(30);
        assertEquals(x, minion.x);
    }
}
