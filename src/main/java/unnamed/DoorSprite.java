/*
 * Runs a timed hazard that switches between open and closed every interval ms unless locked is
 * nonzero. While open, each update passing isDivisible(tick, 60) plays the looping open sequence
 * and calls checkCollision with STATE_DEATH. An "openclose" message flips it early, and collide
 * returns 2 for a STATE_JUMP overlap.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;

public final class DoorSprite extends Sprite {

    private boolean open = false, requestedOpen = false;
    private int locked;
    private int interval;
    private long lastToggleTime;

    public DoorSprite (AnimSprite[] sprites, int p_x, int p_y, int depth) {
        super(sprites, 0, 0, SpawnThread.KIND_SHOCKER, depth);
        frames[0].addSequence(new int[]{0});
        frames[0].addSequence(new int[]{1, 2});
        frames[0].buildSequences();
        frames[0].selectSequence(1);
    }

    /**
     * Sets both flags alike so the first update sees no pending change; a nonzero p_state stops
     * the timed switching.
     */
    public final void configure(boolean requested, int p_duration, int p_state) {
        this.requestedOpen = requested;
        open = requested;
        interval = p_duration;
        locked = p_state;
    }

    public final void update(GameView gv, int tick) {
        // A request left by onData is applied here and restarts the interval timer.
        if (requestedOpen != open) {
            open = requestedOpen;
            lastToggleTime = gv.currentTime;
        }

        if (gv.currentTime - lastToggleTime > interval && locked == 0) {
            open = !open;
            requestedOpen = open;
            lastToggleTime = gv.currentTime;
        }

        if (isDivisible(tick, 60)) {
            if (open) {
                frames[0].playSequence(2, 0, 2, true);
                gv.checkCollision(this, SpawnThread.STATE_DEATH);
            } else {
                frames[0].playSequence(1, 0, 1, false);
            }
        }
    }

    public final int collide(GameView gv, Sprite sp, int state) {
        int result = 0;

        if (state == SpawnThread.STATE_JUMP) {
            if (frames[0].collidesWith(sp.frames[0], 5, gv.scale)) {
                result = 2;
            }
        }

        return result;
    }

    public final void onData(String key, int[] data) {
        if (key.equals("openclose")) {
            // The request is relative to the current state and takes effect on the next update.
            requestedOpen = !open;
        }
    }
}
