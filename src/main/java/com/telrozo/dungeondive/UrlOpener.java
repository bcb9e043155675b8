/*
 * Starts a view intent for the ranking screen's currentUrl, which is read when run rather than
 * when constructed.
 */
package com.telrozo.dungeondive;

import android.content.Intent;
import android.net.Uri;

class UrlOpener implements Runnable {
	final RankingScreen screen;
	
	UrlOpener(RankingScreen owner) {
		screen = owner;
	}
		
	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(screen.currentUrl));
    	screen.game.activity.startActivity(intent);
    }
}
