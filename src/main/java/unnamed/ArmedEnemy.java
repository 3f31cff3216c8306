/*
 * Drives a ground enemy through a four-phase cycle, with a single horizontal projectile held in
 * frames[1]. Phase 1 waits a delay that depends on the tick. Phase 2 plays the firing run, and its
 * countdown launches the shot. Phase 3 rises maxHits/2 steps, rounded up, once the player is
 * within a screen width, and phase 4 comes back down by the same count before returning to phase
 * 1. update advances the shot, then any running countdown, then the phase logic. collide accepts
 * hits only while moveCount is 0 in phase 1 or 3, and restarts the cycle at phase 3.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;
import javax.microedition.lcdui.Graphics;

/**
 * Enemy with a projectile in frames[1]. Here health is the remaining hit count: it starts at 10,
 * drops by one per accepted hit, and reaching 0 sets levelWon.
 */
public final class ArmedEnemy extends Sprite {
      
    /**
     * moveCount grows by 2 per rising update and shrinks by 2 per falling one, so it is 0 only
     * before a rise or after a full descent. swayAmount is the x shift on gated rise or fall
     * updates, and it stays 0 until the first phase 4 sets it.
     */
    private int pushSpeed = 0, maxHits = 0, swayAmount = 0, moveCount = 0, phase = 1;
    /**
     * Time in ms when the current phase began; every phase's wait is measured from it.
     */
    private long stateStart = 0;
    
    public ArmedEnemy (AnimSprite[] sprites, int p_x, int p_y, int hp, int depth) {
        super(sprites, p_x, p_y, SpawnThread.KIND_MEGA, depth);
        // update and collide select these by position, counting from 1: 4 is the 17-frame firing
        // run, 5 the hit and 6 the death. They pass keys 3, 4 and 5, which update's switch tests.
        this.frames[0].addSequence(new int[]{0, 1});
        this.frames[0].addSequence(new int[]{4});
        this.frames[0].addSequence(new int[]{0, 0, 0, 1, 1, 1});
        this.frames[0].addSequence(new int[]{2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 5, 5, 5});
        this.frames[0].addSequence(new int[]{6, 6, 6, 6});
        this.frames[0].addSequence(new int[]{7, 7});
        this.frames[0].buildSequences();
        this.frames[0].selectSequence(1);
        this.frames[1].addSequence(new int[]{0, 0, 1, 1});
        this.frames[1].visible = false;
        this.frames[1].buildSequences();
        this.frames[1].selectSequence(1);
        health = 10;
        // hp only caps moveCount, so it sets the rise height: hp 5 gives moveCount 0, 2, 4, 6,
        // which is three steps up and three down.
        maxHits = hp;
    }

    
    public final void update (GameView gv, int tick) {
        if (this.frames[1].visible) {
            // The shot moves pushSpeed per update. It is hidden once it is more than 20*scale
            // outside the map, hits terrain, or checkCollision reports a hit; checkCollision is
            // reached only when the first three tests fail.
            this.frames[1].x += pushSpeed;
            this.frames[1].playSequence(1, 0, 0, true);
            if (this.frames[1].x < -20 * gv.scale
                    || this.frames[1].x > (gv.tileMap.mapWidth - 4) * gv.tileMap.tileWidth + 20 * gv.scale
                    || this.frames[1].probeTerrain(gv.tileMap, 4, gv.scale) != 0
                    || gv.checkCollision(this, SpawnThread.STATE_SHOOT) != 0) {
                this.frames[1].visible = false;
            }
        }
        
        // While countdown > 0 an animation is counting down, and the phase logic below is
        // skipped.
        if (countdown > 0 && isDivisible(tick, 240)) {
            switch (this.frames[0].animKey) {
            case 3:
                this.frames[0].playSequence(4, 0, 3, false);
                // As the countdown is about to drop from 3, the shot starts 20*scale ahead of x
                // and 33*scale above y. At scale 2 facing -1, pushSpeed is -3.
                if (countdown == 3) {
                    this.frames[1].x = x + 20 * gv.scale * this.frames[0].facing;
                    this.frames[1].y = y - 33 * gv.scale;
                    this.frames[1].setFacing(this.frames[0].facing);
                    this.pushSpeed = this.frames[0].facing * (1 + gv.scale);
                    this.frames[1].visible = true;
                }
                // The last firing step moves on to phase 3 with a fresh stateStart, so phase 3's
                // 2000 ms wait starts after the shot.
                if (countdown == 1) {
                    phase = 3;
                    stateStart = gv.currentTime;
                }
                break;
            case 4:
                this.frames[0].playSequence(5, 0, 4, true);
                break;
            case 5:
                this.frames[0].playSequence(6, 0, 5, true);
            }
            countdown--;
            if (health > 0 && countdown == 0) {
                this.frames[0].playSequence(1, 0, 0, false);
            }
        }
        
        if (countdown == 0 && health > 0) {
            if (phase == 1
                    && gv.currentTime - stateStart > 500 + tick % 2750) {
                phase = 2;
                // The phase 2 check below still runs in this same update, so phase 3 may follow at
                // once if more than 1000 ms have already passed.
                countdown = this.frames[0].playSequence(4, 0, 3, false);
            }
            if (phase == 2 && gv.currentTime - stateStart > 1000) {
                phase = 3;
                stateStart = gv.currentTime;
            }
            if (phase == 3
                    && Math.abs(gv.player.x - this.frames[0].x)
                    < gv.screenWidth
                    && gv.currentTime - stateStart > 2000) {
                // Each rise step adds 2 to moveCount and lowers y by scale. x shifts only on
                // updates passing isDivisible(tick, 120 / scale).
                if (moveCount < maxHits) {
                    this.frames[0].playSequence(3, 0, 2, true);
                    moveCount += 2;
                    y -= gv.scale;
                    if (isDivisible(tick, 120 / gv.scale)) {
                        x -= swayAmount;
                    }
                } else {
                    phase = 4;
                    this.frames[0].playSequence(1, 0, 0, true);
                    stateStart = gv.currentTime;
                    // For non-negative tick this gives -2..2, e.g. 1000/177 = 5, 5%5 = 0, so -2.
                    swayAmount = tick / 177 % 5 - 2;
                }
            }
            if (phase == 4 && gv.currentTime - stateStart > 3000) {
                // The descent mirrors the rise in y, so y returns to its start. x need not return,
                // since sway steps depend on which ticks pass the gate.
                if (moveCount > 0) {
                    this.frames[0].playSequence(2, 0, 1, true);
                    moveCount -= 2;
                    y += gv.scale;
                    if (isDivisible(tick, 120 / gv.scale)) {
                        x += swayAmount;
                    }
                } else {
                    phase = 1;
                    this.frames[0].playSequence(1, 0, 0, true);
                    stateStart = gv.currentTime;
                }
            }
        }
        
        if (health > 0 && phase == 1 && isDivisible(tick, 600)) {
            this.frames[0].playSequence(1, 0, 0, true);
        }
        if (moveCount == 0) {
            if (x > gv.player.x) {
                this.frames[0].setFacing(-1);
            } else {
                this.frames[0].setFacing(1);
            }
        }
        this.frames[0].x = x;
        this.frames[0].y = y;
    }
        
