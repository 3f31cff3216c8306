package unnamed;

import app.game.AnimSprite;
import app.game.GameView;
import app.game.Sprite;
import app.game.SpawnThread;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the image's top half whole and its bottom half cropped by the value left in health.
 */
public final class ImageBarSprite extends Sprite {
        
    private Image image;
    private int width, halfHeight;
    
    public ImageBarSprite (AnimSprite[] sprites, int p_x, int p_y, int depth) {
        super(sprites, p_x, p_y, SpawnThread.KIND_ENERGY, depth);
        flags = 2;
    }

    
    public final void setImage (Image image) {
        this.image = image;
        width = image.getWidth();
        halfHeight = image.getHeight() / 2;
    }
    
    public final void update (GameView p_game_view, int tick) {
        if (countdown > 0) {
            --countdown;
            p_game_view.vibrate(400);
        }
    }
    
    public final void onData (String p_name, int[] p_data) {
        if (p_name.equals("reset")) {
            health = 50;
        }

        if (p_name.equals("hit")) {
            int damage = 4;
            if (p_data != null) {
                // A null p_data means 4 damage. Otherwise p_data must hold at least one element.
                damage = p_data[0];
            }
            if (health > 0) {
                // This gives one vibrate(400) on the next update.
                countdown = 1;
                health = Math.max(0, health - damage);
            }
        }
    }

    public final boolean paintFrame (GameView p_game_view, Graphics g, int frame) {
        g.drawRegion(image, 0, 0, width, halfHeight, 0, x, y, 0);
        // Bottom width is width - 27*scale + (health/2)*scale. At scale 1, health 50 gives width-2
        // and health 0 gives width-27.
        g.drawRegion(image, 0, halfHeight, width - 27 * p_game_view.scale + health / 2 * p_game_view.scale, halfHeight, 0, x, y, 0);
        return true;
    }
}
