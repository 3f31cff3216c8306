/*
 * Plays stage 1 and opens the pause menu both with the GAME_A key and by the host calling
 * pauseApp. In a game, the options screen's Main Menu item leads back to the pause menu, and
 * Resume restarts the actors. The pause menu's third item ends the game, clears the player and
 * leaves stage 1 selected.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends HostTest {
    @Test
    public void menuKeyOrHostPauseOpensThePauseMenuWhichResumesOrLeaves() {
        playStage(1);
        tap(Canvas.GAME_A);
        waitFor("the pause menu", () -> menuAt(5));
        assertArrayEquals(new String[] {"Resume", "Options", "Main Menu"},
            ((String[][]) get(view.transition, "menuItems"))[4]);
        // Options, then its Main Menu item, lead back to the pause menu in a game
        tap(Canvas.DOWN);
        tap(Canvas.FIRE);
        waitFor("the options", () -> menuAt(4));
        tap(Canvas.DOWN);
        tap(Canvas.FIRE);
        waitFor("the pause menu", () -> menuAt(5));
        tap(Canvas.FIRE);
        waitFor("the game again", () -> view.transition == null);
        assertTrue(view.actorsActive);

        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        waitFor("the pause menu", () -> menuAt(5));
        // Two downs from Resume reach Main Menu.
        tap(Canvas.DOWN);
        tap(Canvas.DOWN);
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        assertFalse(view.actorsActive);
        assertNull(view.player);
        assertEquals(1, view.stageNumber);
    }
}
