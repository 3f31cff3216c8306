/*
 * Serves two jobs. Each instance is a thread that starts itself on construction and runs the game
 * loop or the render loop chosen by mode. The static spawnEntity turns one parsed data row into a
 * sprite with its animation sheets and appends it to game.spawnQueue; args[0] names the entity and
 * the later fields hold coordinates and options. The KIND_, STATE_ and ACTION_ values are mutable
 * statics, and only the two loop actions are read here.
 */
package app.game;

import javax.microedition.lcdui.Image;

import unnamed.DoorSprite;
import unnamed.ImageBarSprite;
import unnamed.WanderingEnemy;

public final class SpawnThread extends Thread {

	public static int KIND_METROMAN = 1;
	public static int KIND_ENERGY = 2;
	public static int KIND_EXIT = 3;
	public static int KIND_CASE = 5;
	public static int KIND_SHOCKER = 14;
	public static int KIND_ARROWS = 24;
	
	public static int KIND_MINION = 25;
	
	public static int KIND_GIRL = 26;
	public static int KIND_MEGA = 27;
	public static int KIND_INSECT = 28;
	public static int KIND_ROBO = 29;
	
	
	public static int STATE_IDLE = 1;
	public static int STATE_WALK = 3;
	public static int STATE_JUMP = 4;
	public static int STATE_HIT = 6;
	
	public static int STATE_FIRE = 7;
	
	public static int STATE_SHOOT = 8;
	
	public static int STATE_DEATH = 9;
	
	public static int ACTION_NONE = 1;
	public static int ACTION_GAME_LOOP = 2;
	public static int ACTION_RENDER_LOOP = 3;

	private GameView game;
	private int mode;

	public SpawnThread(GameView game, int mode) {
		this.game = game;
		this.mode = mode;
		// Fields are assigned before start(), so run() sees game and mode.
		start();
	}

	/**
	 * ACTION_GAME_LOOP runs gameLoop and ACTION_RENDER_LOOP runs renderLoop. Any other mode ends
	 * the thread at once.
	 */
	public final void run() {
		if (mode == ACTION_GAME_LOOP) {
			game.gameLoop();
		} else if (mode == ACTION_RENDER_LOOP) {
			game.renderLoop();
		}
	}

