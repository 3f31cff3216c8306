/*
 * Selects Quit, three steps below Play, and holds fire. The view's loops stop, the host reports a
 * message with the portal link carrying 240x320, the MIDlet ends with the view's midlet cleared,
 * and no SpawnThread stays alive.
 */
package app.game;

import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class QuitTest extends HostTest {
    @Test
    public void quitStopsTheLoopsAsksForThePortalLinkAndEndsTheMIDlet() {
        // A copy-on-write list lets the waits iterate the texts while the listener adds to them.
        List<String> said = new CopyOnWriteArrayList<String>();
        Message.addListener((level, title, text, error) -> said.add(text));
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        tap(Canvas.DOWN);
        tap(Canvas.DOWN);
        tap(Canvas.DOWN);
        hold(Canvas.FIRE);
        waitFor("the loops to stop", () -> !view.running);
        waitFor("the portal link", () -> said.stream().anyMatch(text -> text.contains("240x320&data=1_0&ts=")));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(view.midlet);
        waitFor("the loop threads to end", () -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch(thread -> thread instanceof SpawnThread && thread.isAlive()));
    }
}
