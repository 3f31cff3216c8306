/*
 * Holds one sprite sheet cut into equal cells, a set of frame sequences over those cells, and a
 * position, and draws the current cell relative to the tile map camera. Sequences are queued with
 * addSequence, fixed by buildSequences, then chosen by 1-based key through selectSequence or
 * playSequence. playSequence also steps through the chosen sequence and records which animation is
 * running in animKey. facing and flipFlag change together, and draw passes flipFlag to drawRegion
 * as the transform. probeTerrain and collidesWith give numbered point tests against the tile map
 * and box tests against other sprites.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite {
    private Image spriteImage;
    private int[] currentSequence;
    private int[][] frameSequences;
    /**
     * Sequences queued by addSequence. buildSequences empties this list and sets it to null, so
     * every addSequence call must come before buildSequences.
     */
    private Vector tempSequences = new Vector();
    /**
     * Subtracted from y to get the top edge of the drawn cell; cellWidth2 does the same for x, so
     * x,y is an anchor point rather than the cell's corner.
     */
    private int cellHeight2;
    /**
     * Always equal to cellWidth; probeTerrain reaches ahead of the sprite by fractions of it.
     */
    private int cellStride;
    public int cellHeight;
    private int cellWidth;
    private int cellWidth2;
    /**
     * Cells per sheet row, used to turn a frame index into a column and a row.
     */
    private int columns;
    /**
     * The duration value last given to playSequence. A new value restarts the sequence, so callers
     * treat it as an animation-state id.
     */
    public int animKey = 0;
    public int facing = 1;
    /**
     * Transform passed to drawRegion: 0 (none) for facing 1, 2 (mirror) for facing -1.
     */
    private int flipFlag = 0;
    private int currentFrame;
    /**
     * Index into currentSequence; currentFrame is the cell stored there.
     */
    private int seqPos;
    public int x = 0;
    public int y = 0;
    public boolean visible = true;
    /**
     * Passed as the last argument of the map test for probes 1 and 7.
     */
    public boolean isSolid = false;

    public AnimSprite(Image frames, int cellWidth, int cellHeight, int cellWidth2, int cellHeight2, int x, int y) {
        this.spriteImage = frames;
        this.currentFrame = 0;
        this.visible = true;
        this.seqPos = 0;
        this.animKey = 0;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // Integer division drops any partial column at the right of the sheet; a cellWidth of 0
        // throws ArithmeticException here.
        this.columns = frames.getWidth() / cellWidth;
        this.cellStride = cellWidth;
        this.cellHeight2 = cellHeight2;
        this.cellWidth2 = cellWidth2;
        this.x = x;
        this.y = y;
        animKey = 0;
    }

    public final void addSequence(int[] sequence) {
        tempSequences.addElement(sequence);
    }

    /**
     * Copies the queued sequences in the order they were added, so the first one added gets key 1.
     */
    public final void buildSequences() {
        this.frameSequences = new int[tempSequences.size()][];
        for (int i = 0; i < this.frameSequences.length; i++) {
            this.frameSequences[i] = (int[]) tempSequences.elementAt(i);
        }
        tempSequences.removeAllElements();
        tempSequences = null;
    }

    public final void setFacing(int dir) {
        if (this.facing != dir) {
            this.facing = dir;
            // 1 - 1 = 0 and 1 - (-1) = 2. Nothing changes unless the facing really differs.
            this.flipFlag = 1 - dir;
        }
    }

    /**
     * Tests one map point chosen by direction, offset from x,y by multiples of scale or fractions
     * of cellStride, and returns map.collide's result. An unknown direction returns 0. Probes 2, 5
     * and 6 test a second, higher point only when the first returns 0.
     */
    public final int probeTerrain(TileMap map, int direction, int scale) {
        int result;
        result = 0;
        switch (direction) {
            case 1:
                result = map.collide(this.x + 5 * scale, this.y - 16 * scale, this.isSolid);
                break;
            case 2:
                // cellStride / 6 is divided before the facing multiply: a cellStride of 48 gives
                // 8, so the point lies 8 pixels ahead in the facing direction.
                result = map.collide(this.x + this.cellStride / 6 * this.facing, this.y - 18 * scale, false);
                if (result == 0) {
                    result = map.collide(this.x + this.cellStride / 6 * this.facing, this.y - 34 * scale, false);
                }
                break;
            case 3:
                result = map.collide(this.x + 3 * scale, this.y - 32 * scale, true);
                break;
            case 4:
                result = map.collide(this.x - 7 * scale + this.cellStride / 8 * this.facing, this.y - 18 * scale, false);
                break;
            case 5:
                // Cases 5 and 6 ignore facing and always reach right and left of the sprite
                // respectively.
                result = map.collide(this.x + 2 * scale + this.cellStride / 8, this.y - 18 * scale, false);
                if (result == 0) {
                    result = map.collide(this.x + 2 * scale + this.cellStride / 8, this.y - 32 * scale, false);
                }
                break;
            case 6:
                result = map.collide(this.x + 2 * scale - this.cellStride / 8, this.y - 18 * scale, false);
                if (result == 0) {
                    result = map.collide(this.x + 2 * scale - this.cellStride / 8, this.y - 34 * scale, false);
                }
                break;
            case 7:
                result = map.collide(this.x + 3 * scale, this.y - 32 * scale, this.isSolid);
                break;
            case 8:
                result = map.collide(this.x - 16 * scale, this.y - 16 * scale, false);
                break;
            case 9:
                result = map.collide(this.x + 16 * scale, this.y - 16 * scale, false);
        }
        return result;
    }

    /**
     * Box test against other for one of eleven numbered shapes. Each shape compares the x and y
     * gaps with fractions of the two cell sizes or with multiples of scale, and an unmatched mode
     * returns false. Example for mode 1: two 40-pixel-wide cells allow an x gap under 80 / 3 = 26.
     */
    public final boolean collidesWith(AnimSprite other, int mode, int scale) {
        switch (mode) {
            case 1:
                if (Math.abs(other.x + 4 * scale - this.x) < (other.cellWidth + this.cellWidth) / 3 &&
                        Math.abs(other.y - this.y) < Math.min(other.cellHeight, this.cellHeight) / 2) {
                    return true;
                }
                break;
            case 2:
                // (other.x - this.x) * other.facing < 0 holds when other faces toward this sprite:
                // for example, other to the left and facing 1.
                if ((other.x - this.x) * other.facing < 0 &&
                        Math.abs(other.x - this.x + 8) < 21 * scale &&
                        Math.abs(other.y - this.y) < this.cellHeight / 3) {
                    return true;
                }
                break;
            case 3:
                if (Math.abs(other.x - this.x + 7 * scale) < Math.max((other.cellWidth + this.cellWidth) / 5, 10 * scale) &&
                        this.y - other.y - 10 * scale > 0 &&
                        Math.abs(this.y - other.y) < this.cellHeight - 6 * scale) {
                    return true;
                }
                break;
            case 4:
                if (Math.abs(other.x - this.x) < (other.cellWidth + this.cellWidth) / 3 &&
                        other.y < this.y &&
                        Math.abs(other.y - this.y) < this.cellHeight) {
                    return true;
                }
                break;
            case 5:
                if ((other.x - this.x) * other.facing < 0 &&
                        Math.abs(other.x - this.x) < other.cellWidth / 3 + 10 * scale &&
                        Math.abs(other.y - this.y) < this.cellHeight / 4) {
                    return true;
                }
                break;
            case 6:
                if (Math.abs(other.x - this.x + 3 * scale) < (other.cellWidth + this.cellWidth) / 5 &&
                        Math.abs(this.y - other.y) < this.cellHeight - 7 * scale) {
                    return true;
                }
                break;
            case 7:
                if (Math.abs(other.x - this.x + 3 * scale) < (other.cellWidth + this.cellWidth) / 5 &&
                        Math.abs(other.y - this.y) < this.cellHeight) {
                    return true;
                }
                break;
            case 8:
                // True when this sits higher than other by more than this.cellHeight but less than
                // other.cellHeight, within half the narrower width.
                if (Math.abs(other.x - this.x) < Math.min(other.cellWidth, this.cellWidth) / 2 &&
                        this.y < other.y - this.cellHeight &&
                        this.y > other.y - other.cellHeight) {
                    return true;
                }
                break;
            case 9:
                if (Math.abs(other.x - this.x - 7 * scale) < Math.min(other.cellWidth, this.cellWidth) / 3 &&
                        Math.abs(other.y - this.y) < 15 * scale) {
                    return true;
                }
                break;
            case 10:
                if (Math.abs(other.x - this.x) < this.cellWidth &&
                        Math.abs(other.y - this.y) < other.cellHeight) {
                    return true;
                }
                break;
            case 11:
                // True when this is below other by less than this.cellHeight and within a quarter
                // of this cell's width.
                if (Math.abs(other.x - this.x) < this.cellWidth / 4 &&
                        this.y > other.y &&
                        this.y - other.y < this.cellHeight) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Keys are 1-based: key 1 selects frameSequences[0]. Playback restarts at the first frame.
     */
    public final void selectSequence(int i) {
        this.currentSequence = this.frameSequences[i - 1];
        this.seqPos = 0;
        this.currentFrame = this.currentSequence[this.seqPos];
    }

    /**
     * Plays sequence key under the animation id duration. A new duration restarts key from its
     * first frame. The same duration advances one step, wrapping only when force is true and
     * otherwise holding the last frame. Returns the length of sequence key, which callers use as a
     * countdown. Key 0 returns 0 and only refreshes currentFrame, so a sequence must already be
     * selected. Example: playSequence(5, 0, 4, false) on sequence {19, 20, 21} sets animKey 4 and
     * returns 3.
     */
    public final int playSequence(int key, int direction, int duration, boolean force) {
        int i = 0;
        if (key != 0) {
            // A nonzero direction is taken as a facing of 1 or -1, as in setFacing.
            if (direction != 0 && this.flipFlag != 1 - direction) {
                this.facing = direction;
                this.flipFlag = 1 - direction;
            }
            if (this.animKey != duration) {
                this.animKey = duration;
                this.selectSequence(key);
            } else if (force || this.seqPos < this.currentSequence.length - 1) {
                this.seqPos = (this.seqPos + 1) % this.currentSequence.length;
            }
            i = this.frameSequences[key - 1].length;
        }
        this.currentFrame = this.currentSequence[this.seqPos];
        return i;
    }

    public final boolean draw(GameView view, Graphics g) {
        if (this.currentSequence == null || !this.visible) {
            return false;
        }

        // Skips drawing when the cell rectangle, whose left edge is x - cellWidth2, lies wholly
        // outside the camera view.
        if (x - cellWidth2 + cellWidth < view.tileMap.cameraX ||
                x - cellWidth2 > view.tileMap.cameraX + view.screenWidth ||
                y - cellHeight2 + cellHeight < view.tileMap.cameraY ||
                y - cellHeight2 > view.tileMap.cameraY + view.screenHeight) {
            return false;
        }

        // a negative frame index draws that frame unflipped
        if (this.currentFrame < 0) {
            g.drawRegion(
                spriteImage,
                -this.currentFrame % this.columns * this.cellWidth,
                -this.currentFrame / this.columns * this.cellHeight,
                this.cellWidth, this.cellHeight,
                0,
                x - view.tileMap.cameraX - cellWidth2,
                y - view.tileMap.cameraY - cellHeight2,
                0
            );
        } else {
            // Frame 7 on a 5-column sheet is column 7 % 5 = 2 and row 7 / 5 = 1. An anchor of 0 is
            // treated by drawRegion as top-left.
            g.drawRegion(
                spriteImage,
                this.currentFrame % this.columns * this.cellWidth,
                this.currentFrame / this.columns * this.cellHeight,
                this.cellWidth, this.cellHeight,
                this.flipFlag,
                x - view.tileMap.cameraX - cellWidth2,
                y - view.tileMap.cameraY - cellHeight2,
                0
            );
        }
        return true;
    }
}
