/*
 * Plays stage 1 and puts the hero on the exit at (575, 336), then checks the LEVEL COMPLETED title
 * and that fire readies stage 2.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest extends HostTest {
    @Test
    public void touchingTheExitWinsAndFireLoadsTheNextStage() {
        playStage(1);
        place(575, 336, 1);
        waitFor("the win", () -> view.levelWon);
        waitFor("the title", () -> "LEVEL".equals(get(view, "titleTop")));
        assertEquals("COMPLETED", get(view, "titleBottom"));
        tap(Canvas.FIRE);
        assertEquals("Stage 2", get(waitReady(2), "stageText"));
    }
}
