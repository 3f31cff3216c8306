/*
 * Runs a pushable block that falls under its own gravity, snaps to the ground grid, and reacts to
 * pushes and to the player standing on it. Its position lives in frames[0] rather than in x and y.
 * Horizontal movement comes only from collide. A STATE_JUMP check slides the block one pixel in
 * the pusher's facing if probe 4 and a recursive STATE_JUMP check for further sprites both find
 * nothing.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;

public final class Walker extends Sprite {
    /**
     * Fall speed, raised by 1 up to 5 while airborne and added to frames[0].y.
     */
    private int groundDebounce = 0;
    private boolean onGround = false;
    /**
     * Set from the constructor id; only the value 1 plays the sequence each update.
     */
    private int stateType = 1;

    public Walker(AnimSprite[] frames, int x, int y, int id, int depth) {
        super(frames, 0, 0, SpawnThread.KIND_CASE, depth);
        this.stateType = id;
        frames[0].addSequence(new int[]{0});
        frames[0].buildSequences();
        frames[0].selectSequence(1);
        // isSolid is passed to the map test of probe 1.
        frames[0].isSolid = true;
    }

    public final void update(GameView view, int tick) {
        // Probe results 1 and 2 both count as ground; any other nonzero value leaves onGround
        // unchanged.
        switch (this.frames[0].probeTerrain(view.tileMap, 1, view.scale)) {
            case 0:
                this.onGround = false;
                break;
            case 1:
                this.onGround = true;
                break;
            case 2:
                this.onGround = true;
        }

        // snap to the ground grid while standing
        if (this.onGround && this.frames[0].y % (8 * view.scale) != 0) {
            // With scale 2, y = 37 snaps to 37 / 16 * 16 = 32.
            this.frames[0].y = this.frames[0].y / (8 * view.scale) * (8 * view.scale);
        }

        if (!this.onGround) {
            if (this.groundDebounce < 5 && isDivisible(tick, 60)) {
                ++this.groundDebounce;
            }
        } else {
            this.groundDebounce = 0;
        }

        if (this.stateType == 1) {
            this.frames[0].playSequence(1, 0, 1, false);
        }

        // Stops falling once below cellCount + cellHeight + 10*scale.
        if (this.groundDebounce > 0 && this.frames[0].y < view.tileMap.cellCount + this.frames[0].cellHeight + 10 * view.scale) {
            this.frames[0].y += this.groundDebounce;
        }

        if (this.countdown > 0) {
            --this.countdown;
        }

    }

    /**
     * On STATE_JUMP, a sprite facing into this one pushes it 1 pixel its way if the space is clear
     * (result 1); otherwise the push is blocked (result 2). Either way the pusher is placed
     * against it. On STATE_WALK, a KIND_METROMAN sprite above is stood on top, 32*scale up.
     */
    public final int collide(GameView view, Sprite other, int event) {
        int result = 0;
        if (event == SpawnThread.STATE_JUMP) {
            // Keeps countdown nonzero for one update after each push.
            this.countdown = 1;
            if (this.frames[0].collidesWith(other.frames[0], 2, view.scale)) {
                this.frames[0].facing = other.frames[0].facing;
                // The recursive STATE_JUMP check lets this block push, or be stopped by, whatever
                // lies beyond it.
                if (this.frames[0].probeTerrain(view.tileMap, 4, view.scale) == 0 && view.checkCollision(this, SpawnThread.STATE_JUMP) == 0) {
                    result = 1;
                    this.frames[0].x += other.frames[0].facing;
                } else {
                    result = 2;
                }

                // The pusher's offset from the block depends on its kind. A KIND_METROMAN gets
                // -21*scale when facing 1 and +12*scale otherwise. A KIND_CASE gets (-facing <<
                // 4)*scale, for example -16*scale for facing 1. Any other kind gets 0.
                int offset = 0;
                if (other.kind == SpawnThread.KIND_METROMAN) {
                    if (other.frames[0].facing == 1) {
                        offset = -21 * view.scale;
                    } else {
                        offset = 12 * view.scale;
                    }
                }

                if (other.kind == SpawnThread.KIND_CASE) {
                    offset = (-other.frames[0].facing << 4) * view.scale;
                }

                other.x = this.frames[0].x + offset;
                other.frames[0].x = other.x;
            }
        } else if (event == SpawnThread.STATE_WALK && other.kind == SpawnThread.KIND_METROMAN && this.frames[0].collidesWith(other.frames[0], 3, view.scale)) {
            other.y = this.frames[0].y - 32 * view.scale;
            other.frames[0].y = other.y;
            result = 1;
        }

        return result;
    }
}
