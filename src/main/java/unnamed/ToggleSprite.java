/*
 * Runs a timed hazard that alternates between open and closed every interval ms unless locked is
 * nonzero, or early on an "openclose" message. On updates passing isDivisible(tick, 60) it plays
 * sequence 2 ({0,1,2}) and calls checkCollision with STATE_DEATH while open. While closed it plays
 * sequence 3 ({2,1,0}).
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;

public final class ToggleSprite extends Sprite {
       
    private boolean open = false, requestedOpen = false;
    private int locked;
    private int interval;
    private long lastToggleTime;
    
    public ToggleSprite (AnimSprite[] sprites, int p_x, int p_y, int depth) {
        super(sprites, 0, 0, SpawnThread.KIND_ARROWS, depth);
        this.frames[0].addSequence(new int[]{0});
        this.frames[0].addSequence(new int[]{0, 1, 2});
        this.frames[0].addSequence(new int[]{2, 1, 0});
        this.frames[0].buildSequences();
        this.frames[0].selectSequence(1);
    }
    
    /**
     * Both flags get p_flag so no change is pending at start; a nonzero p_state stops the
     * timer-driven flips.
     */
    public final void configure (boolean p_flag, int p_duration, int p_state) {
        requestedOpen = p_flag;
        open = p_flag;
        interval = p_duration;
        locked = p_state;
    }
        
    public final void update (GameView p_game_view, int tick) {
        if (requestedOpen != open) {
            open = requestedOpen;
            lastToggleTime = p_game_view.currentTime;
        }
        // The timed flip also sets requestedOpen, keeping both flags equal so the check above
        // stays idle.
        if (p_game_view.currentTime - lastToggleTime > interval && locked == 0) {
            open = !open;
            requestedOpen = open;
            lastToggleTime = p_game_view.currentTime;
        }
        if (isDivisible(tick, 60)) {
            if (open) {
                this.frames[0].playSequence(2, 0, 2, false);
                p_game_view.checkCollision(this, SpawnThread.STATE_DEATH);
            } else {
                this.frames[0].playSequence(3, 0, 3, false);
            }
        }
    }
    
    public final void onData (String p_name, int[] p_data) {
        if (p_name.equals("openclose")) {
            // Requests the opposite of the current state; update applies it and restarts the
            // timer.
            requestedOpen = !open;
        }
    }
}
