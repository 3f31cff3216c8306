/*
 * Base type for on-screen entities, holding frames, position, kind, depth, health, flags and
 * countdown. The update, onData, onEvent and collide hooks do nothing here, and collide returns 0.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public class Sprite {
	
    protected int flags = 0;

    protected int countdown;
    
    public AnimSprite[] frames;
    
    public int x;
    public int y;
    
    public int depth;
    
    public int kind;

    public int health = 50;

    public Sprite(AnimSprite[] frames, int x, int y, int kind, int depth) {
        this.depth = depth;
        this.kind = kind;
        this.frames = frames;
        this.x = x;
        this.y = y;
    }

    /**
     * True when value is a multiple of divisor, negatives included (-6 and 3 give true). A divisor
     * of 0 throws ArithmeticException.
     */
    protected final static boolean isDivisible(int value, int divisor) {
        if (value % divisor == 0) {
            return true;
        } else {
            return false;
        }
    }

	public void update(GameView game, int tick) {
		
	}

	public void onData(String dataType, int[] data) {
		
	}
	
	public void onEvent(GameView game, InputState input) {
		
	}
	
	public int collide(GameView game, Sprite sprite, int event) {
		return 0;
	}
	
	/**
	 * frame must index frames; the result is whatever that AnimSprite's draw returns.
	 */
	public boolean paintFrame(GameView game, Graphics g, int frame) {
		return frames[frame].draw(game, g);
	}
}
