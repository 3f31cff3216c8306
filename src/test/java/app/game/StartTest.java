package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends HostTest {
    @Test
    public void hostStartsTheFullScreenViewWithItsThreadsOnTheSplash() {
        assertTrue(host().isFullScreenMode());
        assertEquals(240, view.screenWidth);
        assertEquals(320, view.screenHeight);
        // orange30.png is 156 px wide: 13 glyphs of 12 px at scale 1
        assertEquals(1, view.scale);
        int loops = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SpawnThread && thread.isAlive()) {
                loops++;
            }
        }
        assertEquals(2, loops);
        assertEquals(1, view.transition.screen);
        // menu/gia.png drawn in the middle of the screen
        waitFor("the splash", () -> pixel(120, 160) == 0x285AA0);
    }
}
