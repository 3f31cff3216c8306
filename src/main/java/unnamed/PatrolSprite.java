/*
 * Keeps a two-frame animation looping, replaying it on updates that pass isDivisible(tick, 900);
 * no position or other state changes here.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;

public final class PatrolSprite extends Sprite {
        
    public PatrolSprite (AnimSprite[] sprites, int p_x, int p_y, int depth) {
        super(sprites, 0, 0, SpawnThread.KIND_GIRL, depth);
        this.frames[0].addSequence(new int[]{0, 1});
        this.frames[0].buildSequences();
        this.frames[0].selectSequence(1);
    }
    
    public final void update (GameView p_game_view, int tick) {
        if (isDivisible(tick, 900)) {
            this.frames[0].playSequence(1, 0, 1, true);
        }
    }
}
