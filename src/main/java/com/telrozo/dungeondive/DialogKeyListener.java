/*
 * Enter is swallowed. Back returns focus to the game view and sets exitRequest to 1, which
 * promptName's loop turns into a dismiss message.
 */
package com.telrozo.dungeondive;

import android.view.KeyEvent;
import android.view.View;

class DialogKeyListener implements View.OnKeyListener {
	final DialogBuilder owner;
	DialogKeyListener(DialogBuilder owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_ENTER) &&
			(event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 決定ボタン押下時
    		return true;
		} else
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
			(event.getAction() == KeyEvent.ACTION_DOWN) &&
			(keyCode == KeyEvent.KEYCODE_BACK)) {
			// 戻るボタン押下時
			owner.os.game.setFocusableInTouchMode(true);
			owner.os.game.setClickable(true);
			owner.os.game.requestFocus();
			owner.os.game.exitRequest = 1;
			return true;
		}
		// Other keys return false so the field still handles typing.
		return false;
	}
}
