/*
 * Plays stage 1, turns the host display to 320 x 240 and sends sizeChanged. It then checks the
 * view's size, the map's view width and visible tile counts, and the sky colour at x 300 of the
 * new buffer.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class ResizeTest extends HostTest {
    @Test
    public void viewAndMapFollowTheHostsNewSize() {
        playStage(1);
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 320, 240));
        host().sizeChanged();
        waitFor("the new size", () -> view.screenWidth == 320 && view.screenHeight == 240);
        assertEquals(320, view.tileMap.viewWidth);
        assertEquals(21, TileMap.visibleCols);
        assertEquals(16, TileMap.visibleRows);
        // the map's sky drawn right across the new width
        waitFor("the map in the new buffer", () -> pixel(300, 100) == 0x28285A);
    }
}
