/*
 * Runs a ground enemy that walks platforms, turns at ledges and walls, faces the player when near
 * and stops to fire one projectile when closer. update moves the projectile on every call.
 * Everything else runs only when isDivisible(tick, 60) holds, with animation steps gated on 240.
 * countdown locks the enemy while a firing, hurt or death sequence plays. collide takes hits that
 * cost health, and paintFrame adds a health bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;

/**
 * Enemy. health counts remaining hits (10 at start), frames[1] is its single projectile, and args
 * is the projectile speed. facing is the walk direction, with 0 meaning standing, and is kept
 * separate from frames[0].facing. onScreen holds whether probe 1 found ground.
 */
public final class Turret extends Sprite {
    private int args = 0;
    private int facing = -1;
    /**
     * Fall speed, raised by 1 up to 5 while no ground is found.
     */
    private int jumpCharge = 0;
    private boolean onScreen = false;
    /**
     * view.currentTime of the last shot or turn, used to space shots.
     */
    private long reloadTime = 0L;

    public Turret(AnimSprite[] frames, int x, int y, int depth) {
        super(frames, x, y, SpawnThread.KIND_MINION, depth);
        // Sequence keys are 1 idle, 2 walk, 3 fire, 4 hurt and 5 death, played elsewhere under
        // animKey 0, 1, 2, 3 and 4.
        frames[0].addSequence(new int[] { 0 });
        frames[0].addSequence(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
        frames[0].addSequence(new int[] { 9, 9, 9, 9, 9, 0 });
        frames[0].addSequence(new int[] { 10, 10, 10, 10, 10, 0 });
        frames[0].addSequence(new int[] { 10, 10, 11, 11, 12, 12 });
        frames[0].buildSequences();
        frames[0].selectSequence(1);
        // A two-frame loop for the projectile, hidden until fired.
        frames[1].addSequence(new int[] { 0, 0, 1, 1, });
        frames[1].visible = false;
        frames[1].buildSequences();
        frames[1].selectSequence(1);
        health = 10;
    }

    public final void update(GameView view, int tick) {
        // move the projectile and drop it once it leaves the map or hits something
        if (this.frames[1].visible) {
            this.frames[1].x += this.args;
            this.frames[1].playSequence(1, 0, 0, true);
            // The right limit is the map width less 4 tiles, plus 20*scale. Probe 4 finding
            // terrain, or a nonzero STATE_SHOOT result, also removes the shot.
            if (this.frames[1].x < -20 * view.scale || this.frames[1].x > (view.tileMap.mapWidth - 4) * view.tileMap.tileWidth + 20 * view.scale || this.frames[1].probeTerrain(view.tileMap, 4, view.scale) != 0 || view.checkCollision(this, SpawnThread.STATE_SHOOT) != 0) {
                this.frames[1].visible = false;
            }
        }

        if (isDivisible(tick, 60)) {
            this.onScreen = this.frames[0].probeTerrain(view.tileMap, 1, view.scale) != 0;
            if (this.onScreen) {
                this.y = this.y / (16 * view.scale) * (16 * view.scale);
            }

            // Each step advances the running sequence chosen by animKey: firing (2), hurt (3),
            // which also pushes the body back one scale step against its facing, and death (4).
            if (this.countdown > 0 && isDivisible(tick, 240)) {
                --this.countdown;
                if (this.frames[0].animKey == 2) {
                    this.frames[0].playSequence(3, 0, 2, false);
                    // Firing starts at countdown 6, the length of sequence 3, so the shot leaves
                    // on the second step. At scale 2 it starts 40 pixels ahead and 66 up, and
                    // moves 3 pixels per update.
                    if (this.countdown == 4) {
                        this.frames[1].x = this.x + 20 * this.frames[0].facing * view.scale;
                        this.frames[1].y = this.y - 33 * view.scale;
                        this.frames[1].setFacing(this.frames[0].facing);
                        this.args = this.frames[0].facing * (1 + view.scale);
                        this.frames[1].visible = true;
                        this.reloadTime = view.currentTime;
                    }
                }

                if (this.frames[0].animKey == 3) {
                    this.frames[0].playSequence(4, 0, 3, false);
                    this.x -= this.frames[0].facing * view.scale;
                }

                if (this.frames[0].animKey == 4) {
                    this.frames[0].playSequence(5, 0, 4, false);
                }

                // A living enemy returns to idle when the countdown ends. A dead one keeps the
                // frame its death sequence stopped on.
                if (this.countdown == 0 && this.health > 0) {
                    this.frames[0].playSequence(1, 0, 0, false);
                }
            }

            // Moves only while alive and idle, and while above a line two cell heights below
            // cellCount.
            if (this.health > 0 && this.countdown == 0 && this.y < view.tileMap.cellCount + (this.frames[0].cellHeight << 1)) {
                if (this.jumpCharge == 0) {
                    // Walks one pixel per step, and only while not falling.
                    this.x += this.facing;
                }

                this.y += this.jumpCharge;
                if (Math.abs(this.x - view.player.x) < 75 * view.scale) {
                    if (this.x < view.player.x) {
                        this.facing = 1;
                    } else {
                        this.facing = -1;
                    }

                    // Turning toward the player restarts the reload delay.
                    if (this.frames[0].facing != this.facing) {
                        this.reloadTime = view.currentTime;
                        this.frames[0].setFacing(this.facing);
                    }
                }

                if (Math.abs(this.x - view.player.x) < 50 * view.scale && this.countdown == 0) {
                    this.facing = 0;
                    // Reload is 1000 + health*200 view.currentTime units: 3000 with 10 hits left,
                    // 1200 with 1. The previous shot must be gone first.
                    if (isDivisible(tick, 1200) && !this.frames[1].visible && view.currentTime - this.reloadTime > 1000 + this.health * 200) {
                        this.countdown = this.frames[0].playSequence(3, 0, 2, false);
                    }
                }

                // turn around at ledges and walls
                if (this.facing == -1) {
                    // Probe 8 or 9 finding nothing below the next step means a ledge. Probe 2
                    // looks for a wall using frames[0].facing.
                    if (this.frames[0].probeTerrain(view.tileMap, 8, view.scale) == 0 || this.frames[0].probeTerrain(view.tileMap, 2, view.scale) != 0) {
                        this.facing = 1;
                    }
                } else if (this.facing == 1) {
                    if (this.frames[0].probeTerrain(view.tileMap, 9, view.scale) == 0 || this.frames[0].probeTerrain(view.tileMap, 2, view.scale) != 0) {
                        this.facing = -1;
                    }
                }

                if (!this.onScreen) {
                    if (this.jumpCharge < 5) {
                        ++this.jumpCharge;
                    }
                } else if (this.jumpCharge > 0) {
                    // Landing stands the enemy. After that, only the player range check sets a
                    // walk direction again.
                    this.jumpCharge = 0;
                    this.facing = 0;
                }

                // The walk sequence also sets frames[0] facing from this.facing.
                if (this.onScreen && this.facing != 0 && this.jumpCharge == 0 && isDivisible(tick, 240)) {
                    this.frames[0].playSequence(2, this.facing, 1, true);
                }
            }
        }

        this.frames[0].x = this.x;
        this.frames[0].y = this.y;
    }

    public final int collide(GameView view, Sprite other, int event) {
        // Hits count only from more than 10*scale away horizontally. Each hit costs one health, and
        // the last one plays the death sequence.
        if (event == SpawnThread.STATE_HIT && this.health > 0 && Math.abs(this.frames[0].x - other.frames[0].x) > 10 * view.scale && this.frames[0].collidesWith(other.frames[0], 1, view.scale)) {
            --this.health;
            if (this.health == 0) {
                // Both sequences have 6 frames, so either one locks the enemy for 6 countdown
                // steps.
                this.countdown = this.frames[0].playSequence(5, 0, 4, false);
            } else {
                this.countdown = this.frames[0].playSequence(4, 0, 3, false);
            }
        }

        return 0;
    }

    public final boolean paintFrame(GameView view, Graphics g, int frame) {
        super.paintFrame(view, g, frame);
        // health bar above the sprite
        if (this.health > 0) {
            // Coordinates are on screen, with the camera subtracted. The bar sits 3*scale above y
            // - cellHeight and shifts 5*scale against the facing.
            g.setColor(0, 0, 0);
            // The black border is 1 pixel larger than the red bar. The red width is health*scale,
            // so a full 10 fills 10*scale of the 11*scale border.
            g.fillRect(this.frames[0].x - 5 * view.scale - 1 - view.tileMap.cameraX - this.frames[0].facing * 5 * view.scale, this.frames[0].y - this.frames[0].cellHeight - view.tileMap.cameraY - 3 * view.scale - 1, 11 * view.scale, 2 * view.scale + 1);
            g.setColor(255, 0, 0);
            g.fillRect(this.frames[0].x - 5 * view.scale - view.tileMap.cameraX - this.frames[0].facing * 5 * view.scale, this.frames[0].y - this.frames[0].cellHeight - view.tileMap.cameraY - 3 * view.scale, this.health * view.scale, 2 * view.scale - 1);
        }

        return true;
    }
}
