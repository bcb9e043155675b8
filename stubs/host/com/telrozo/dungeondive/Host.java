/*
 * Stand-in for the device that hosts the game: Robolectric builds GameMainActivity on a 480x800
 * screen, this class creates the surface, runs the main looper while the game thread plays, and
 * hands the game taps, keys, menu items, text and buttons as a player would. It saves what the
 * screen last showed (with the views and dialogs over it) as a PNG, and tells the scene, floor,
 * position, party and gold.
 */
package com.telrozo.dungeondive;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class Host {
	final ActivityController<GameMainActivity> controller;
	final GameMainActivity activity;
	final GameActivity game;
	final RoboMenu optionsMenu;

	/** The game that runs now; a new Host ends it first, as a device runs one game at a time. */
	static Host current;

	Host() {
		if (current != null) current.stop();
		current = this;
		System.getProperties().remove("standin.frame");
		controller = Robolectric.buildActivity(GameMainActivity.class).setup();
		activity = controller.get();
		game = activity.gameView;
		game.surfaceCreated(game.getHolder());
		optionsMenu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(optionsMenu);
	}

	/** Ends the game thread, as quit does. */
	void stop() {
		game.exitRequest = 99;
		game.state = -1;
		// A finger or key still down would keep a screen waiting for its release.
		game.touchDown = game.touchLatched = false;
		synchronized (game.heldKeys) {
			java.util.Arrays.fill(game.heldKeys, 0);
		}
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> thread.getName().equals("game") && thread.isAlive())) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A new game started from the title, as a player would, whose opening was seen already: the
	 * town comes straight to its menu.
	 */
	void newGameInTown() {
		runUntil(() -> frame() != null, 20000);
		game.newGame();
		game.script.flags[30] = 1;
	}

	/** Puts the party on a floor's cell, facing 0 north, 1 east, 2 south or 3 west, in the dungeon. */
	void place(int floor, int x, int y, int facing) {
		DungeonWorld world = game.world;
		world.currentFloor = floor;
		world.dirX = x;
		world.dirY = y;
		world.scrollOffset = facing;
		game.state = 1;
		run(1500);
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

	/** A tap shorter than a frame: the game sees it pressed on one poll and up on the next. */
	void quickTap(int x, int y) {
		float vx = x * game.getWidth() / 480f;
		float vy = y * game.getHeight() / 800f;
		long now = SystemClock.uptimeMillis();
		game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, vx, vy, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, vx, vy, 0));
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

	/** Clicks the view on screen (a check box, a button) whose text holds the words. */
	void click(String words) {
		View view = find(activity.getWindow().getDecorView(), words);
		if (view == null) throw new IllegalArgumentException("nothing on screen reads " + words);
		view.performClick();
		run(200);
	}

	View find(View view, String words) {
		if (view.isShown() && view instanceof TextView
				&& ((TextView) view).getText().toString().contains(words)) return view;
		if (!(view instanceof ViewGroup)) return null;
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), words);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * What the player sees: the presented frame, the views the game lays over it (the banner, the
	 * options page, the name entry) and a dialog on screen.
	 */
	Bitmap view() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		Bitmap shot = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff000000);
		Canvas canvas = new Canvas(shot);
		// The frame fills the game's view, where the layout puts it.
		int[] at = new int[2];
		game.getLocationInWindow(at);
		canvas.drawBitmap(frame(), null, new Rect(at[0], at[1], at[0] + game.getWidth(),
				at[1] + game.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
		for (int i = 1; i < content.getChildCount(); i++) {
			View layer = content.getChildAt(i);
			if (layer.getVisibility() == View.VISIBLE) layer.draw(canvas);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((shot.getWidth() - window.getWidth()) / 2f,
					(shot.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		return shot;
	}

	/** What the screen last showed, as the GL stand-in keeps it. */
	Bitmap frame() {
		Object[] frame = (Object[]) System.getProperties().get("standin.frame");
		// Until this game has its renderer, a frame can only be a game's that is ending.
		if (frame == null || game.renderer == null) return null;
		int width = (Integer) frame[1];
		int height = (Integer) frame[2];
		// Where the 2D layer is clear the screen shows the 3D view, which the GL stand-in does not
		// draw: black.
		Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shown.eraseColor(0xff000000);
		Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		layer.copyPixelsFromBuffer(java.nio.ByteBuffer.wrap((byte[]) frame[0]));
		new android.graphics.Canvas(shown).drawBitmap(layer, 0, 0, null);
		return shown;
	}

	void saveScreen(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			view().compress(Bitmap.CompressFormat.PNG, 100, out);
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
