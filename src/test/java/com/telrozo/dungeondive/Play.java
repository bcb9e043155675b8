package com.telrozo.dungeondive;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

/** Steps the ranking, ending and options tests share, taken on the stand-in host. */
class Play {
	static Host start() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.game.renderer != null, 20000));
		host.run(500);
		return host;
	}

	/** Quits and waits for the game thread to end, so that it leaves the GL to the next game. */
	static void quit(Host host) {
		host.menu(1);
		assertTrue(host.runUntil(() -> host.activity.isFinishing(), 10000));
	}

	/** Opens the ranking from the title and taps its net button; gives the dialog it opens. */
	static Dialog openNetDialog(Host host) {
		host.game.inMenu = false;
		host.tap(240, 370);
		assertTrue(host.runUntil(() -> host.game.inMenu, 10000));
		host.tap(360, 432);
		return nextDialog(host, null);
	}

	/** Waits for a dialog other than the one given to show. */
	static Dialog nextDialog(Host host, Dialog previous) {
		assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a dialog's button: 0 positive, 1 neutral, 2 negative. */
	static void answer(Host host, Dialog dialog, int which) {
		int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
		((AlertDialog) dialog).getButton(buttons[which]).performClick();
		host.run(200);
	}

	/** Opens the options page from the title. */
	static OptionsScreen openOptions(Host host) {
		OptionsScreen page = host.game.optionsScreen;
		host.tap(240, 430);
		assertTrue(host.runUntil(() -> page.checkBoxes[3] != null && page.button != null
				&& page.button.isShown(), 10000));
		return page;
	}

	static boolean bannerShown(Host host) {
		return host.game.adController.overlay.getVisibility() == View.VISIBLE;
	}
}