    public final int collide (GameView p_game_view, Sprite p_sprite, int p_state) {
        // A hit counts only when no countdown runs, the enemy is alive with moveCount 0 in phase 1
        // or 3, the two facings differ and the frames overlap.
        if (countdown == 0 && p_state == SpawnThread.STATE_HIT && health > 0 && moveCount == 0 && (phase == 1 || phase == 3) && this.frames[0].facing != p_sprite.frames[0].facing && this.frames[0].collidesWith(p_sprite.frames[0], 1, p_game_view.scale)) {
            --health; 
            if (health == 0) {
                countdown = this.frames[0].playSequence(6, 0, 5, false);
                p_game_view.levelWon = true;
            } else {
                countdown = this.frames[0].playSequence(5, 0, 4, false);
                phase = 3;
                // Backdating stateStart by 3000 ms clears phase 3's 2000 ms wait. The enemy
                // therefore rises as soon as the hit countdown ends and the player is in range.
                stateStart = p_game_view.currentTime - 3000L;
            }
        }

        return 0;
    }
    
    public final boolean paintFrame (GameView p_game_view, Graphics p_graphics, int frame) {
        super.paintFrame(p_game_view, p_graphics, frame);
        // The bar sits 3*scale above the cell top (y - cellHeight). Its left edge is x - 5*scale -
        // facing*5*scale in view space: at scale 2 that is x - 20 facing right and x facing left.
        if (health > 0) {
            p_graphics.setColor(0, 0, 0);
            // Health bar: a black frame 11*scale wide, one pixel larger on the top and left, under
            // a red fill health*scale wide.
            p_graphics.fillRect(this.frames[0].x - 5 * p_game_view.scale - 1 - p_game_view.tileMap.cameraX - this.frames[0].facing * 5 * p_game_view.scale, this.frames[0].y - this.frames[0].cellHeight - p_game_view.tileMap.cameraY - 3 * p_game_view.scale - 1, 11 * p_game_view.scale, 2 * p_game_view.scale + 1);
            p_graphics.setColor(0xff, 0, 0);
            p_graphics.fillRect(this.frames[0].x - 5 * p_game_view.scale - p_game_view.tileMap.cameraX - this.frames[0].facing * 5 * p_game_view.scale, this.frames[0].y - this.frames[0].cellHeight - p_game_view.tileMap.cameraY - 3 * p_game_view.scale, health * p_game_view.scale, 2 * p_game_view.scale - 1);
        }

        return true;
    }
}
