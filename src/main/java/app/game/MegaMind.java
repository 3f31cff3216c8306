/*
 * MIDlet entry point: startApp builds and shows the GameView once, and pauseApp opens its pause
 * menu. quitApp clears the view's running flag, unlinks view and midlet, then destroys the app.
 * destroyApp hands launchUrl to platformRequest or, when it is empty, a URL built from domain,
 * dataLevel and the current time.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MegaMind extends MIDlet {
    private int counter;
    private GameView gameView;
    
    private int dataLevel = 1;
	
	private boolean started = false;
    private String launchUrl;
    
    String domain = "";

    public final void quitApp(String url) {
        // An empty argument keeps the URL already set, which leaves destroyApp to build its
        // default.
        if (!url.equals("")) {
            this.launchUrl = url;
        }

        this.gameView.running = false;
        this.gameView.midlet = null;
        this.gameView = null;
        this.destroyApp(true);
        this.notifyDestroyed();
    }

    public MegaMind() {
        counter = 0;
        this.launchUrl = "";
    }

    public final void startApp() {
    	// startApp can be called again after a pause, so the view is created only on the first
    	// call.
    	if (!started) {
    		startGame();
    		started = true;
    	}
    }

    
    public final void pauseApp() {
    	this.gameView.showPauseMenu();
    }

    public final void destroyApp(boolean unconditional) {
        try {
            // without an explicit link the portal page is opened with the reached level
            if (this.launchUrl.equals("")) {
                this.launchUrl = "http://d.cn" + domain + "&data=" + String.valueOf(this.dataLevel) + "_" + String.valueOf(0) + "&ts=" + String.valueOf(System.currentTimeMillis());
            }

            // Any exception from platformRequest is swallowed, so quitApp still goes on to
            // notifyDestroyed.
            this.platformRequest(this.launchUrl);
        } catch (Exception e) {
        	
        }
    }
   
    public final void startGame() {
    	this.gameView = new GameView(this);

        Display.getDisplay(this).setCurrent(this.gameView);
        this.gameView.setFullScreenMode(true);
        
        this.gameView.loadResources();
    }
}
