/*
 * Runs the player figure each frame. update reads ground contact from terrain probes and sprite
 * collisions, applies horizontal speed, gravity and landing, steps timed animations through
 * countdown, and keeps the camera following. onEvent turns input into speed, jumps, crouch and
 * fire. collide reacts to hits and to sprites standing on the figure. Damage goes to energyBar as
 * a "hit" message, and its health decides whether control and animation resets continue. An onData
 * "complete" message sets view.levelWon one countdown step later.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.InputState;
import app.game.Sprite;
import app.game.SpawnThread;

/**
 * Player-controlled figure. args is horizontal speed and jumpCharge is vertical speed (negative
 * rises). A nonzero countdown runs an animation and freezes movement. Sequence keys: 2
 * moving, 3 airborne, 4 crouched, 5 firing, 6 hurt, 7 after the final hit, 8 pushing.
 */
public final class Boss extends Sprite {
    private int jumpCharge = 0;
    /**
     * Last STATE_JUMP collision result; a nonzero value selects the pushing animation. It keeps
     * its old value on updates where the earlier move checks fail.
     */
    private int pushResult = 0;
    /**
     * Sum of downward speeds since the figure last stood. Past 50*scale it lets movement in the
     * air run the walk animation and the speed decay.
     */
    private int airborneTimer = 0;
    private boolean onGround = false;
    private int args = 0;
    private Sprite energyBar;
    private boolean canControl = false;

    private Boss(AnimSprite[] frames, int x, int y, int depth) {
        super(frames, x, y, SpawnThread.KIND_METROMAN, depth);
        // Sequences get keys 1 to 8 in this order. The duration values passed with them elsewhere
        // give animKey 0 idle, 1 moving, 2 airborne, 3 crouched, 4 firing, 5 hurt, 6 final hit, 7
        // pushing and 10 level complete.
        frames[0].addSequence(new int[]{0});
        frames[0].addSequence(new int[] { 1, 2, 3, 4, 5, 6, 7 });
        frames[0].addSequence(new int[] { 8, 8, 8, 8, 8, 8, 8, 9 });
        frames[0].addSequence(new int[] { 24 });
        frames[0].addSequence(new int[] { 19, 20, 21 });
        frames[0].addSequence(new int[] { 11, 12, 11, 12, 11, 12 });
        frames[0].addSequence(new int[] { 13, 14, 15 });
        frames[0].addSequence(new int[] { 16, 17, 18 });
        frames[0].buildSequences();
        frames[0].selectSequence(1);
    }

    public static Sprite create(GameView view, int x, int y, Sprite energyBar, int depth) {
        Image image = GameView.loadImage("sprites/metroman.png");
        // The sheet is 5 by 5 cells. Map coordinates are halved before scaling, so with scale 2 an
        // x of 101 becomes 50 * 2 = 100.
        AnimSprite[] sprites = new AnimSprite[] { new AnimSprite(image, image.getWidth() / 5, image.getHeight() / 5, image.getWidth() / 10 - 5 * view.scale, image.getHeight() / 5 + 2 * view.scale, x / 2 * view.scale, y / 2 * view.scale) };
        Boss boss = new Boss(sprites, x / 2 * view.scale, y / 2 * view.scale, depth);
        boss.energyBar = energyBar;
        return boss;
    }

