/*
 * Runs a tile-based platform game on a MIDP GameCanvas. loadResources loads the fonts, fixes the
 * screen size and builds the loop workers. gameLoop and renderLoop then each loop until running
 * goes false, and they meet only through shared fields. gameLoop turns keys or touch zones into an
 * InputState every 30 ms and routes it to the loading screen, the menu in transition or the
 * player. It also loads stages and steps the sprites, then sets renderRequested to 1. renderLoop
 * polls that flag, draws the loading screen or the TileMap (which calls back into paintOverlay and
 * paintSprites to layer sprites between tiles), then the menu and overlays, flushes and sets the
 * flag back to 0.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {

    /**
     * Both loops keep running while this is true; clearing it ends each after its current pass.
     */
    public boolean running;
    private boolean rendering;
    private boolean pointerDown;
    private boolean touchActive;
    private boolean levelLoaded;
    /**
     * When true, fire asks for a stage reload, the reload moves to the next stage and the overlay
     * shows a completion title.
     */
    public boolean levelWon;

    /**
     * Asks gameLoop to tear down and load stageNumber on a tick when no menu is showing; cleared
     * once the load is done.
     */
    protected boolean needsStageLoad;
    /**
     * Sprites are updated and drawn only while true; it turns on when fire dismisses the loading
     * screen.
     */
    public boolean actorsActive;
    public boolean vibrationEnabled;
    private boolean hintShown;
    /**
     * True only after a tick with no keys down, so a held key counts as one press.
     */
    private boolean fireReady;
    /**
     * Holds a fresh fire press until 150 ms after fireTime, and keeps the input block running
     * while no keys are down.
     */
    private boolean fireQueued;

    /**
     * Width of the first font image divided by 156, used for kerning, tile size and sprite
     * margins; a 312-pixel wide image gives 2.
     */
    public int scale;
    /**
     * 1-based stage whose .lev and .til files are loaded.
     */
    public int stageNumber;
    public int renderRequested; //1 = request repaint, 0 = done
    public int screenWidth;
    public int screenHeight;

    /**
     * Every font image is a 13 by 5 glyph grid, matching the 65 characters of fontChars in row
     * order.
     */
    private int fontColumns;
    private int fontRows;
    private int stageCount;
    /**
     * GameCanvas key bits for this tick, taken either from getKeyStates or from the touch zones.
     */
    private int keyStates;
    private int touchX;
    private int touchY;

    /**
     * Clock read once per game tick; the fire, message and touch hint timers compare against it
     * rather than the system clock.
     */
    public long currentTime;
    private long lastTouchTime;
    private long fireTime;
    private long messageTime;
    private long hintTime;

    //General
    private String fontChars;
    private String[] fontNames;
    private String message;
    private String[] textLines;
    private String titleTop;
    private String titleBottom;

    private Image[] fontImages;

    /**
     * Shared by all views and keyed by resource path, so each image is created once.
     */
    private static Hashtable imageCache = new Hashtable();

    private AnimSprite stage;
    /**
     * Actors of the current stage, built from spawnQueue at load time; null while no stage is
     * loaded.
     */
    private Sprite[] sprites;

    public Vector spawnQueue;
    public MegaMind midlet;
    public InputState input;
    public TileMap tileMap;
    public Sprite player;
    public Sprite energyBar;
    /**
     * Non-null means a menu owns input and, while visible or sliding, the update step.
     */
    public MenuScreen transition;

    /**
     * Non-null means the loading screen is drawn instead of the map.
     */
    private LoadingScreen loader;
    /**
     * Graphics of the canvas off-screen buffer; renderLoop draws into it and flushGraphics shows
     * it.
     */
    private Graphics backBuffer;

    /**
     * super(true) suppresses key events for game keys, so keys are read only through getKeyStates
     * each tick.
     */
    public GameView(MegaMind midlet) {
        //Base
        super(true);

        this.running = true;
        this.rendering = false;
        this.pointerDown = false;
        this.touchActive = false;
        this.hintShown = false;
        this.fireQueued = false;
        this.scale = 1;
        this.fontColumns = 13;
        this.fontRows = 5;
        this.stageCount = 3;
        this.keyStates = 0;
        this.touchX = 0;
        this.touchY = 0;
        this.currentTime = System.currentTimeMillis();
        this.lastTouchTime = 0L;
        this.fireTime = 0L;
        this.messageTime = 0L;
        this.hintTime = 0L;

        //General
        this.fontChars = "0123456789-.:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        this.fontNames = new String[] {"orange30", "orange15", "white30", "white15", "black30", "black15"};
        this.message = null;
        this.textLines = new String[20];

        //Objects
        this.spawnQueue = new Vector();
        this.input = new InputState();
        this.tileMap = new TileMap();

        this.midlet = midlet;
        actorsActive = false;
        vibrationEnabled = false;
    }

    /**
     * Must run before the loops draw anything, since drawText needs fontImages and rendering needs
     * backBuffer.
     */
    public final void loadResources() {
        this.fontImages = new Image[this.fontNames.length];
        for(int i= 1; i <= this.fontNames.length; i++) {
            this.fontImages[i - 1] = GameView.loadImage("fonts/" + this.fontNames[i - 1] + ".png");
        }
        this.scale = this.fontImages[0].getWidth() / 156;
        // The screen fields start at 0, so this call, or the host's own call before it, sets the
        // size and backBuffer before anything is drawn.
        this.sizeChanged(this.getWidth(), this.getHeight());
        // Stores the screen size as text, e.g. "240x320" for a 240 by 320 screen.
        this.midlet.domain = String.valueOf(this.screenWidth)+"x"+String.valueOf(this.screenHeight);

        new SpawnThread(this, SpawnThread.ACTION_GAME_LOOP);
        new SpawnThread(this, SpawnThread.ACTION_RENDER_LOOP);
        new SpawnThread(this, SpawnThread.ACTION_NONE);

        // A menu is in place before the first tick, so gameLoop starts by routing input to it
        // instead of the player.
        this.transition = new MenuScreen();
        this.resetLevel();
    }

    /**
     * Returns to stage 1 with no map or sprites, dropping each stage reference so System.gc can
     * reclaim them; the menu in transition is left as it is.
     */
    public final void resetLevel() {
        this.levelLoaded = false;
        this.levelWon = false;
        this.needsStageLoad = false;
        this.actorsActive = false;
        this.stageNumber = 1;
        this.loader = null;
        this.player = null;
        this.energyBar = null;
        this.sprites = null;
        this.stage = null;
        this.tileMap.unload();

        System.gc();
    }

    /* Canvas size handling */
    protected final synchronized void sizeChanged (int newWidth, int newHeight) {
        // The host makes a new back buffer before each call, at times from its own thread while
        // loadResources calls this too, so the buffer is fetched on every call. The rest acts
        // only on a real change in size.
        this.backBuffer = getGraphics();
        if (this.screenWidth != newWidth || this.screenHeight != newHeight) {
            this.screenWidth = newWidth;
            this.screenHeight = newHeight;

            if (this.tileMap.loaded) {
                this.tileMap.viewWidth = this.screenWidth;
                this.tileMap.viewHeight = this.screenHeight;

                // A 240 pixel wide view with 16-pixel tiles gives 16 columns, the extra one
                // covering a partly scrolled tile.
                TileMap.visibleCols = (this.tileMap.viewWidth / this.tileMap.tileWidth) + 1;
                TileMap.visibleRows = (this.tileMap.viewHeight / this.tileMap.tileHeight) + 1;
            }

            this.midlet.domain = String.valueOf(this.screenWidth)+"x"+String.valueOf(this.screenHeight);
        }
    }

    /**
     * Any failure while opening or reading leaves the result null. The whole resource is read up
     * to its end, since available() and one read may give less, and the stream is then closed.
     */
    public final byte[] readResource(String filename) {
        byte[] primitiveArr = null;
        InputStream is = null;

        try {
            is = this.getClass().getResourceAsStream("/res/"+filename);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            while ((count = is.read(chunk)) != -1) {
                data.write(chunk, 0, count);
            }
            primitiveArr = data.toByteArray();

        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {}
        }
        return primitiveArr;
    }

    /**
     * Returns the cached image for a path under /res/, creating it on first use; a failed create
     * returns null and is not cached, so the next call tries again.
     */
    public static Image loadImage(String filename) {
        Image cached = null;

        if (imageCache.containsKey(filename)) {
            cached = (Image) imageCache.get(filename);
        }
        if (cached == null) {
            try {
                cached = Image.createImage("/res/"+filename);
                imageCache.put(filename, cached);
            } catch (Exception e) {}
        }

        return cached;
    }

    /**
     * Draws one glyph per character from fontImages[fontSize - 1], so fontSize 1 to 6 picks the
     * fonts in fontNames order.
     */
    public final void drawText(Graphics g, int ax, int ay, String text, char[] font, int fontSize, int align) {
        int spacing;
        int index;
        char chChar = '\0';

        if (text != null) {
            int STRLEN = text.length();

            if (STRLEN > 0) {
                int GLYPHWIDTH = this.fontImages[fontSize - 1].getWidth() / this.fontColumns;
                int GLYPHHEIGHT = this.fontImages[fontSize - 1].getHeight() / this.fontRows;
                // Integer steps run left to right: a 12-pixel glyph at scale 1 gives 12/10=1,
                // 1*12/10=1, 1/2=0, so no kerning; a 24-pixel glyph at scale 2 gives 2, 4, 2, then
                // 4.
                int kerning = GLYPHWIDTH / 10 * GLYPHWIDTH / 10 / 2 * this.scale;
                int textlen = STRLEN * (GLYPHWIDTH - kerning);
                int pos = ax;

                // 1 centres the text on ax and 8 ends it at ax, the values of Graphics.HCENTER and
                // Graphics.RIGHT; any other value starts at ax.
                switch (align) {
                    case 1:
                        pos = ax - (textlen / 2);
                        break;
                    case 8:
                        pos = ax - textlen;
                        break;
                    default:
                        pos = ax;
                }
                for (int i = 1; i <= STRLEN; i++) {
                    if (text != null) {
                        chChar = text.charAt(i - 1);
                    }
                    // Characters missing from fontChars, other than space, fall back to glyph 11,
                    // the '.' of fontChars; a space draws nothing but still takes its slot.
                    index = this.fontChars.indexOf(chChar);
                    if (chChar != ' ' && index == -1) {
                        index = 11;
                    }
                    if (index != -1) {
                        spacing = pos + ((i - 1) * (GLYPHWIDTH - kerning));
                        // Glyphs lying more than one glyph outside the screen are skipped.
                        if (spacing > -GLYPHWIDTH
                            && spacing < (this.screenWidth + GLYPHWIDTH)
                            && ay > -GLYPHHEIGHT
                            && ay < (this.screenHeight + GLYPHHEIGHT)
                        ) {
                            // Glyph n is cut from column n % 13 and row n / 13, e.g. 'A' at index
                            // 13 comes from column 0, row 1.
                            g.drawRegion(this.fontImages[fontSize - 1], (index % this.fontColumns) * GLYPHWIDTH, (index / this.fontColumns) * GLYPHHEIGHT, GLYPHWIDTH, GLYPHHEIGHT, 0, spacing, ay, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless vibrationEnabled is set, and errors from the display are ignored.
     */
    public final void vibrate(int milis) {
        if (this.vibrationEnabled) {
            try {
                Display.getDisplay(this.midlet).vibrate(milis);
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * timeSlot is gameLoop's tick counter, which grows by 30 each tick.
     */
    private void updateSprites(int timeSlot) {
        int INDEX;
        Sprite sprite;
        if (actorsActive) {
            if (this.sprites != null) {

                for (INDEX = 0; INDEX < this.sprites.length; INDEX++) {
                    sprite = this.sprites[INDEX];

                    // Only sprites near the camera are updated, except the always active kinds
                    if (sprite.kind == SpawnThread.KIND_METROMAN || sprite.kind == SpawnThread.KIND_ENERGY
                        || (this.sprites[INDEX].frames[0].x > (this.tileMap.cameraX - (15 * this.scale))
                            && this.sprites[INDEX].frames[0].x < (this.tileMap.cameraX + this.screenWidth + (15 * this.scale)))
                    ) {
                        // With cameraX 100, screenWidth 240 and scale 1, sprites whose first frame
                        // x lies between 85 and 355 are updated.
                        this.sprites[INDEX].update(this, timeSlot);
                    }
                }
            }
        }
    }

    /**
     * Paints the frames of each sprite whose flags equal paintStage. Stage 0 comes from
     * paintSprites once per map cell and paints only frames in that cell, so they interleave with
     * tiles; other stages paint every frame. An exception in one sprite skips only the rest of
     * that sprite.
     */
    private void drawSprites(Sprite[] spriteArray, Graphics graphics, int paintStage, int tileX, int tileY) {
        if (actorsActive && spriteArray != null) {
            for (int INDEX = 0; INDEX < spriteArray.length; INDEX++) {
                try {
                    if (spriteArray[INDEX].flags == paintStage) {
                        if (spriteArray[INDEX].frames != null) {
                            for (int innerINDEX = 0; innerINDEX < spriteArray[INDEX].frames.length; innerINDEX++) {

                                // The cell is x / (16 * scale). For example, a frame at x=40
                                // with scale 1 lies in column 2.
                                if (paintStage != 0 || (paintStage == 0
                                    && tileX == spriteArray[INDEX].frames[innerINDEX].x / (16 * this.scale)
                                    && tileY == spriteArray[INDEX].frames[innerINDEX].y / (16 * this.scale)
                                )) {
                                    spriteArray[INDEX].paintFrame(this, graphics, innerINDEX);
                                }
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }

    /* Checks if a sprite is colliding with something */
    public final int checkCollision(Sprite sprite, int event) {
        int result = 0;

        if (this.sprites != null) {
            int INDEX = 0;
            // Sprites on the caller's own depth are skipped. The first other sprite whose collide
            // result is above 0 ends the scan, and that result is returned. The result is 0 if
            // none hits.
            while (INDEX < this.sprites.length && (this.sprites[INDEX].depth == sprite.depth || (result = this.sprites[INDEX].collide(this, sprite, event)) <= 0)) {
                INDEX++;
            }
        }
        // 0 also when no stage sprites exist.
        return result;
    }

    /**
     * MIDP calls this when the canvas leaves the screen, so the game drops into the pause menu.
     */
    public final void hideNotify() {
        showPauseMenu();
    }

    /**
     * Starts menu screen 5 sliding in from one screen height above, but only when no menu is
     * active, so repeated calls don't restart it.
     */
    public final void showPauseMenu() {
        if (this.transition == null) {
            this.transition = new MenuScreen();
            this.transition.offsetY = -this.screenHeight;
            this.transition.screen = 5;
            this.transition.startTransition(5, 4);
        }
    }

    /* Renderer routine*/
    public final void renderLoop() {
        int minside;
        // Draws only when gameLoop has set renderRequested, polling every 5 ms otherwise; clearing
        // the flag after flushGraphics is what stage loading in gameLoop waits for.
        while (this.running) {
            if (this.renderRequested == 1) {
                Graphics g = this.backBuffer;
                GameView view = this;

                //Screen requests loading screen
                if (view.loader != null) {
                    view.loader.paintLoading(view, g, view.stageNumber);

                //Level is fully loaded
                } else {
                    if (view.levelLoaded) {
                        view.tileMap.draw(view, g);
                    }

                    if (view.currentTime < 0L) {
                        GameView view2 = view;
                    }
                }
                //Screen requests menu
                if (view.transition != null
                        && (view.transition.visible || view.transition.transitionState != 0)) {
                    view.transition.paintMenu(view, g);
                }
                // The message shows for 5 seconds after showMessage, black15 one pixel down and
                // right under white15 as a shadow.
                if (this.message != null && this.currentTime - this.messageTime < 5000) {
                    drawText(this.backBuffer, 2, this.screenHeight - 16, this.message, null, 6, 6);
                    drawText(this.backBuffer, 1, this.screenHeight - 17, this.message, null, 4, 0);
                }

                g = this.backBuffer;
                // Shown for 5 seconds after the last touch, outlining the zones gameLoop reads. At
                // 240 by 320, minside is 40, the double square sits on the menu zone at (40, 240)
                // and the four triangles ring the fire zone.
                if (this.hintShown && view.currentTime - view.lastTouchTime < 5000) {
                    minside = Math.min(view.screenWidth / 6, view.screenHeight / 6);

                    g.setColor(200, 200, 100);
                    g.drawRect(minside, view.screenHeight - (minside * 2), minside, minside);
                    g.drawRect(minside + 2, view.screenHeight - (minside * 2) + 2, minside - 4, minside - 4);
                    g.fillTriangle(view.screenWidth - ((minside * 5) / 2), view.screenHeight - (minside * 2), view.screenWidth - ((minside * 3) / 2), view.screenHeight - (minside * 2), view.screenWidth - (minside * 2), (view.screenHeight - (minside * 2)) - (minside / 4));
                    g.fillTriangle(view.screenWidth - ((minside * 5) / 2), view.screenHeight - (minside * 2), view.screenWidth - ((minside * 5) / 2), view.screenHeight - minside, (view.screenWidth - ((minside * 5) / 2)) - (minside / 4), view.screenHeight - ((minside * 3) / 2));
                    g.fillTriangle(view.screenWidth - ((minside * 5) / 2), view.screenHeight - minside, view.screenWidth - ((minside * 3) / 2), view.screenHeight - minside, view.screenWidth - (minside * 2), (view.screenHeight - minside) + (minside / 4));
                    g.fillTriangle(view.screenWidth - ((minside * 3) / 2), view.screenHeight - (minside * 2), view.screenWidth - ((minside * 3) / 2), view.screenHeight - minside, (view.screenWidth - ((minside * 3) / 2)) + (minside / 4), view.screenHeight - ((minside * 3) / 2));
                }
                this.flushGraphics();
                this.renderRequested = 0;
            }
            sleep(5);
        }
    }

    /* User input / Updating routine*/
    public final void gameLoop() {
        // Each tick reads input, acts on it, then steps the menu, loads a stage or updates
        // sprites, requests a frame and sleeps out the rest of 30 ms.
        long now = this.currentTime;
        // Game time in 30 ms steps for the sprites, wrapped to 0 past 120000.
        int vk0 = 0;

        while (this.running) {
            // While the pointer is down, the touch zones below replace these key bits entirely.
            this.keyStates = getKeyStates();

            if (this.pointerDown) {
                int w = this.screenWidth;
                int h = this.screenHeight;
                int x = this.touchX;
                int y = this.touchY;

                int k = 0;
                // At 240 by 320, minside is 40. Right is x at least 180; left is x 81 to 140; down
                // is x above 80 and y at least 280; up is x above 80 and y 181 to 240. All four
                // also need y above 180. Fire is x 141 to 179, y 241 to 279, and menu is x 41 to
                // 79 on the same rows.
                int minside = Math.min(w / 6, h / 6);
                int kS = 0;

                // The bits are GameCanvas UP_PRESSED 2, LEFT_PRESSED 4, RIGHT_PRESSED 32,
                // DOWN_PRESSED 64, FIRE_PRESSED 256 and GAME_A_PRESSED 512, so touch and keys are
                // handled alike.
                if (x >= w-((minside * 3) / 2) && y > h-((minside * 7) / 2)) {
                    kS += 32; //right
                }
                if (x <= w-((minside * 5) / 2) && x > w-(4 * minside)
                    && y > h-((minside * 7) / 2)
                ) {
                    kS += 4; //left
                }
                if (x > w-(4 * minside) && y >= h-minside) {
                    kS += 64; //down
                }
                if (x > w-(4 * minside) && y <= h-(2 * minside)
                    && y > (h-((minside * 7) / 2))
                ) {
                    kS += 2; //up
                }
                if (k == 0) {
                    int x5x32 = (5 * minside) / 2;
                    int x3x32 = (3 * minside) / 2;

                    if (x > w-x5x32 && x < w-x3x32
                        && y > h-(2 * minside) && y < h-minside
                    ) {
                        kS += 256; //key "fire"
                    }
                    if (x > minside && x < (2 * minside)
                        && y > h-(2 * minside) && y < h-minside
                    ) {
                        kS += 512; //key "menu"
                    }
                }
                this.keyStates = kS;
            } else {
                this.touchActive = false;
            }

            //Takes action according to keypress
            if (this.keyStates != 0 || fireQueued) {
                // Every input flag is rebuilt from this tick's bits.
                this.input.up = false;
                this.input.down = false;
                this.input.left = false;
                this.input.right = false;
                this.input.fire = false;
                this.input.menu = false;

                int keys = this.keyStates;

                if ((keys & 4) != 0) {
                    this.input.left = true;
                }
                if ((keys & 32) != 0) {
                    this.input.right = true;
                }
                if ((keys & 2) != 0) {
                    this.input.up = true;
                }
                if ((keys & 64) != 0) {
                    this.input.down = true;
                }
                if ((keys & 256) != 0) {
                    this.input.fire = true;
                }
                if ((keys & 512) != 0) {
                    this.input.menu = true;
                }

                // A fresh fire press is passed on 150 ms later
                if (this.input.fire && this.fireReady && this.transition == null) {
                    fireQueued = true;
                    fireTime = currentTime;
                }
                // With no menu up, the raw fire bit is dropped and fire is reported once, 150 ms
                // after the press. A press at 1000 ms shows up on the first tick at or after 1150
                // ms, even if the key was let go by then. A menu gets the raw bit.
                if (this.transition == null) {
                    this.input.fire = false;
                    if (((this.currentTime - fireTime) >= 150) && fireQueued) {
                        fireQueued = false;
                        this.input.fire = true;
                    }
                }

                GameView view = this;
                // With a stage loaded behind the loading screen, fire closes it and starts the
                // actors.
                if (view.loader != null && view.levelLoaded && this.input.fire) {
                    view.levelWon = false;
                    view.actorsActive = true;
                    view.loader = null;
                    System.gc();

                } else {
                    if (view.transition != null) {
                        // The menu sees input only on the first tick of a press, since fireReady
                        // is cleared at the end of every tick that has keys.
                        if (view.fireReady) {
                            view.transition.handleInput(view);
                        }
                    } else {
                        // The menu bit opens the same pause menu as showPauseMenu.
                        if (this.input.menu) {
                            view.transition = new MenuScreen();
                            view.transition.offsetY = -view.screenHeight;
                            view.transition.screen = 5;
                            view.transition.startTransition(5, 4);
                        }
                        // Until a stage has put the hero there (the frame that ends the menu's
                        // slide), no input reaches him.
                        if (this.player != null) {
                            // Fire reloads the stage when the energy bar is at 0 (game over) or the
                            // level is won.
                            if (this.input.fire && (view.energyBar.health == 0 || view.levelWon)) {
                                view.needsStageLoad = true;
                            }
                            this.player.onEvent(view, this.input);
                        }
                    }
                }
                this.fireReady = false;
            }
            if (this.keyStates == 0) {
                this.fireReady = true;
            }

            // A menu on screen or sliding takes the whole update; stage loading and sprite updates
            // wait until it has gone.
            if (this.transition != null && (this.transition.visible
                || this.transition.transitionState != 0)
            ) {
                this.transition.updateMenu(this);
            } else  if (this.needsStageLoad) {
                // Waits for the renderer to finish a requested frame before the map and sprites it
                // draws are released.
                while (this.renderRequested == 1) {
                    sleep(100);
                }
                this.actorsActive = false;
                this.levelLoaded = false;

                this.tileMap.unload();

                this.energyBar = null;
                player = null;

                titleTop = null;
                titleBottom = null;

                //Clears up memory
                System.gc();

                // A lost stage reloads the same stageNumber; a won one moves on. Past the last
                // stage, end menu screen 3 starts from two screen heights above (offsetY -640 on a
                // 320-pixel screen), the game resets and levelLoaded is set, so nothing is loaded.
                if (levelWon) {
                    stageNumber++;

                    if (this.stageNumber > this.stageCount) {
                        this.transition = new MenuScreen();
                        this.transition.offsetY = -this.screenHeight << 1;
                        this.transition.screen = 3;
                        this.transition.startTransition(3, 4);
                        this.needsStageLoad = false;

                        this.stageNumber = this.stageCount;
                        this.resetLevel();
                        this.levelLoaded = true;
                    }
                }
                if (!this.levelLoaded) {
                    // The .lev bytes are stored inverted; XOR with 0xFF turns them back into text,
                    // read as one entry per CRLF line with comma-separated fields.
                    byte[] data = this.readResource("objects/stage" + String.valueOf(this.stageNumber)+ ".lev");

                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) (0xFF ^ data[i]);
                    }

                    String[] lines = split(new String(data), new String(new char[]{'\r', '\n'}));
                    String[][] config = new String[lines.length][];

                    for (int i = 0; i < lines.length; i++) {
                        String[] line = split(lines[i], ",");
                        config[i] = new String[line.length];
                        System.arraycopy(line, 0, config[i], 0, line.length);
                    }

                    // Make a loading screen
                    int totalLoadable = 4 + config.length;
                    // Steps are creation, map, one before the entries, one per entry and the
                    // sprite copy, so 4 plus entries; 10 lines make 14. Each advance also requests
                    // a frame, so progress shows during the load.
                    this.loader = new LoadingScreen(totalLoadable);
                    this.advanceLoader();

                    // Load the map
                    this.tileMap.load(this, stageNumber, 5, screenWidth / 2, screenHeight / 2, 4, 224);
                    this.advanceLoader();

                    // Load the stage entries
                    this.advanceLoader();
                    for (int i = 0; i < config.length; i++) {
                        // Each entry's fields go to spawnEntity along with its line index.
                        SpawnThread.spawnEntity(config[i], this, i);
                        this.advanceLoader();
                    }
                    // Whatever spawnQueue holds becomes the stage's fixed sprites array in queue
                    // order, and the queue is emptied for the next load.
                    this.sprites = new Sprite[this.spawnQueue.size()];
                    this.spawnQueue.copyInto(this.sprites);
                    this.spawnQueue.removeAllElements();
                    this.advanceLoader();

                    this.needsStageLoad = false;
                    this.levelLoaded = true;
                    System.gc();
                }
            } else if (actorsActive && transition == null) {
                // Sprites only move while no menu is up.
                updateSprites(vk0);
            }

            // A frame is requested every tick, whichever path ran.
            this.renderRequested = 1;
            vk0 += 30;
            if (vk0 > 120000) {
                vk0 = 0;
            }
            this.currentTime = System.currentTimeMillis();
            // Sleeps for what is left of 30 ms since the previous clock read, e.g. 18 ms when 12
            // have passed; no sleep when the tick ran over.
            long tick = 30 - (this.currentTime - now);
            now = this.currentTime;

            if (tick > 0) {
                sleep(tick);
            }
        }
    }

    /* Sleeps, ignoring interruptions */
    protected static void sleep(long sleep) {
        try {
            Thread.sleep(sleep);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /* Touch utilize routine */
    public final void pointerPressed(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        this.pointerDown = true;
        // Only the first touch shows the message and turns on the touch hint, which then stays on
        // for the life of the view.
        if (!this.hintShown) {
            showMessage("Touchpad Activated");
        }
        this.hintShown = true;
        // Each touch event restarts the hint's 5-second timer.
        this.lastTouchTime = this.currentTime;
    }
    /**
     * Releasing stops the touch zones, so the next tick reads hardware keys again.
     */
    public final void pointerReleased(int x, int y) {
        this.pointerDown = false;
        this.lastTouchTime = this.currentTime;
    }
    public final void pointerDragged(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        this.lastTouchTime = this.currentTime;
    }

    /* Shows a message at the bottom of the screen for five seconds */
    public final void showMessage(String msg) {
        // Uses the tick clock, so the 5 seconds count from the latest tick.
        this.message = msg;
        this.messageTime = this.currentTime;
    }

    /* Splits a String by a delimiter to an array */
    private static String[] split(String source, String delimiter) {
        Vector workArray = new Vector();
        int index;

        // Splits on the whole delimiter string and always adds the remainder, so "a,,b," gives a,
        // empty, b, empty, and text without the delimiter gives one element.
        for (index = source.indexOf(delimiter); index >= 0; index = source.indexOf(delimiter)) {
            workArray.addElement(source.substring(0, index));
            source = source.substring(index + delimiter.length());
        }
        workArray.addElement(source);

        String[] returnArray = new String[workArray.size()];

        if (workArray.size() > 0) {
            int INDEX = 0;

            while (INDEX < workArray.size()) {
                returnArray[INDEX] = (String) workArray.elementAt(INDEX);
                INDEX++;
            }
        }
        return returnArray;
    }

    //Advances the loading screen and requests a repaint
    private void advanceLoader() {
        this.loader.advance();
        this.renderRequested = 1;
    }

    /**
     * TileMap.draw calls this with layer -1 and 1 around the sprite layer and 2 after all layers.
     * Layer 2 also sets and draws the end-of-stage title and reads energyBar.health, so a stage
     * must have set energyBar.
     */
    protected final void paintOverlay(Graphics g, int layer) {
        drawSprites(this.sprites, g, layer, 0, 0);

        if (layer == 2) {
            if (this.energyBar.health == 0) {
                this.titleTop = "GAME";
                this.titleBottom = "OVER";
            } else if (this.levelWon) {
                if(this.stageNumber < this.stageCount) {
                    this.titleTop = "LEVEL";
                    this.titleBottom = "COMPLETED";
                } else {
                    this.titleTop = "YOU SAVED";
                    this.titleBottom = "ROXANNE";
                }
            }
            // Titles stay set until the next stage load clears them; each line is centred, with
            // black30 2 pixels down and right as a shadow under orange30.
            if (this.titleTop != null) {
                drawText(g, (this.screenWidth / 2) + 2, (this.screenHeight / 2) - 18, this.titleTop, null, 5, 1);
                drawText(g, this.screenWidth / 2, (this.screenHeight / 2) - 20, this.titleTop, null, 1, 1);
                drawText(g, (this.screenWidth / 2) + 2, (this.screenHeight / 2) + 18, this.titleBottom, null, 5, 1);
                drawText(g, this.screenWidth / 2, (this.screenHeight / 2) + 16, this.titleBottom, null, 1, 1);
            }
        }
    }
    /**
     * Called by TileMap.draw for each map cell to paint the stage-0 frames lying in that cell.
     */
    protected final void paintSprites(Graphics g, int tileX, int tileY) {
        drawSprites(this.sprites, g, 0, tileX, tileY);
    }
}
