/*
 * Plays stage 3 with the ArmedEnemy sprite left at one health, and swings until the level is won.
 * It then checks the YOU SAVED title, and that fire returns to the main menu with stage 1
 * selected, from which fire readies stage 1.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.ArmedEnemy;

public class EndTest extends HostTest {
    @Test
    public void megasLastHitSavesRoxanneAndFireStartsOverFromTheMainMenu() {
        playStage(3);
        Sprite mega = sprite(ArmedEnemy.class);
        mega.health = 1;
        waitFor("the last hit", () -> {
            swingAt(mega, 352);
            return view.levelWon;
        });
        assertEquals(0, mega.health);
        waitFor("the title", () -> "YOU SAVED".equals(get(view, "titleTop")));
        assertEquals("ROXANNE", get(view, "titleBottom"));
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        assertEquals(1, view.stageNumber);
        tap(Canvas.FIRE);
        waitReady(1);
    }
}