	/**
	 * Data coordinates are halved with integer division and then scaled, e.g. x 101 at scale 2
	 * gives 50 * 2 = 100. Missing fields throw ArrayIndexOutOfBoundsException and non-numeric ones
	 * throw NumberFormatException; both reach the caller. An unrecognised args[0] spawns nothing.
	 */
	public static void spawnEntity(String args[], GameView game, int level) {

		if (args[0].equals("Energy")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			Image image = GameView.loadImage("sprites/energy.png");
			// The frame array holds a single null slot; the bar gets its image through setImage
			// instead of an AnimSprite.
			ImageBarSprite bar = new ImageBarSprite(new AnimSprite[1],
					x / 2 * game.scale, y / 2 * game.scale, level);
			bar.setImage(image);
			// The energy bar is both queued and kept as game.energyBar.
			game.energyBar = bar;
			game.spawnQueue.addElement(bar);

		} else if (args[0].equals("Metroman")) {
			// args[3] is a 1-based index into spawnQueue, so the sprite it names must come from an
			// earlier row. The created sprite is stored in game.player as well as queued.
			game.spawnQueue
					.addElement(game.player = unnamed.Boss.create(game, Integer.parseInt(args[1]),
							Integer.parseInt(args[2]),
							(Sprite) game.spawnQueue.elementAt(Integer
									.parseInt(args[3]) - 1), level));

		} else if (args[0].equals("Case")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			// Case, Mega, Insect and Robo rows read args[3] as a number for the constructor;
			// Minion, Girl and Exit rows ignore it.
			int priority = Integer.parseInt(args[3]);
			Image image = GameView.loadImage("sprites/case.png");
			game.spawnQueue
					.addElement(new unnamed.Walker(new AnimSprite[] { new AnimSprite(
							image, image.getWidth(), image.getHeight(),
							image.getWidth() / 2, image.getHeight(),
							x / 2 * game.scale,
							y / 2 * game.scale) },
							0, 0, priority, level));

		} else if (args[0].equals("Shocker")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			// Only the exact lower-case text true enables it; any other text, including True,
			// gives false.
			boolean active = args[3].equals("true");
			int firstValue = Integer.parseInt(args[4]);
			int secondValue = Integer.parseInt(args[5]);
			Image image = GameView.loadImage("sprites/shocker.png");
			// The sheet is passed as a third of its width, then half of that third and the full
			// height as the next two values. Arrows below uses the same split.
			DoorSprite shocker = new DoorSprite(new AnimSprite[] { new AnimSprite(
					image, image.getWidth() / 3, image.getHeight(),
					image.getWidth() / 6, image.getHeight(),
					x / 2 * game.scale,
					y / 2 * game.scale) },
					0, 0, level);
			shocker.configure(active, firstValue, secondValue);
			game.spawnQueue.addElement(shocker);

		} else if (args[0].equals("Arrows")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			boolean active = args[3].equals("true");
			int firstValue = Integer.parseInt(args[4]);
			int secondValue = Integer.parseInt(args[5]);
			Image image = GameView.loadImage("sprites/arrows.png");
			unnamed.ToggleSprite arrows = new unnamed.ToggleSprite(new AnimSprite[] { new AnimSprite(
					image, image.getWidth() / 3, image.getHeight(),
					image.getWidth() / 6, image.getHeight(),
					x / 2 * game.scale,
					y / 2 * game.scale) },
					0, 0, level);
			arrows.configure(active, firstValue, secondValue);
			game.spawnQueue.addElement(arrows);

		} else if (args[0].equals("Minion")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			Image image = GameView.loadImage("sprites/minion.png");
			Image fireImage = GameView.loadImage("sprites/minion_fire.png");
			// Armed entities get two AnimSprites, body first and fire second. Unlike Case,
			// Shocker, Girl and Exit, they also pass the scaled position to the sprite itself
			// instead of 0, 0.
			game.spawnQueue
					.addElement(new unnamed.Turret(new AnimSprite[] {
							
							new AnimSprite(
									image, image.getWidth() / 3, image.getHeight() / 5,
									image.getWidth() / 6, image.getHeight() / 5 + 2 * game.scale,
									x / 2 * game.scale,
									y / 2 * game.scale),
							new AnimSprite(
									fireImage, fireImage.getWidth() / 2, fireImage.getHeight(),
									fireImage.getWidth() / 4, fireImage.getHeight() / 2,
									x / 2 * game.scale,
									y / 2 * game.scale)},
							x / 2 * game.scale, y / 2 * game.scale, level));

		} else if (args[0].equals("Girl")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			Image image = GameView.loadImage("sprites/girl.png");
			game.spawnQueue
					.addElement(new unnamed.PatrolSprite(new AnimSprite[] { new AnimSprite(
							image, image.getWidth() / 2, image.getHeight(),
							image.getWidth() / 4, image.getHeight(),
							x / 2 * game.scale,
							y / 2 * game.scale) }, 0,
							0, level));

		} else if (args[0].equals("Mega")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			int priority = Integer.parseInt(args[3]);
			// The body sheet is split in thirds both ways, with the fourth value a third of the
			// height plus 2 * scale. The Minion and Insect branches use fifths and halves down in
			// the same place.
			Image image = GameView.loadImage("sprites/megamind.png");
			Image fireImage = GameView.loadImage("sprites/megamind_fire.png");
			game.spawnQueue
					.addElement(new unnamed.ArmedEnemy(new AnimSprite[] {
							
							new AnimSprite(
									image, image.getWidth() / 3, image.getHeight() / 3,
									image.getWidth() / 6, image.getHeight() / 3 + 2 * game.scale,
									x / 2 * game.scale,
									y / 2 * game.scale),
							new AnimSprite(
									fireImage, fireImage.getWidth() / 2, fireImage.getHeight(),
									fireImage.getWidth() / 4, fireImage.getHeight() / 2,
									x / 2 * game.scale,
									y / 2 * game.scale)},
							x / 2 * game.scale, y / 2 * game.scale, priority, level));

		} else if (args[0].equals("Insect")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			int priority = Integer.parseInt(args[3]);
			Image image = GameView.loadImage("sprites/insect.png");
			Image fireImage = GameView.loadImage("sprites/insect_fire.png");
			game.spawnQueue
					.addElement(new unnamed.SwooperEnemy(
							new AnimSprite[] {
									
									new AnimSprite(
											image, image.getWidth() / 3, image.getHeight() / 2,
											image.getWidth() / 6, image.getHeight() / 2 + 2 * game.scale,
											x / 2 * game.scale,
											y / 2 * game.scale),
									new AnimSprite(
											fireImage, fireImage.getWidth() / 2, fireImage.getHeight(),
											fireImage.getWidth() / 4, fireImage.getHeight() / 2,
											x / 2 * game.scale,
											y / 2 * game.scale)},
									x / 2 * game.scale, y / 2 * game.scale, priority, level));

		} else if (args[0].equals("Robo")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			int priority = Integer.parseInt(args[3]);
			// Robo's body uses halves across and thirds down, and its fire sheet is passed whole,
			// with half its size as the next two values.
			Image image = GameView.loadImage("sprites/robo.png");
			Image fireImage = GameView.loadImage("sprites/robo_fire.png");
			game.spawnQueue
					.addElement(new WanderingEnemy(new AnimSprite[] {
							
							new AnimSprite(
									image, image.getWidth() / 2, image.getHeight() / 3,
									image.getWidth() / 4, image.getHeight() / 3 + 2 * game.scale,
									x / 2 * game.scale,
									y / 2 * game.scale),
							new AnimSprite(
									fireImage, fireImage.getWidth(), fireImage.getHeight(),
									fireImage.getWidth() / 2, fireImage.getHeight() / 2,
									x / 2 * game.scale,
									y / 2 * game.scale)},
							x / 2 * game.scale, y / 2 * game.scale, priority, level));
		} else if (args[0].equals("Exit")) {
			int x = Integer.parseInt(args[1]);
			int y = Integer.parseInt(args[2]);
			Image image = GameView.loadImage("sprites/exit.png");
			game.spawnQueue
					.addElement(new unnamed.Exit(new AnimSprite[] { new AnimSprite(
							image, image.getWidth(), image.getHeight(),
							image.getWidth() / 2, image.getHeight(),
							x / 2 * game.scale,
							y / 2 * game.scale) }, 0,
							0, level));
		}
	}
}
