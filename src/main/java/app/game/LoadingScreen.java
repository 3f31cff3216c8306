/*
 * Draws the stage loading view: advance() counts finished load steps, and paintLoading turns
 * progress over total into a whole percent. Below 100 it shows a title and a green bar; at 100 it
 * shows the stage title with "Ready".
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
	private int progress = 0;
	private int total;
	private String stageText;
	private String loadingText;

	public LoadingScreen(int total) {
		this.total = total;
	}

	public final void advance() {
		progress += 1;
	}

	public final void paintLoading(GameView game, Graphics g, int stage) {
		int i;
		// Integer percent. For example, progress 3 of total 4 gives 300 / 4 = 75, which is used
		// below as the green bar's width inside its 100-pixel track.
		if ((i = 100 * progress / total) <= 99) {
			// Built on the first paint and reused afterwards, so the stage number comes from that
			// first call.
			if (loadingText == null) {
				loadingText = new StringBuffer().append("Loading Stage ").append(
						String.valueOf(stage)).toString();
			}

		} else if (stageText == null) {
			stageText = new StringBuffer().append("Stage ").append(
					String.valueOf(stage)).toString();
		}

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0, 0, 0);
		g.fillRect(21, 21, game.screenWidth - 42, game.screenHeight - 42);

		if (i <= 99) {
			game.drawText(g, game.screenWidth / 2, game.screenHeight / 2 - 20,
					loadingText, null, 4, 1);

			g.setColor(82, 97, 82);
			g.fillRect(game.screenWidth / 2 - 50, game.screenHeight / 2, 100, 4);

			g.setColor(0, 255, 0);
			g.fillRect(game.screenWidth / 2 - 50, game.screenHeight / 2, i, 4);

			g.setColor(0, 0, 0);
			g.drawRect(game.screenWidth / 2 - 50, game.screenHeight / 2, 100, 4);
		} else {
			game.drawText(g, game.screenWidth / 2, game.screenHeight / 2 - 30,
					stageText, null, 1, 1);

			game.drawText(g, game.screenWidth / 2, game.screenHeight / 2 + 10,
					"Ready", null, 3, 1);
		}
	}
}
