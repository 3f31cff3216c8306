/*
 * Holds one stage's tile layers and a camera: load reads the map bytes and tileset, follow moves
 * the camera toward a point, collide tests a pixel against the last layer and draw paints the
 * visible tiles. The map bytes start with width, height, tile width and height (halved, then
 * multiplied by scale) and a tileset number, followed from offset 5 by layerCount layers of width
 * × height tile numbers, row by row. draw paints every layer but the last, calling back into
 * GameView to place sprites with spriteLayer. The visible-area counts are static, so they are
 * shared by all instances and are also reset by GameView.sizeChanged.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    public boolean loaded;
    private int layerCount;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    /**
     * Holds mapHeight * tileHeight, the map's height in pixels.
     */
    public int cellCount;
    private int emptyTile;
    /**
     * 1-based; sprites are drawn with layer index spriteLayer - 1.
     */
    private int spriteLayer;
    private static int tilesPerRow;
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    private long followUntil;
    private int targetX;
    private int targetY;
    /**
     * Bytes per layer, mapWidth * mapHeight.
     */
    private int layerSize;
    private static int currentTile;
    /**
     * Columns and rows drawn, one more than fit whole, to cover a partly scrolled tile.
     */
    static int visibleCols;
    static int visibleRows;
    private static int drawPass;
    private static int firstCol;
    private static int firstRow;
    private static int offsetX;
    private static int offsetY;

    private byte[] mapData;

    private Image tileset;

    public TileMap() {
        this.loaded = false;

        this.followUntil = 0L;
    }

    public final void unload() {
        this.loaded = false;
        tileset = null;
        mapData = null;
    }

    /* Loads a tile map from the resources */
    public final void load(GameView view, int mapNumber, int layerCount, int startX, int startY, int spriteLayer, int emptyTile) {
        this.emptyTile = emptyTile;
        this.cameraX = startX;
        this.cameraY = startY;

        this.spriteLayer = spriteLayer;
        this.layerCount = layerCount;
        this.viewWidth = view.screenWidth;
        this.viewHeight = view.screenHeight;
        this.mapData = view.readResource("tiles/stage" + String.valueOf(mapNumber) + ".til");
        this.mapWidth = this.mapData[0] & 0xFF;
        this.mapHeight = this.mapData[1] & 0xFF;
        // A stored byte of 32 with scale 2 gives 32-pixel tiles.
        this.tileWidth = ((this.mapData[2] & 0xFF) / 2) * view.scale;
        this.tileHeight = ((this.mapData[3] & 0xFF) / 2) * view.scale;
        this.tileset = GameView.loadImage("tilesets/stage" + String.valueOf(this.mapData[4] & 0xFF) + ".png");
        this.layerSize = this.mapWidth * this.mapHeight;

        visibleCols = (this.viewWidth / this.tileWidth) + 1;
        visibleRows = (this.viewHeight / this.tileHeight) + 1;
        // A 128 pixel wide tileset with 16-pixel tiles holds 8 tiles per row.
        tilesPerRow = this.tileset.getWidth() / this.tileWidth;
        this.cellCount = this.mapHeight * this.tileHeight;

        this.loaded = true;
    }

    /* Follows a given target */
    public final void follow(int heroX, int heroY, long absTime) {
        int deltaX;
        int deltaY;

        // Keeps the point between 2/5 and 3/5 of the view; outside that band the camera moves 1/8
        // of the overshoot, at least 1 and at most 50 pixels per call. With viewWidth 240, cameraX
        // 0 and heroX 200, the point is 56 past 144, so cameraX moves to 7.
        if (this.loaded) {
            // Until followUntil passes, the point from setTarget is followed instead of the hero.
            if (absTime < this.followUntil) {
                heroX = this.targetX;
                heroY = this.targetY;
            }
            if (heroX < this.cameraX + (2 * this.viewWidth) / 5) {
                deltaX = heroX - this.cameraX;
                deltaX -= (2 * this.viewWidth) / 5;
                this.cameraX += Math.min(-1, Math.max(deltaX / 8, -50));
            }
            if (heroX > this.cameraX + (3 * this.viewWidth) / 5) {
                deltaX = heroX - this.cameraX;
                deltaX -= (3 * this.viewWidth) / 5;
                this.cameraX += Math.max(1, Math.min(deltaX / 8, 50));
            }
            if (heroY < this.cameraY + (2 * this.viewHeight) / 5) {
                deltaY = heroY - this.cameraY;
                deltaY -= (2 * this.viewHeight) / 5;
                this.cameraY += Math.min(-1, Math.max(deltaY / 8, -50));
            }
            if (heroY > this.cameraY + (3 * this.viewHeight) / 5) {
                deltaY = heroY - this.cameraY;
                deltaY -= (3 * this.viewHeight) / 5;
                this.cameraY += Math.max(1, Math.min(deltaY / 8, 50));
            }
            // The upper bound is applied last, so it wins over 0 when the map is smaller than the
            // view.
            this.cameraX = Math.min((this.mapWidth * this.tileWidth) - this.viewWidth, Math.max(0, this.cameraX));
            this.cameraY = Math.min((this.mapHeight * this.tileHeight) - this.viewHeight, Math.max(0, this.cameraY));
        }
    }

    public final void setTarget(int screenX, int screenY, long duration) {
        this.targetX = screenX;
        this.targetY = screenY;
        this.followUntil = System.currentTimeMillis() + duration;
    }

    /**
     * Returns 0 for free space, 1 for a wall and 2 for emptyTile when soft is set, reading the
     * last layer; 0 when no map is loaded. Column 0 and columns past the map count as walls, while
     * rows from -4 to mapHeight + 4 outside the map are free. With 16-pixel tiles, ax 40 is column
     * 2.
     */
    public final int collide(int ax, int ay, boolean soft) {
        int collide = 0;
        int tileID;
        int row;
        int col;

        if (!this.loaded) {
        } else {
            col = ax / this.tileWidth;
            row = ay / this.tileHeight;

            /* Collsion with the side of tilemap */
            if (col <= 0 || row < -4 || col > this.mapWidth - 1 || row > this.mapHeight + 4) {
                collide = 1;

                /* Still inside tilemap */
            } else if (row >= 0 && row < this.mapHeight) {
                // The tile at (col, row) of the last layer lies at (layerCount - 1) * layerSize +
                // row * mapWidth + col, after the 5 header bytes.
                if (this.mapData[
                    (this.layerCount - 1) * this.layerSize + row * this.mapWidth + col + 5] != 0) {
                    tileID = this.mapData[
                        (this.layerCount - 1) * this.layerSize + row * this.mapWidth + col + 5] & 0xFF;
                    if (tileID != 0 && tileID != this.emptyTile) {
                        collide = 1;

                    } else if (soft && tileID == this.emptyTile) {
                        collide = 2;
                    }
                }
            }
        }
        return collide;
    }

    /* Tilemap renderer... */
    public final void draw(GameView view, Graphics g) {
        if(this.loaded) {
            // cameraX 40 with 16-pixel tiles starts at column 2, drawn from x = -8.
            firstCol = this.cameraX / this.tileWidth;
            firstRow = this.cameraY / this.tileHeight;
            offsetX = -this.cameraX % this.tileWidth;
            offsetY = -this.cameraY % this.tileHeight;

            /* Draw the layers in order, sprites go in with the sprite layer */
            for (int layer = 0; layer < this.layerCount - 1; layer++) {
                drawPass = 2;
                // On the sprite layer, paintOverlay(-1) runs first, then pass 1 paints stage-0
                // sprites cell by cell before pass 2 paints that layer's tiles over them.
                if (layer == this.spriteLayer - 1) {
                    drawPass = 1;
                    view.paintOverlay(g, -1);
                }
                for (int inner = drawPass; inner <= 2; inner++) {
                    // Cells run from bottom right to top left. Sprite cells reach 2 past the near
                    // edges and 2 to 4 past the far ones, so frames beginning off screen still
                    // paint; tiles stay within the visible cells.
                    for (int row = firstRow + visibleRows + 4; row >= firstRow - 2; row--) {
                        for (int col = firstCol + visibleCols + 2; col >= firstCol - 2; col--) {
                            switch (inner) {
                                case 1:
                                    view.paintSprites(g, col, row);
                                    break;
                                case 2:
                                    if (col >= firstCol && col <= firstCol + visibleCols
                                        && row >= firstRow && row <= firstRow + visibleRows
                                        && (currentTile = this.mapData[row * this.mapWidth + col + 5 + (layer * this.layerSize)] & 255) != 0) {
                                        // Tile numbers are 1-based with 0 for no tile; tile t
                                        // comes from column (t-1) % tilesPerRow and row (t-1) /
                                        // tilesPerRow, so t 10 with 8 per row is column 1, row 1.
                                        g.drawRegion(this.tileset, ((currentTile - 1) % tilesPerRow) * this.tileWidth, ((currentTile - 1) / tilesPerRow) * this.tileHeight, this.tileWidth, this.tileHeight, 0, (offsetX + ((col - firstCol) * this.tileWidth)), offsetY + ((row - firstRow) * this.tileHeight), 0);
                                    }
                                    break;
                            }
                        }
                    }
                }
                if (layer == this.spriteLayer - 1 && drawPass == 1) {
                    view.paintOverlay(g, 1);
                }
            }
            // The layer-2 overlay runs after every layer, putting those sprites and the titles on
            // top.
            view.paintOverlay(g, 2);
        }
    }
}
