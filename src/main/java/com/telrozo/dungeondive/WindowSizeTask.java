/*
 * Resizes the activity window to the game's dialogWidth and dialogHeight, ignoring any exception.
 */
package com.telrozo.dungeondive;

class WindowSizeTask implements Runnable {
	final GameActivity game;
	WindowSizeTask(GameActivity game) {
		this.game = game;
	}
	@Override
	public void run() {
		try {
			game.activity.getWindow().setLayout(game.dialogWidth, 
			game.dialogHeight);
		} catch (Exception e) {}
	}
}
