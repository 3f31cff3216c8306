/*
 * Marks the level exit, a one-frame sprite. On each STATE_IDLE check with a sprite in mode-10
 * range, it sends "complete" to that sprite, and it always returns 0.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;

public final class Exit extends Sprite {
    public Exit(AnimSprite[] frames, int x, int y, int depth) {
        super(frames, 0, 0, SpawnThread.KIND_EXIT, depth);
        frames[0].addSequence(new int[] { 0 });
        frames[0].buildSequences();
        frames[0].selectSequence(1);
        this.flags = -1;
    }

    public final int collide(GameView view, Sprite other, int event) {
        if (event == SpawnThread.STATE_IDLE && this.frames[0].collidesWith(other.frames[0], 10, view.scale)) {
            other.onData("complete", null);
        }

        return 0;
    }
}
