package app.game;

/**
 * Pressed state of the game keys, set by GameView.gameLoop from the key states or touch zones.
 */
public final class InputState {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean fire;
    public boolean menu;
}