    public final void update(GameView view, int tick) {
        this.canControl = false;
        if (isDivisible(tick, 300)) {
            view.checkCollision(this, SpawnThread.STATE_IDLE);
        }

        // Probe 1 finding nothing means airborne. If it finds something and probe 7 is clear, the
        // figure stands. When both find something, onGround keeps its previous value.
        if (this.frames[0].probeTerrain(view.tileMap, 1, view.scale) == 0) {
            this.onGround = false;
        } else if (this.frames[0].probeTerrain(view.tileMap, 7, view.scale) == 0) {
            this.onGround = true;
        }

        if (this.onGround) {
            // Snaps y down to the 16*scale grid: with scale 2, y = 75 becomes 75 / 32 * 32 = 64.
            this.y = this.y / (16 * view.scale) * (16 * view.scale);
        }

        // Only while not rising, standing on another sprite (a STATE_WALK result of 1) also counts
        // as ground.
        if (this.jumpCharge >= 0 && !this.onGround && view.checkCollision(this, SpawnThread.STATE_WALK) == 1) {
            this.onGround = true;
        }

        if (this.countdown > 0 && isDivisible(tick, 180)) {
            // The switch is on animKey, not on the sequence key. 4 steps the firing animation and,
            // at countdown 2, tests for hits on enemies. 5 and 6 step the hurt and final-hit
            // animations, and 10 ends the level.
            switch (this.frames[0].animKey) {
                case 4:
                    this.frames[0].playSequence(5, 0, 4, false);
                    if (this.countdown == 2) {
                        view.checkCollision(this, SpawnThread.STATE_HIT);
                    }
                    break;
                case 5:
                    this.frames[0].playSequence(6, 0, 5, false);
                    break;
                case 6:
                    this.frames[0].playSequence(7, 0, 6, false);
                    break;
                case 10:
                    view.levelWon = true;
            }

            // On the last step, a figure with health left returns to idle (animKey 0).
            if (this.countdown == 1 && this.energyBar.health > 0) {
                this.frames[0].playSequence(1, 0, 0, false);
            }

            --this.countdown;
        }

        // && binds tighter than ||. This runs when no countdown is active, or while falling after
        // energyBar.health reached 0.
        if (this.countdown == 0 || !this.onGround && this.energyBar.health == 0) {
            // The order of the short circuit matters. The push test runs, and pushResult is
            // updated, only when speed is nonzero, probe 2 is clear and the STATE_FIRE check
            // returns 0.
            if (this.args != 0 && this.frames[0].probeTerrain(view.tileMap, 2, view.scale) == 0 && view.checkCollision(this, SpawnThread.STATE_FIRE) == 0
                    && (this.pushResult = view.checkCollision(this, SpawnThread.STATE_JUMP)) == 0) {
                // Moves half the speed per update: the top speed of 6 at scale 2 moves 3 pixels.
                this.x += this.args / 2;
            }

            this.y += this.jumpCharge;
            this.airborneTimer += Math.max(0, this.jumpCharge);
            if (!this.onGround) {
                // Gravity adds 1 to the vertical speed on qualifying ticks, up to a fall speed of
                // 5.
                if (this.jumpCharge < 5 && isDivisible(tick, 60)) {
                    ++this.jumpCharge;
                }

                if (this.energyBar.health > 0) {
                    this.frames[0].playSequence(3, 0, 2, false);
                }
            } else {
                if (this.jumpCharge > 0 && this.energyBar.health > 0) {
                    this.jumpCharge = 0;
                    // Landing out of the airborne animation (animKey 2) plays the crouch.
                    if (this.frames[0].animKey == 2) {
                        this.frames[0].playSequence(4, 0, 3, false);
                    }

                    // canControl is cleared on each update, and onEvent sets it only while
                    // jumpCharge is 0, so a landing stops horizontal motion.
                    if (!this.canControl) {
                        this.args = 0;
                    }
                }

                this.airborneTimer = 0;
            }

            if (this.args == 0) {
                // With no speed, the moving, hurt and final-hit animations return to idle while
                // health remains.
                if ((this.frames[0].animKey == 1 || this.frames[0].animKey == 5 || this.frames[0].animKey == 6) && this.energyBar.health > 0) {
                    this.frames[0].playSequence(1, 0, 0, false);
                }
            } else if ((this.onGround || this.airborneTimer > 50 * view.scale) && this.energyBar.health > 0) {
                // pushResult picks walking or pushing, and force true loops the chosen sequence.
                if (this.jumpCharge == 0 && isDivisible(tick, 120)) {
                    if (this.pushResult == 0) {
                        this.frames[0].playSequence(2, 0, 1, true);
                    } else {
                        this.frames[0].playSequence(8, 0, 7, true);
                    }
                }

                // slow the horizontal speed by one step towards zero
                if (isDivisible(tick, 60)) {
                    // args / |args| is the sign, so 6 becomes 5 and -6 becomes -5.
                    this.args -= this.args / Math.abs(this.args);
                }
            }
        }

        // Runs even when a countdown skipped the movement block, so a grounded figure never keeps
        // the airborne animation.
        if (this.onGround && this.frames[0].animKey == 2 && this.energyBar.health > 0) {
            this.frames[0].playSequence(1, 0, 0, false);
        }

        this.frames[0].x = this.x;
        this.frames[0].y = this.y;
        view.tileMap.follow(this.x, this.y, view.currentTime);
        // Below the level bottom plus 60, each update hits the energy bar while its health stays
        // positive.
        if (this.y > view.tileMap.cellCount + 60 && this.energyBar.health > 0) {
            this.energyBar.onData("hit", null);
        }

    }

