/*
 * On OK, reads the typed name into OptionsScreen.name, hides and empties the overlay, sets done to
 * 1 to end promptName's loop, and drops the view references.
 */
package com.telrozo.dungeondive;

import android.view.View;

class DialogConfirmListener implements View.OnClickListener {
	final DialogBuilder owner;
	DialogConfirmListener(DialogBuilder owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// Only the current OK button counts; clicks from other views are ignored.
		if (v == owner.os.okButton) {
			try {
				// If reading the text throws, name keeps its previous value.
				owner.os.name = owner.os.nameField.
					getText().toString();
			} catch (Exception e) {}
			// 全レイアウト・イベント消去
			if (owner.os.overlay != null) {
				owner.os.overlay.setEnabled(false);
				owner.os.overlay.removeAllViews();
				owner.os.overlay.removeCallbacks(owner.os.dismissTask);
				owner.os.overlay.setVisibility(View.INVISIBLE);
				owner.os.overlay.destroyDrawingCache();
			}
			owner.os.done = 1;
			owner.os.okButton = null;
			owner.os.nameField = null;
			owner.os.promptView = null;
			owner.os.hintView = null;
			owner.os.spinner = null;
			owner.os.overlay = null;
			System.gc();
		}
	}
}
