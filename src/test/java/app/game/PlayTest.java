/*
 * Checks that Play loads stage 1 fully, with its sprites in file order, and that fire starts the
 * actors on the stage's sky colour. Separately, a LoadingScreen draws its bar in proportion to the
 * steps advanced.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest extends HostTest {
    @Test
    public void playLoadsStageOneAndFireStartsIt() {
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        tap(Canvas.FIRE);
        LoadingScreen loader = waitReady(1);
        assertEquals("Stage 1", get(loader, "stageText"));
        // Progress equal to total means every loading step ran before Ready showed.
        assertEquals(get(loader, "total"), get(loader, "progress"));
        // the rows of objects/stage1.lev, in their order, each at its row's depth
        String[] kinds = {"ImageBarSprite", "Boss", "Walker", "DoorSprite", "ToggleSprite", "Turret", "Exit"};
        Sprite[] sprites = (Sprite[]) get(view, "sprites");
        assertEquals(kinds.length, sprites.length);
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], sprites[i].getClass().getSimpleName());
            assertEquals(i, sprites[i].depth);
        }
        // Before the actors start, the hero waits at y 288, 64 px above the floor at 352 where it
        // lands.
        assertEquals(288, view.player.y);

        tap(Canvas.FIRE);
        waitFor("the actors", () -> view.actorsActive);
        waitFor("the hero to land", () -> view.player.y == 352);
        waitFor("the stage's sky", () -> pixel(100, 100) == 0x28285A);
    }

    @Test
    public void theLoadingBarFillsWithTheStepsDone() {
        LoadingScreen loader = new LoadingScreen(8);
        loader.advance();
        loader.advance();
        loader.advance();
        Image image = Image.createImage(240, 320);
        loader.paintLoading(view, image.getGraphics(), 2);
        assertEquals("Loading Stage 2", get(loader, "loadingText"));
        // 3 of 8 steps is 37 %: 37 px of green in the 100-px bar from x 70
        int[] row = new int[240];
        // Row 161 crosses the bar: x 70 to 106 is green, and 107 already shows the bar's empty
        // colour.
        image.getRGB(row, 0, 240, 0, 161, 240, 1);
        assertEquals(0x00FF00, row[106] & 0xFFFFFF);
        assertEquals(0x526152, row[107] & 0xFFFFFF);
    }
}
