/*
 * Stand-in for the device that hosts the game: Robolectric builds GameMainActivity on a 480x800
 * screen, this class creates the surface, runs the main looper while the game thread plays, and
 * hands the game taps, keys, menu items, text and dialog buttons as a player would. It saves what
 * the screen last showed as a PNG, and tells the scene, floor, position, party and gold.
 */
package com.telrozo.dungeondive;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class Host {
	/** The host built last: a new host ends its game first, so that one game alone draws. */
	static Host last;
	final ActivityController<GameMainActivity> controller;
	final GameMainActivity activity;
	final GameActivity game;
	final RoboMenu optionsMenu;

	Host() {
		if (last != null) last.end();
		last = this;
		System.getProperties().remove("standin.frame");
		controller = Robolectric.buildActivity(GameMainActivity.class).setup();
		activity = controller.get();
		game = activity.gameView;
		game.surfaceCreated(game.getHolder());
		optionsMenu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(optionsMenu);
	}

	/** Asks the game to quit and waits until its thread has let go of GL. */
	void end() {
		game.exitRequest = 99;
		runUntil(() -> GameActivity.gl == null, 10000);
	}

	/** Runs the main looper for a while, as the device does while the game thread plays. */
	void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds; false if it did not within the time. */
	boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(20);
		}
		return true;
	}

	/** A tap at a point of the 480x800 logical screen. */
	void tap(int x, int y) {
		float vx = x * game.getWidth() / 480f;
		float vy = y * game.getHeight() / 800f;
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
		run(200);
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, vx, vy, 0));
		run(200);
	}

	/** A key press, to the view that has the focus (the game, or a dialog's field). */
	void key(int keyCode) {
		View target = focused();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(200);
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(200);
	}

	View focused() {
		View focus = activity.getWindow().getDecorView().findFocus();
		return focus != null ? focus : game;
	}

	/** An item of the options menu, opened and closed as the device does. */
	void menu(int id) {
		activity.onMenuOpened(0, optionsMenu);
		activity.onOptionsItemSelected(optionsMenu.findItem(id));
		activity.onOptionsMenuClosed(optionsMenu);
		run(200);
	}

	/** Types into the text field that has the focus. */
	void type(String text) {
		((EditText) focused()).setText(text);
		run(100);
	}

	/** Clicks a button of the dialog on screen: 0 positive, 1 neutral, 2 negative. */
	void dialogButton(int which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
		((AlertDialog) dialog).getButton(buttons[which]).performClick();
		run(200);
	}

	/** What the screen last showed, as the GL stand-in keeps it. */
	Bitmap frame() {
		Object[] frame = (Object[]) System.getProperties().get("standin.frame");
		if (frame == null) return null;
		int width = (Integer) frame[1];
		int height = (Integer) frame[2];
		return Bitmap.createBitmap((int[]) frame[0], width, height, Bitmap.Config.ARGB_8888);
	}

	void saveScreen(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The scene, floor, position, party and gold. */
	String status() {
		DungeonWorld world = game.world;
		StringBuilder text = new StringBuilder("scene " + game.state + " floor " + world.currentFloor
				+ " at " + world.dirX + "," + world.dirY + " facing " + world.scrollOffset
				+ " gold " + world.gold + " party");
		for (int i = 0; i < world.partySize; i++) {
			GameState member = world.party[i];
			text.append(" [" + member.name + " LV" + member.level + " HP" + member.hp + "/"
					+ member.maxHp + " MP" + member.mp + "/" + member.maxMp + "]");
		}
		return text.toString();
	}
}
