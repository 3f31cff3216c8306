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
        waitFor("the minion's shot", () -> view.hero.speed == 40);
        waitFor("ten hits", () -> {
            int before = minion.speed;
            swingAt(minion, 336);
            assertTrue(before - minion.speed <= 1);
            return minion.speed == 0;
        });
        // the health bar is speed px of red inside an 11-px black border; at 0 it is gone
        minion.speed = 9;
        waitFor("the health bar", () -> {
            int barX = minion.frames[0].x - 5 - minion.frames[0].facing * 5 - view.tileMap.cameraX;
            int barY = minion.frames[0].y - 40 - 3 - view.tileMap.cameraY;
            return pixel(barX + 8, barY) == 0xFF0000 && pixel(barX + 9, barY) == 0;
        });
        minion.speed = 0;
        int x = minion.x;
        frames(30);
        assertEquals(x, minion.x);
    }
}
