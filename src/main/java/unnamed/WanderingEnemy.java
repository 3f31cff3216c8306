/*
 * Moves frames[0] one pixel per axis per update toward a target point, picking a new target from
 * currentTime once it reaches the old one. x and y are not changed in this class and serve as the
 * anchor for targets and the fire test. On updates passing isDivisible(tick, 150) it may drop a
 * projectile from frames[1] that falls by scale per update. collide removes 2 health per hit. At
 * 0, the target is pinned so the body sinks back to the anchor's height.
 */
package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;
import javax.microedition.lcdui.Graphics;

/**
 * Floats toward random points at or above its spawn y and drops a projectile. health starts at 10
 * and loses 2 per hit.
 */
public final class WanderingEnemy extends Sprite {
      
    private int dx = 0, dy = 0;
    private long lastFireTime = 0;
    private int wanderRange = 0, targetX = 0, targetY = 0;
    
    public WanderingEnemy (AnimSprite[] sprites, int p_x, int p_y, int p_range, int depth) {
        super(sprites, p_x, p_y, SpawnThread.KIND_ROBO, depth);
        this.frames[0].addSequence(new int[]{1});
        this.frames[0].addSequence(new int[]{0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 1});
        this.frames[0].addSequence(new int[]{4, 5, 4, 5, 4, 5});
        this.frames[0].buildSequences();
        this.frames[0].selectSequence(1);
        this.frames[1].addSequence(new int[]{0});
        this.frames[1].visible = false;
        this.frames[1].buildSequences();
        this.frames[1].selectSequence(1);
        health = 10;
        // p_range is used as a modulus when picking targets, so it must be nonzero.
        wanderRange = p_range;
        targetX = x;
        targetY = y;
    }
        
    public final void update (GameView gv, int tick) {
        if (this.frames[1].visible) {
            this.frames[1].y += gv.scale;
            this.frames[1].playSequence(1, 0, 0, false);
            // The falling shot is hidden once it passes (mapHeight + 4) tiles plus 20*scale, hits
            // terrain, or checkCollision reports a hit.
            if (this.frames[1].y > (gv.tileMap.mapHeight + 4) * gv.tileMap.tileHeight + 20 * gv.scale
                    || this.frames[1].probeTerrain(gv.tileMap, 4, gv.scale) != 0
                    || gv.checkCollision(this, SpawnThread.STATE_SHOOT) != 0) {
                this.frames[1].visible = false;
            }
        }
        
        if (countdown > 0 && isDivisible(tick, 120)) {
            countdown--;
            // The hit run (key 3) is replayed on each countdown step.
            if (this.frames[0].animKey == 3) {
                this.frames[0].playSequence(3, 0, 3, false);
            }
        }
        
        if (this.frames[0].x == targetX && this.frames[0].y == targetY && health > 0) {
            // Take wanderRange 40, scale 2 and currentTime 5010. For targetX: 5010 % 3139 = 1871,
            // % 40 = 31, minus 20 is 11, halved is 5, so targetX = x + 10. For targetY: 5010 %
            // 2723 = 2287, % 40 = 7, halved is 3, so targetY = y - 6.
            targetX = x + ((int) (gv.currentTime % 3139) % wanderRange - wanderRange / 2) / 2 * gv.scale;
            targetY = y - (int) (gv.currentTime % 2723) % wanderRange / 2 * gv.scale;
        }
        
        dx = 0;
        dy = 0;
        // The step is one pixel regardless of scale, so the body moves diagonally until one axis
        // matches.
        if (targetX > this.frames[0].x) {
            dx = 1;
        }
        if (targetX < this.frames[0].x) {
            dx = -1;
        }
        if (targetY > this.frames[0].y) {
            dy = 1;
        }
        if (targetY < this.frames[0].y) {
            dy = -1;
        }
        this.frames[0].x += dx;
        this.frames[0].y += dy;
        
        if (isDivisible(tick, 150)) {
            if (health > 0) {
                if (gv.currentTime - lastFireTime > 3000 && Math.abs(gv.player.x - this.frames[0].x) < gv.screenWidth 
                        && !this.frames[1].visible && y - this.frames[0].y > 50 * gv.scale) {
                    this.frames[1].x = this.frames[0].x + 10 * this.frames[0].facing * gv.scale;
                    this.frames[1].y = this.frames[0].y - 25 * gv.scale;
                    this.frames[1].visible = true;
                    lastFireTime = gv.currentTime;
                }
                if (countdown == 0) {
                    this.frames[0].playSequence(2, dx, 1, true);
                }
            } else {
                this.frames[0].playSequence(3, 0, 2, true);
            }
        }
    }
        
    public final int collide (GameView p_game_view, Sprite p_sprite, int p_state) {
        if (p_state == SpawnThread.STATE_HIT && health > 0 && this.frames[0].collidesWith(p_sprite.frames[0], 1, p_game_view.scale)) {
            --health;
            --health;
            if (health == 0) {
                this.frames[0].playSequence(3, 0, 2, true);
                // Pinning the target at the body's x and the anchor y makes the body sink straight
                // back to the anchor height. No new target is picked while health is 0.
                targetY = y;
                targetX = this.frames[0].x;
            } else {
                countdown = this.frames[0].playSequence(3, 0, 3, false);
            }
        }

        return 0;
    }
    
    public final boolean paintFrame (GameView p_game_view, Graphics p_graphics, int frame) {
        super.paintFrame(p_game_view, p_graphics, frame);
        if (health > 0) {
            p_graphics.setColor(0, 0, 0);
            p_graphics.fillRect(this.frames[0].x - 5 * p_game_view.scale - 1 - p_game_view.tileMap.cameraX - this.frames[0].facing * 5 * p_game_view.scale, this.frames[0].y - this.frames[0].cellHeight - p_game_view.tileMap.cameraY - 3 * p_game_view.scale - 1, 11 * p_game_view.scale, 2 * p_game_view.scale + 1);
            p_graphics.setColor(0xff, 0, 0);
            p_graphics.fillRect(this.frames[0].x - 5 * p_game_view.scale - p_game_view.tileMap.cameraX - this.frames[0].facing * 5 * p_game_view.scale, this.frames[0].y - this.frames[0].cellHeight - p_game_view.tileMap.cameraY - 3 * p_game_view.scale, health * p_game_view.scale, 2 * p_game_view.scale - 1);
        }

        return true;
    }
}
