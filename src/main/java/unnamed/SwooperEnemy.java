/*
 * Runs a hopping enemy that jumps toward the player at most once per 4000 ms and drifts sideways
 * only while airborne. It turns back once its net travel passes range, and fires one horizontal
 * projectile held in frames[1]. update moves the shot and steps any countdown-driven run. When no
 * countdown runs, it also applies jump physics and may start the firing run, whose countdown
 * launches the shot. collide removes 2 health per accepted hit and starts the hit or death
 * countdown.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;
import javax.microedition.lcdui.Graphics;

/**
 * Jumping enemy that shoots forward. health starts at 10 and loses 2 per hit, so it takes five
 * hits.
 */
public final class SwooperEnemy extends Sprite {
       
    /**
     * idleTicks is the vertical step added to y and altitude on each gated update, and it grows by
     * 1 each time while airborne. altitude is the sum of those steps and is 0 on the ground.
     * travel is the net x drift made while airborne.
     */
    private int stepSpeed = 0, direction = -1, idleTicks = 0;
    private long lastFireTime = 0, lastJumpTime = 0;
    private int range = 0, altitude = 0, travel = 0;
    
    public SwooperEnemy (AnimSprite[] sprites, int p_x, int p_y, int p_range, int depth) {
        super(sprites, p_x, p_y, SpawnThread.KIND_INSECT, depth);
        this.frames[0].addSequence(new int[]{0});
        this.frames[0].addSequence(new int[]{1});
        this.frames[0].addSequence(new int[]{0, 0, 0});
        this.frames[0].addSequence(new int[]{1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5});
        this.frames[0].addSequence(new int[]{1, 1, 1, 1, 1, 1, 1});
        this.frames[0].buildSequences();
        this.frames[0].selectSequence(1);
        this.frames[1].addSequence(new int[]{0});
        this.frames[1].visible = false;
        this.frames[1].buildSequences();
        this.frames[1].selectSequence(1);
        health = 10;
        range = p_range;
    }
        
