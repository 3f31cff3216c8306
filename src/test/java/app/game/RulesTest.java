/*
 * Tests game rules directly, without the game loop: TileMap.collide on a small map, AnimSprite
 * sequence playback and facing, SpawnThread.spawnEntity building sprites from loader rows, and
 * ImageBarSprite hits down to zero energy.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import unnamed.ImageBarSprite;

public class RulesTest extends HostTest {
    @Test
    public void collideCountsTheMapsEdgesAsWallsAndSoftTilesOnlyWhenAsked() {
        TileMap map = new TileMap();
        assertEquals(0, map.collide(40, 20, true));
        // tiles/stage9.til (test data): 4 x 3 tiles of 16 px; row 1 holds soft 224 then solid 1
        map.load(view, 9, 5, 0, 0, 4, 224);
        assertEquals(1, map.collide(10, 5, false));
        // x 64 is the first pixel past four 16-px columns, so the right edge counts as a wall.
        assertEquals(1, map.collide(64, 5, false));
        assertEquals(0, map.collide(20, 5, false));
        // (20, 20) is the soft tile in row 1: it reads 0 when soft tiles are not asked for and 2
        // when they are. (40, 20) is the solid tile beside it.
        assertEquals(0, map.collide(20, 20, false));
        assertEquals(2, map.collide(20, 20, true));
        assertEquals(1, map.collide(40, 20, false));
        // Vertically the walls start further out: y -64 and 112 are open, while -80 and 128 are
        // blocked.
        assertEquals(0, map.collide(20, -64, false));
        assertEquals(1, map.collide(20, -80, false));
        assertEquals(0, map.collide(20, 112, false));
        assertEquals(1, map.collide(20, 128, false));
    }

    @Test
    public void sequencesRestartOnANewKeyHoldOrWrapAtTheEndAndSetFacing() {
        AnimSprite sprite = new AnimSprite(GameView.loadImage("sprites/metroman.png"), 32, 40, 16, 40, 0, 0);
        sprite.addSequence(new int[] {5, 6, 7});
        sprite.addSequence(new int[] {9});
        sprite.buildSequences();
        // Key 1 plays the first added sequence, {5, 6, 7}, starting on frame 5.
        sprite.selectSequence(1);
        assertEquals(3, sprite.playSequence(1, 0, 7, false));
        assertEquals(5, get(sprite, "currentFrame"));
        // With false, the sequence stays on its last frame 7 after the third extra call; with
        // true, the next step returns to 5.
        sprite.playSequence(1, 0, 7, false);
        sprite.playSequence(1, 0, 7, false);
        sprite.playSequence(1, 0, 7, false);
        assertEquals(7, get(sprite, "currentFrame"));
        sprite.playSequence(1, 0, 7, true);
        assertEquals(5, get(sprite, "currentFrame"));

        // A facing of -1 sets facing -1 and flipFlag 2. A facing of 0 leaves the facing unchanged,
        // and setFacing(1) clears the flag.
        sprite.playSequence(2, -1, 8, false);
        assertEquals(-1, sprite.facing);
        assertEquals(2, get(sprite, "flipFlag"));
        sprite.playSequence(2, 0, 8, false);
        assertEquals(-1, sprite.facing);
        sprite.setFacing(1);
        assertEquals(0, get(sprite, "flipFlag"));
    }

    @Test
    public void loaderRowsSpawnByNameWithHalvedPositions() {
        // Positions are halved by integer division, so 37 becomes 18 and 21 becomes 10, and the
        // third argument becomes the depth. An unknown name queues nothing.
        SpawnThread.spawnEntity(new String[] {"Arrows", "37", "21", "True", "100", "1"}, view, 4);
        SpawnThread.spawnEntity(new String[] {"Nobody", "1", "2"}, view, 5);
        assertEquals(1, view.spawnQueue.size());
        Sprite arrows = (Sprite) view.spawnQueue.elementAt(0);
        view.spawnQueue.removeAllElements();
        assertEquals(18, arrows.frames[0].x);
        assertEquals(10, arrows.frames[0].y);
        assertEquals(4, arrows.depth);
        // only the exact text "true" opens it
        assertEquals(false, get(arrows, "open"));
        // A short row and a non-numeric field each throw straight out of spawnEntity, and neither
        // queues a sprite.
        try {
            SpawnThread.spawnEntity(new String[] {"Exit", "10"}, view, 6);
            fail("a short row");
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        try {
            SpawnThread.spawnEntity(new String[] {"Exit", "10", "x"}, view, 6);
            fail("a bad number");
        } catch (NumberFormatException e) {
        }
        assertEquals(0, view.spawnQueue.size());
    }

    @Test
    public void aHitAtEnergyZeroChangesNothing() {
        ImageBarSprite bar = new ImageBarSprite(new AnimSprite[1], 0, 0, 0);
        // A hit of 48 leaves 2 health, and a null hit then brings it to 0. At 0, with the
        // countdown cleared, a further hit changes neither value.
        bar.onData("hit", new int[] {48});
        assertEquals(2, bar.health);
        bar.onData("hit", null);
        assertEquals(0, bar.health);
        bar.countdown = 0;
        bar.onData("hit", null);
        assertEquals(0, bar.health);
        assertEquals(0, bar.countdown);
    }
}
