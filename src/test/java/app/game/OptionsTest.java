/*
 * Opens Options, one step below Play. Fire on the first item flips vibrationEnabled and its label
 * between Off and On, and fire on the item below returns to the main menu.
 */
package app.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest extends HostTest {
    @Test
    public void vibrateTogglesAndMainMenuGoesBack() {
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        tap(Canvas.DOWN);
        tap(Canvas.FIRE);
        waitFor("the options", () -> menuAt(4));
        waitFor("Vibrate Off", () -> "Off".equals(get(view.transition, "soundLabel")));
        tap(Canvas.FIRE);
        assertTrue(view.vibrationEnabled);
        waitFor("Vibrate On", () -> "On".equals(get(view.transition, "soundLabel")));
        tap(Canvas.FIRE);
        assertFalse(view.vibrationEnabled);
        tap(Canvas.DOWN);
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
    }
}
