/*
 * Shows the soft keyboard when the name field gains focus and hides it, by the field's window
 * token, when focus leaves.
 */
package com.telrozo.dungeondive;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class DialogFocusListener implements View.OnFocusChangeListener {
	final DialogBuilder owner;
	DialogFocusListener(DialogBuilder owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager)owner.os.game.activity.
				getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(owner.os.nameField, 0);
		} else {
			InputMethodManager imm = (InputMethodManager)owner.os.game.activity.
				getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(owner.os.nameField.getWindowToken(), 0);
		}
	}
}
