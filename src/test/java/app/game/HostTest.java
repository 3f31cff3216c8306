package app.game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts app.game.MegaMind in MicroEmulator's headless host, once per test class (surefire runs
 * each class in its own JVM), and drives it through the host's key and pointer events.
 */
public abstract class HostTest {
    static final long DEADLINE = 60000;
    static MegaMind midlet;
    static GameView view;

    @BeforeClass
    public static void startHost() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
            "--resizableDevice", "240", "320", "app.game.MegaMind"});
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof MegaMind);
        midlet = (MegaMind) MIDletBridge.getCurrentMIDlet();
        waitFor("the GameView", () -> Display.getDisplay(midlet).getCurrent() instanceof GameView);
        view = (GameView) Display.getDisplay(midlet).getCurrent();
        waitFor("the splash", () -> view.transition != null && (Boolean) get(view.transition, "introDone"));
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + DEADLINE;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            GameView.sleep(10);
        }
    }

    /** Waits for about n gameLoop frames of 30 ms. */
    static void frames(int n) {
        long until = view.currentTime + n * 30;
        waitFor(n + " frames", () -> view.currentTime >= until);
    }

    static Object get(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void hold(int gameAction) {
        host().keyPressed(view.getKeyCode(gameAction));
    }

    static void release(int gameAction) {
        host().keyReleased(view.getKeyCode(gameAction));
    }

    /** One press seen by one gameLoop frame, then released until the loop is ready again. */
    static void tap(int gameAction) {
        waitFor("key ready", () -> (Boolean) get(view, "fireReady"));
        hold(gameAction);
        waitFor("key taken", () -> !(Boolean) get(view, "fireReady"));
        release(gameAction);
        waitFor("key ready", () -> (Boolean) get(view, "fireReady"));
    }

    /** One touch held until one gameLoop frame has taken it. */
    static void touch(int x, int y) {
        waitFor("touch ready", () -> (Boolean) get(view, "fireReady"));
        host().pointerPressed(x, y);
        waitFor("touch taken", () -> !(Boolean) get(view, "fireReady"));
        host().pointerReleased(x, y);
        waitFor("touch ready", () -> (Boolean) get(view, "fireReady"));
    }

    /** A pixel of the picture that the renderer last drew. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        try {
            Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
            buffer.setAccessible(true);
            ((Image) buffer.get(view)).getRGB(rgb, 0, 1, x, y, 1, 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return rgb[0] & 0xFFFFFF;
    }

    /** From the splash: the main menu, Play on the given stage, and fire on "Ready". */
    static void playStage(int stage) {
        tap(Canvas.FIRE);
        waitFor("the main menu", () -> menuAt(3));
        view.stageNumber = stage;
        tap(Canvas.FIRE);
        waitReady(stage);
        tap(Canvas.FIRE);
        waitFor("the actors", () -> view.actorsActive);
    }

    static LoadingScreen waitReady(int stage) {
        waitFor("stage " + stage, () -> view.transition == null && view.stageNumber == stage
            && (Boolean) get(view, "levelLoaded") && get(view, "loader") != null);
        LoadingScreen loader = (LoadingScreen) get(view, "loader");
        waitFor("Ready", () -> get(loader, "stageText") != null);
        return loader;
    }

    static Sprite sprite(Class kind) {
        for (Sprite sprite : (Sprite[]) get(view, "sprites")) {
            if (kind.isInstance(sprite)) {
                return sprite;
            }
        }
        throw new AssertionError("no " + kind);
    }

    /** Puts the hero at a map position; the game's own update goes on from there. */
    static void place(int x, int y, int facing) {
        waitFor("the hero to stop", () -> (Integer) get(view.player, "args") == 0);
        view.player.x = x;
        view.player.y = y;
        view.player.frames[0].setFacing(facing);
    }

    /** One swing of the hero's attack from 20 px left of the target, with the energy refilled. */
    static void swingAt(Sprite target, int y) {
        waitFor("the hero free", () -> view.player.countdown == 0);
        view.energyBar.onData("reset", null);
        place(target.frames[0].x - 20, y, 1);
        frames(2);
        tap(Canvas.FIRE);
        waitFor("the swing", () -> view.player.countdown > 0);
        waitFor("its end", () -> view.player.countdown == 0);
    }

    static int selection() {
        return (Integer) get(view.transition, "selection");
    }

    /**
     * A menu at rest on the screen. gameLoop builds a new menu field by field, offsetY off screen
     * before screen and startTransition, so offsetY 0 rules out a menu still being set up.
     */
    static boolean menuAt(int screen) {
        MenuScreen menu = view.transition;
        return menu != null && menu.screen == screen && menu.visible && menu.transitionState == 0
            && menu.offsetY == 0;
    }
}
