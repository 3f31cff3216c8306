/*
 * Draws and drives the menus, with menuItems indexed by screen - 1. Screen 1 is a centered image,
 * and screens 3, 4 and 5 list main, options and pause entries over a backdrop. handleInput moves
 * the selection and calls startTransition, which records the next screen and a slide state.
 * updateMenu then moves offsetX or offsetY each tick, swaps screens once the old one is off screen
 * and slides the new one in, or closes the menu when the next screen is 0 or below. paintMenu
 * draws everything shifted by those offsets.
 */
package app.game;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	public int transitionState;
	public boolean visible;
	
	public int screen = 1;

	private int offsetX;
	public int offsetY;
	private int nextScreen = 1;
	private int selection = 1;
	private int defaultSelection = 1;
	private int itemState;
	/**
	 * Rows stand for screens 1 to 5, and the first two are empty. At paint time, a label ending in
	 * v10 has those three characters replaced by On or Off.
	 */
	private String[][] menuItems = new String[][] { { }, {}, { "Play", "Options",
			"More Games", "Quit" }, { "Vibrate v10", "Main Menu" },
			{ "Resume", "Options", "Main Menu" } };
	private String soundLabel;
	private String itemLabel;
	private boolean introDone = false;

	private Hashtable imageCache = new Hashtable();
	private Image currentImage;

	public MenuScreen() {
		transitionState = 0;
		visible = true;
		offsetX = 0;
		offsetY = 0;
	}

	public final void paintMenu(GameView game, Graphics g) {
		if (visible || (transitionState != 0)) {

			g.setColor(0, 0, 0);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);

			switch (screen) {
			case 1:
				currentImage = loadImage("menu/gia.png");
				g.drawImage(currentImage, offsetX
						+ (game.screenWidth - currentImage.getWidth()) / 2,
						offsetY + (game.screenHeight - currentImage.getHeight())
								/ 2, 0);
				break;
			default:
				currentImage = loadImage("menu/back.png");
				g.drawImage(currentImage, offsetX, offsetY, 0);
				if (game.screenWidth > currentImage.getWidth())
					g.drawImage(currentImage, offsetX + currentImage.getWidth(),
							offsetY, 0);

				currentImage = loadImage("menu/metroman.png");
				// Offsets are swapped and negated here, so a slide left moves this image down and
				// a slide up moves it right.
				g.drawImage(currentImage, -offsetY + game.screenWidth
						- currentImage.getWidth(), -offsetX + game.screenHeight
						- currentImage.getHeight(), 0);

				currentImage = loadImage("menu/logo.png");
				g.drawImage(currentImage, -offsetY
						+ (game.screenWidth - currentImage.getWidth()) / 2, offsetX
						+ 15 * game.scale, 0);

				if (screen == 3)
					game.showMessage("PLAYSTUDIO.EXAMPLE");

				soundLabel = "Off";
				itemLabel = "";

				if (game.vibrationEnabled)
					soundLabel = "On";

				for (int i = 0; i < menuItems[(screen - 1)].length; ++i) {
					itemState = 1;
					if (i == this.selection - 1) {
						itemState = 3;
					}
					itemLabel = menuItems[(screen - 1)][i];
					if (itemLabel.endsWith("v10")) {
						itemLabel = itemLabel.substring(0, itemLabel.length() - 3)
								+ soundLabel;
					}
					// Shadow copy in style 5, one scale unit right of and below the label drawn
					// next. Rows are 17 * scale apart, and the last row ends 20 * scale above the
					// bottom. For example, height 320, scale 1 and four items give y 232, 249, 266
					// and 283.
					game.drawText(g, offsetX + 4 * game.scale, offsetY
										+ game.screenHeight - 20
										* game.scale
										- menuItems[(screen - 1)].length * (17 * game.scale) + i
										* (17 * game.scale), itemLabel, null,
										5, 0);

					game.drawText(g, offsetX + 3 * game.scale, offsetY
										+ game.screenHeight - 21
										* game.scale
										- menuItems[(screen - 1)].length * (17 * game.scale) + i
										* (17 * game.scale), itemLabel, null,
										itemState, 0);
				}
				break;
			}
		}
	}

	public final void updateMenu(GameView game) {

		if (visible || (transitionState != 0)) {
			// On the first visible update a repaint is requested and the thread sleeps 200 ms. The
			// splash screen ignores fire until this has run.
			if (!introDone) {
				game.renderRequested = 1;
				GameView.sleep(200L);
				introDone = true;
			}
			switch (transitionState) {
			case 1:
				// Slide out left, accelerating: each step is at least 3, or a quarter of the
				// distance already moved, e.g. 0, -3, -6, -9, -12, -15, -18, -22, -27. The value
				// is clamped at -2 * screenWidth so the equality check below can hit it.
				offsetX = Math.max(-2 * game.screenWidth, offsetX
						+ Math.min(-3, offsetX / 4));
				if (offsetX == -2 * game.screenWidth) {
					if (nextScreen <= 0) {
						transitionState = 0;
						visible = false;
					} else {
						screen = nextScreen;
						transitionState = 3;
						selection = defaultSelection;
						visible = true;
					}
				}
				break;
			case 2:
				offsetY = Math.max(-2 * game.screenHeight, offsetY
						+ Math.min(-3, offsetY / 4));
				if (offsetY == -2 * game.screenHeight) {
					if (nextScreen <= 0) {
						transitionState = 0;
						visible = false;
					} else {
						screen = nextScreen;
						transitionState = 4;
						selection = defaultSelection;
						visible = true;
					}
				}
				break;
			case 3:
				// Slide in from -2 * screenWidth, decelerating: each step is a quarter of the
				// remaining distance but at least 3. For example, from -480 it goes -360, -270,
				// -203, clamped at 0.
				offsetX = Math.min(0, offsetX
						+ Math.max(3, -offsetX / 4));
				if (offsetX == 0) {
					transitionState = 0;
					visible = true;
				}
				break;
			case 4:
				offsetY = Math.min(0, offsetY = offsetY
						+ Math.max(3, -offsetY / 4));
				if (offsetY == 0) {
					transitionState = 0;
					visible = true;
				}
				break;
			}

			// Closing the menu with no actors loads the current stage. nextScreen -1 with actors
			// clears actorsActive and levelWon and requests a load. 0 with actors only hides the menu.
			if ((transitionState == 0) && (nextScreen <= 0)) {
				if (!game.actorsActive) {
					game.needsStageLoad = true;
				} else if (nextScreen == -1) {
					game.actorsActive = false;
					game.levelWon = false;
					game.needsStageLoad = true;
				}
				game.transition = null;
				System.gc();
			}
		}
	}

	public final void startTransition(int next, int state) {
		// A request made while a slide is running is ignored; otherwise the new screen opens on
		// its first item.
		if (transitionState == 0) {
			defaultSelection = 1;
			nextScreen = next;
			transitionState = state;
		}
	}

	public final void handleInput(GameView game) {
		
		if (game.input.down) {
			if (selection < menuItems[(screen - 1)].length)
				selection += 1;
		}
		if (game.input.up) {
			if (selection > 1)
				selection -= 1;
		}
		if (game.input.fire) {
			switch (screen) {

			case 1:
				
				// After the intro pause, fire goes to the main menu. The shared switch below still
				// runs, but its startTransition is ignored because a slide has already started.
				if (introDone) {
					startTransition(3, 1);
				}
				break;
			case 6:
				switch (selection) {
				case 1:
					game.midlet.quitApp("");
					break;
				case 2:
					startTransition(3, 1);
					break;
				}
				return;
			case 5:
				switch (selection) {
				case 1:
					startTransition(0, 2);
					break;
				case 2:
					startTransition(4, 1);
					break;
				case 3:
					game.resetLevel();
					startTransition(3, 1);
					break;
				}
				return;
			case 4:
				switch (selection) {
				case 1:
					game.vibrationEnabled = !game.vibrationEnabled;
					if (game.vibrationEnabled)
						game.vibrate(400);
					break;
				case 2:
					if (game.actorsActive)
						startTransition(5, 1);
					else
						startTransition(3, 1);
					break;
				}
				return;
			case 3:
				break;
			default:
				return;
			}

			// the splash screen and the main menu both run the main menu actions
			switch (selection) {
			case 1:
				// Play slides the menu out with no next screen, so updateMenu hides it and, with
				// no actors active, requests a stage load.
				startTransition(0, 1);
				break;
			case 2:
				startTransition(4, 1);
				break;
			case 3:
				game.midlet.quitApp("");
				break;
			case 4:
				game.midlet.quitApp("");
				break;
			}
		}
	}

	/**
	 * Images are cached by path. A failed load returns null and is not cached, so it is tried
	 * again on the next call.
	 */
	private Image loadImage(String resourcePath) {
		Image image = null;
		if (imageCache.containsKey(resourcePath)) {
			image = (Image) imageCache.get(resourcePath);
		}
		if (image == null) {
			try {
				image = Image.createImage("/res/" + resourcePath);
				imageCache.put(resourcePath, image);
			} catch (Exception e) {
			}
		}
		return image;
	}
}
