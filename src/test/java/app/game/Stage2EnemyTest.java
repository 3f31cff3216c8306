/*
 * Plays stage 2 and swings at the SwooperEnemy until a hit lands, which must take exactly 2
 * health. It then stands the hero near the WanderingEnemy and waits for it to rise over 50 px and
 * for its shot, frame 1, to show and fall.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.SwooperEnemy;
import unnamed.WanderingEnemy;

public class Stage2EnemyTest extends HostTest {
    @Test
    public void insectLosesTwoPerHitAndRoboFloatsUpAndDropsItsShot() {
        playStage(2);
        Sprite insect = sprite(SwooperEnemy.class);
        waitFor("the insect's hit", () -> {
            swingAt(insect, insect.frames[0].y);
            return insect.health < 10;
        });
        assertEquals(8, insect.health);

        Sprite robo = sprite(WanderingEnemy.class);
        place(400, 352, 1);
        waitFor("the robo high up", () -> robo.frames[0].y < 352 - 50);
        waitFor("its shot", () -> robo.frames[1].visible);
        int shotY = robo.frames[1].y;
        waitFor("the shot to fall", () -> robo.frames[1].y > shotY);
    }
}
