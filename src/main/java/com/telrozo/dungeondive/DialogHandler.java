/*
 * On message 0, dismisses whichever OptionsScreen views are showing: it disables, empties and
 * hides the overlay and the scroll view. It hides the soft keyboard if a name field exists, sets
 * done to 1, and drops every view reference. Other messages only reach the base Handler.
 */
package com.telrozo.dungeondive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class DialogHandler extends Handler {
	final OptionsScreen os;
	DialogHandler(OptionsScreen ps) {
		this.os = ps;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			if (os.container != null) {
				os.container.setEnabled(false);
				os.container.removeAllViews();
				os.container.removeCallbacks(os.dismissTask);
				os.container.setVisibility(View.INVISIBLE);
				os.container.destroyDrawingCache();
			}
			if (os.scrollView != null) {
				os.scrollView.setEnabled(false);
				os.scrollView.removeAllViews();
				os.scrollView.removeCallbacks(os.dismissTask);
				os.scrollView.setVisibility(View.INVISIBLE);
				os.scrollView.destroyDrawingCache();
			}
			// Setting done releases the polling loop in promptName or promptChoices.
			os.done = 1;
			if (os.nameField != null) {
				InputMethodManager imm = (InputMethodManager)os.game.activity.
					getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(os.nameField.getWindowToken(), 0);
			}
			os.button = null;
			os.nameField = null;
			os.label = null;
			os.infoText = null;
			os.spinner = null;
			os.container = null;
			os.scrollView = null;
			System.gc();
		}
		super.handleMessage(msg);
	}
}
