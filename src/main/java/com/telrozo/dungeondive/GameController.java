/*
 * Shows and hides a banner ad for the game. The constructor creates and loads the AdView, replaces
 * both handlers with ViewVisibilityHandler and OverlayFadeHandler, and posts OverlayLayoutTask at
 * once. showAd and hideAd only send messages 1 and 0 to showHandler.
 */
package com.telrozo.dungeondive;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

public class GameController extends Activity {
    GameActivity game;
    Handler showHandler = new Handler();
    int loadCount = 0;
    LinearLayout overlay = null;
	com.google.ads.AdView adView = null;
    Handler hideHandler = new Handler();
    int tick = 0;
    Runnable pollTask;
	LinearLayout overlayView = null;
    boolean adDisabled = false;

	GameController(GameActivity game) {
		this.game = game;
		adView = new com.google.ads.AdView(this.game.activity, com.google.ads.AdSize.a,
			"YOUR_AD_UNIT_ID"); // 広告の大きさ
		com.google.ads.AdRequest request = new com.google.ads.AdRequest();
		adView.loadAd(request); // 広告リクエスト

		showHandler = new ViewVisibilityHandler(this);
		hideHandler = new OverlayFadeHandler(this);
		showHandler.postDelayed(pollTask = new OverlayLayoutTask(this), 0);
	}
	
	void showAd() {
		// While adDisabled is set, every show request is dropped.
		if (adDisabled) return;
		showHandler.sendEmptyMessage(1);
	}
	
	void hideAd() {
		// overlay must be set before this call, and the hide message goes out only while the
		// container is enabled.
		if (overlay.isEnabled()) {
			showHandler.sendEmptyMessage(0);
		}
	}
}
