/*
 * Holds fire on Play until the view takes it, then holds right through the fire release and the
 * menu's slide out. It checks that stage 1 still reaches Ready and that fire then starts it.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayHeldKeyTest extends HostTest {
    @Test
    public void aKeyHeldThroughTheSlideOutStillLoadsStageOne() {
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        hold(Canvas.FIRE);
        waitFor("Play taken", () -> !(Boolean) get(view, "fireReady"));
        hold(Canvas.RIGHT);
        release(Canvas.FIRE);
        waitFor("the slide's end", () -> view.transition == null);
        frames(3);
        release(Canvas.RIGHT);
        assertEquals("Stage 1", get(waitReady(1), "stageText"));
        tap(Canvas.FIRE);
        waitFor("the actors", () -> view.actorsActive);
    }
}