    public final void update (GameView p_game_view, int tick) {
        if (this.frames[1].visible) {
            this.frames[1].x += this.stepSpeed;
            this.frames[1].playSequence(1, 0, 0, false);
            if (this.frames[1].x < -20 * p_game_view.scale
                    || this.frames[1].x > (p_game_view.tileMap.mapWidth - 4) * p_game_view.tileMap.tileWidth + 20 * p_game_view.scale
                    || this.frames[1].probeTerrain(p_game_view.tileMap, 4, p_game_view.scale) != 0
                    || p_game_view.checkCollision(this, SpawnThread.STATE_SHOOT) != 0) {
                this.frames[1].visible = false;
            }
        }
        
        if (altitude == 0) {
            // On the ground, integer division snaps y down to a multiple of 16*scale; for example,
            // y 70 at scale 2 becomes 64.
            y = y / (16 * p_game_view.scale) * (16 * p_game_view.scale);
        }
        
        if (countdown > 0 && isDivisible(tick, 60)) {
            countdown--;
            // The firing run (key 2) launches the shot as the countdown reaches 1, 10*scale ahead
            // and 33*scale above y. It also stamps lastFireTime for the fire delay below.
            if (this.frames[0].animKey == 2 && countdown == 1) {
                this.frames[1].x = x + 10 * p_game_view.scale * this.frames[0].facing;
                this.frames[1].y = y - 33 * p_game_view.scale;
                this.frames[1].setFacing(this.frames[0].facing);
                this.stepSpeed = this.frames[0].facing * (1 + p_game_view.scale);
                this.frames[1].visible = true;
                lastFireTime = p_game_view.currentTime;
            }
            
            // Hit (key 4) and death (key 3) runs are replayed on each countdown step.
            if (this.frames[0].animKey == 4) {
                this.frames[0].playSequence(5, 0, 4, false);
            }
            if (this.frames[0].animKey == 3) {
                this.frames[0].playSequence(4, 0, 3, false);
            }
            
            if (countdown == 0 && health > 0) {
                this.frames[0].playSequence(1, 0, 0, true);
            }
        }
        
        if (health > 0) {
            // The sprite acts only when idle and while y is below cellCount + 2*cellHeight.
            if (countdown == 0 && y < p_game_view.tileMap.cellCount + (this.frames[0].cellHeight << 1)) {
                if (isDivisible(tick, 120)) {
                    // While airborne, the step grows by 1 per gated update, acting as gravity. On
                    // the ground it resets and the enemy turns toward the player.
                    if (altitude != 0) {
                        idleTicks++;
                    } else {
                        idleTicks = 0;
                        if (p_game_view.player.x > x) {
                            this.direction = 1;
                        } else {
                            this.direction = -1;
                        }
                    }
                    
                    if (altitude == 0 && p_game_view.currentTime - lastJumpTime > 4000) {
                        lastJumpTime = p_game_view.currentTime;
                        // At scale 1 a jump starts with -6, then takes -5, -4, up to 6. altitude
                        // runs -6, -11 and peaks at -21, returning to exactly 0 after 13 gated
                        // steps.
                        idleTicks = -3 * (p_game_view.scale + 1);
                        if (p_game_view.player.x > x) {
                            this.direction = 1;
                        } else {
                            this.direction = -1;
                        }
                    }
                    
                    y += idleTicks;
                    altitude += idleTicks;
                }
                
                // Horizontal drift runs on every update, not just gated ones, and only while
                // airborne.
                if (altitude != 0) {
                    travel += this.direction * p_game_view.scale;
                    x += this.direction * p_game_view.scale;
                }
                
                // The fire delay is 1000 + health*200 ms, for example 3000 at full health and 1400
                // at health 2. Firing may start mid-jump, and the countdown then pauses jump and
                // drift until it ends.
                if (isDivisible(tick, 1200) && Math.abs(p_game_view.player.x - this.frames[0].x) < p_game_view.screenWidth && !this.frames[1].visible
                        && p_game_view.currentTime - lastFireTime > 1000 + health * 200) {
                    countdown = this.frames[0].playSequence(3, 0, 2, false);
                }
            }
            
            // These run after the player-facing choice above, so once travel is beyond range in
            // either direction they override it and steer back.
            if (travel < -range) {
                this.direction = 1;
            }
            if (travel > range) {
                this.direction = -1;
            }
            // Outside a countdown the airborne or ground frame is shown, with direction as the
            // second argument.
            if (countdown == 0) {
                if (altitude != 0) {
                    this.frames[0].playSequence(2, this.direction, 1, true);
                } else {
                    this.frames[0].playSequence(1, this.direction, 0, true);
                }
            }
        }
        this.frames[0].x = x;
        this.frames[0].y = y;
    }

    
    public final int collide (GameView p_game_view, Sprite p_sprite, int p_state) {
        // Hits are accepted even while a hit countdown runs.
        if (p_state == SpawnThread.STATE_HIT && health > 0 && this.frames[0].collidesWith(p_sprite.frames[0], 1, p_game_view.scale)) {
            --health;
            --health;
            if (health == 0) {
                countdown = this.frames[0].playSequence(4, 0, 3, false);
            } else {
                countdown = this.frames[0].playSequence(5, 0, 4, false);
            }
        }

        return 0;
    }

    
    public final boolean paintFrame (GameView p_game_view, Graphics p_graphics, int frame) {
        super.paintFrame(p_game_view, p_graphics, frame);
        // At full health the red fill is 10*scale wide, and it loses 2*scale per hit.
        if (health > 0) {
            p_graphics.setColor(0, 0, 0);
            p_graphics.fillRect(this.frames[0].x - 5 * p_game_view.scale - 1 - p_game_view.tileMap.cameraX - this.frames[0].facing * 5 * p_game_view.scale, this.frames[0].y - this.frames[0].cellHeight - p_game_view.tileMap.cameraY - 3 * p_game_view.scale - 1, 11 * p_game_view.scale, 2 * p_game_view.scale + 1);
            p_graphics.setColor(0xff, 0, 0);
            p_graphics.fillRect(this.frames[0].x - 5 * p_game_view.scale - p_game_view.tileMap.cameraX - this.frames[0].facing * 5 * p_game_view.scale, this.frames[0].y - this.frames[0].cellHeight - p_game_view.tileMap.cameraY - 3 * p_game_view.scale, health * p_game_view.scale, 2 * p_game_view.scale - 1);
        }

        return true;
    }
}
