/*
 * Runs modal input screens from the game's thread: promptName asks for a player name and
 * promptChoices edits twenty option values. Each method posts a builder runnable to the
 * DialogHandler, then polls every 20 ms while processing game events. Polling stops when done
 * becomes 1, the scene changes, or exitRequest is 1. Message 0 tears the views down and sets done,
 * and the OK button does the same. Afterwards focus and touch go back to the game view.
 */
package com.telrozo.dungeondive;

import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

class OptionsScreen {
	Handler handler = null;
	String name;
	/**
	 * DialogHandler or DialogConfirmListener sets this to 1 to end the polling loop.
	 */
	int done = 0;
	Runnable dismissTask;
	GameActivity game = null;
	LinearLayout container = null;
	Button button = null;
	EditText nameField = null;
	TextView label = null;
	TextView infoText = null;
	Spinner spinner = null;
	String hintText = "";
	String promptText = "";
	CheckBox[] checkBoxes = new CheckBox[20];
	int[] options = new int[20];
	ScrollView scrollView;
	
	OptionsScreen(GameActivity game) {
		this.game = game;
		handler = new DialogHandler(this);
	}

	/**
	 * Returns the entry cut to four characters, e.g. "abcdef" becomes "abcd". If a scene change or
	 * the back key ends the prompt, tempName is returned, also cut.
	 */
	String promptName(String tempName) {
		int lastState = this.game.state;
		name = tempName;
		done = 0;
		dismissTask = new DialogBuilder(this);
		
		this.handler.postDelayed(dismissTask, 1);
		
		for (;;) {
			this.game.pollInput();
			this.game.timer.limitFrameRate(20);
			if (this.game.state != lastState) {
				this.handler.sendEmptyMessage(0);
				lastState = this.game.state;
				break;
			}
			// A back press closes the dialog and leaves exitRequest at 2, where promptChoices
			// resets it to 0.
			if (this.game.exitRequest == 1) {
				this.handler.sendEmptyMessage(0);
				this.game.exitRequest = 2;
				break;
			}
			if (done == 1) {
				break;
			}
		}
		// If the loop ends before the builder has run, removing it stops views being built after
		// dismissal.
		handler.removeCallbacks(dismissTask);
		dismissTask = null;
		System.gc();
		this.game.timer.limitFrameRate(5);
		this.game.setFocusableInTouchMode(true);
		this.game.setClickable(true);
		this.game.requestFocus();
		this.game.requestFocusFromTouch();
		this.game.timer.limitFrameRate(5);
		if (name.length() > 4) {
			name = name.substring(0, 4);
		}
		return name;
	}
	
	/**
	 * config needs at least 20 entries. It is copied into options before the screen opens, and the
	 * edited values are copied back afterwards. The returned name is not changed here.
	 */
	String promptChoices(int[] config) {
		int lastState = this.game.state;
		done = 0;
		for (int i = 0; i < 20; i++) {
			options[i] = config[i];
		}
		dismissTask = new OptionsMenuBuilder(this);
		
		this.handler.postDelayed(dismissTask, 1);
		
		for (;;) {
			this.game.pollInput();
			this.game.timer.limitFrameRate(20);
			if (this.game.state != lastState) {
				this.handler.sendEmptyMessage(0);
				lastState = this.game.state;
				break;
			}
			if (this.game.exitRequest == 1) {
				this.handler.sendEmptyMessage(0);
				this.game.exitRequest = 0;
				break;
			}
			if (done == 1) {
				break;
			}
		}
		handler.removeCallbacks(dismissTask);
		dismissTask = null;
		System.gc();
		this.game.timer.limitFrameRate(5);
		this.game.setFocusableInTouchMode(true);
		this.game.setClickable(true);
		this.game.requestFocus();
		this.game.requestFocusFromTouch();
		for (int i = 0; i < 20; i++) {
			config[i] = options[i];
		}
		this.game.timer.limitFrameRate(5);
		return name;
	}
}
