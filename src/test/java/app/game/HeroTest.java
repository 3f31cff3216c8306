/*
 * Plays stage 1 and drives the hero with held and tapped keys. It checks the facing after a walk,
 * the y during a jump, the crouch and attack animation keys, the camera scrolling right as the
 * hero walks, and the camera following a target given to setTarget.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HeroTest extends HostTest {
    @Test
    public void heroWalksTurnsJumpsCrouchesAttacksAndTheCameraFollows() {
        playStage(1);
        AnimSprite hero = view.player.frames[0];
        waitFor("the hero to land", () -> view.player.y == 352);
        hold(Canvas.LEFT);
        waitFor("a walk left", () -> view.player.x < 84);
        release(Canvas.LEFT);
        assertEquals(-1, hero.facing);
        // An args value of 0 is what these tests take as the hero at rest, and place waits on the
        // same field.
        waitFor("a stop", () -> (Integer) get(view.player, "args") == 0);

        tap(Canvas.UP);
        waitFor("the jump", () -> view.player.y < 326);
        waitFor("the landing", () -> view.player.y == 352);

        tap(Canvas.DOWN);
        waitFor("the crouch", () -> hero.animKey == 3);

        tap(Canvas.FIRE);
        waitFor("the attack", () -> hero.animKey == 4);
        waitFor("its end", () -> hero.animKey != 4);

        assertEquals(0, view.tileMap.cameraX);
        hold(Canvas.RIGHT);
        waitFor("the camera to follow", () -> view.tileMap.cameraX > 0);
        release(Canvas.RIGHT);
        assertEquals(1, hero.facing);
        assertTrue(view.player.x > 144);

        waitFor("a stop", () -> (Integer) get(view.player, "args") == 0);
        int cameraX = view.tileMap.cameraX;
        // A target at x 600 must move the camera more than 100 px past where the walk left it.
        view.tileMap.setTarget(600, view.player.y, 60000L);
        waitFor("the camera to follow a set target", () -> view.tileMap.cameraX > cameraX + 100);
    }
}
