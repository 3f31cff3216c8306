/*
 * Drives the game by touch on the pad's zones. The first touch shows the pad, sets the message and
 * acts as fire. Centre taps act as fire, taps below and above move the selection, taps on the left
 * and right turn the hero, and the far left zone opens the pause menu.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Touch zones on 240 x 320, where the pad's side is 40 px. */
public class TouchTest extends HostTest {
    static final int PAD = 0xC8C864;

    @Test
    public void firstTouchAnnouncesThePadAndZonesActAsKeys() {
        touch(160, 260);
        assertEquals("Touchpad Activated", get(view, "message"));
        waitFor("the pad outline", () -> pixel(40, 240) == PAD);
        waitFor("the main menu", () -> menuAt(3));
        touch(160, 300);
        assertEquals(2, selection());
        touch(160, 200);
        assertEquals(1, selection());
        touch(160, 260);
        waitReady(1);
        touch(100, 260);
        assertEquals(-1, view.player.frames[0].facing);
        touch(220, 260);
        assertEquals(1, view.player.frames[0].facing);
        touch(60, 260);
        // The time of the last touch: more than 5100 ms after it, and two frames on, the outline
        // is gone.
        long touched = view.currentTime;
        waitFor("the pause menu", () -> menuAt(5));
        // the pad outline shows for 5 s after the last touch
        frames(100);
        waitFor("the pad still", () -> pixel(40, 240) == PAD);
        waitFor("5 s", () -> view.currentTime - touched > 5100);
        frames(2);
        assertNotEquals(PAD, pixel(40, 240));
    }
}