    /**
     * Input is ignored during a countdown, after the level is won, or once energyBar.health is 0.
     * Horizontal input needs jumpCharge 0, so there is no steering in the air.
     */
    public final void onEvent(GameView view, InputState input) {
        if (this.energyBar.health > 0 && this.countdown == 0 && !view.levelWon) {
            view.tileMap.setTarget(this.x, this.y, 0L);
            if (input.right && this.jumpCharge == 0) {
                this.canControl = true;
                this.frames[0].setFacing(1);
                // + binds tighter than <<, so the cap is (1 + scale) * 2. With scale 2, each press
                // adds 3 up to 6, and holding up jumps straight to 6.
                this.args = Math.min(1 + view.scale << 1, this.args + (1 + view.scale));
                if (input.up) {
                    this.args = 1 + view.scale << 1;
                }
            }

            if (input.left && this.jumpCharge == 0) {
                this.canControl = true;
                this.frames[0].setFacing(-1);
                this.args = Math.max(-(1 + view.scale) << 1, this.args - (1 + view.scale));
                if (input.up) {
                    this.args = -(1 + view.scale) << 1;
                }
            }

            if (input.down && this.args == 0 && this.jumpCharge == 0) {
                this.frames[0].playSequence(4, 0, 3, false);
            }

            if (input.up && this.jumpCharge == 0 && this.onGround) {
                // Negative speed rises: -9 at scale 2, then gravity brings it back up through 0.
                this.jumpCharge = -((1 + view.scale) * 3);
            }

            if (input.fire && this.args == 0 && this.jumpCharge == 0) {
                // Firing locks control for the length of sequence 5, which is 3 countdown steps.
                this.countdown = this.frames[0].playSequence(5, 0, 4, false);
            }

        }
    }

    /**
     * Handles three events. STATE_DEATH is contact with shocker and arrow sprites, STATE_WALK is
     * another sprite standing on this one, and STATE_SHOOT is another sprite's projectile in its
     * frames[1]. Returns 1 when the event had an effect, otherwise 0.
     */
    public final int collide(GameView view, Sprite other, int event) {
        int result = 0;
        if (event == SpawnThread.STATE_DEATH) {
            // Contact is ignored while any countdown runs, so a hit cannot repeat until the hurt
            // animation's countdown ends.
            if (this.energyBar.health > 0 && this.countdown == 0 && (other.kind == SpawnThread.KIND_SHOCKER && this.frames[0].collidesWith(other.frames[0], 8, view.scale) || other.kind == SpawnThread.KIND_ARROWS && this.frames[0].collidesWith(other.frames[0], 9, view.scale))) {
                // Sequence 6 has 6 frames, so countdown becomes 6. If the hit empties health,
                // sequence 7 replaces it with countdown 3 and the speed is zeroed.
                this.countdown = this.frames[0].playSequence(6, 0, 5, false);
                result = 1;
                this.energyBar.onData("hit", null);
                if (this.energyBar.health == 0) {
                    this.countdown = this.frames[0].playSequence(7, 0, 6, false);
                    this.args = 0;
                }
            }
        } else if (event == SpawnThread.STATE_WALK) {
            if (this.frames[0].collidesWith(other.frames[0], 3, view.scale)) {
                other.y = this.frames[0].y  - 21 * view.scale;
                other.frames[0].y = other.y;
                result = 1;
            }
        } else if (event == SpawnThread.STATE_SHOOT && this.energyBar.health > 0 && this.frames[0].animKey != 3 && this.frames[0].collidesWith(other.frames[1], 11, view.scale)) {
            this.countdown = this.frames[0].playSequence(6, 0, 5, false);
            result = 1;
            this.energyBar.onData("hit", new int[] { 10 });
            if (this.energyBar.health == 0) {
                this.countdown = this.frames[0].playSequence(7, 0, 6, false);
                this.args = 0;
            }
        }

        return result;
    }

    public final void onData(String event, int[] data) {
        if (event.equals("complete")) {
            // Sets animKey 10 and countdown 1, since sequence 1 has one frame. The next countdown
            // step in update sets levelWon and returns to idle.
            this.countdown = this.frames[0].playSequence(1, 0, 10, false);
        }
    }
}
