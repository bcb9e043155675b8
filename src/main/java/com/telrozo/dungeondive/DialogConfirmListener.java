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
		if (v == owner.os.button) {
			try {
				// If reading the text throws, name keeps its previous value.
				owner.os.name = owner.os.nameField.
					getText().toString();
			} catch (Exception e) {}
			// 全レイアウト・イベント消去
			if (owner.os.container != null) {
				owner.os.container.setEnabled(false);
				owner.os.container.removeAllViews();
				owner.os.container.removeCallbacks(owner.os.dismissTask);
				owner.os.container.setVisibility(View.INVISIBLE);
				owner.os.container.destroyDrawingCache();
			}
			owner.os.done = 1;
			owner.os.button = null;
			owner.os.nameField = null;
			owner.os.label = null;
			owner.os.infoText = null;
			owner.os.spinner = null;
			owner.os.container = null;
			System.gc();
		}
	}
}
