/*
 * Drives the options page through its labelled controls and checks each choice's live effect and
 * what survives a restart through the saved settings string slot1. Each test starts the app with
 * Play.start, opens the page, clicks by label and ends with Play.quit. A second Play.start reads
 * the saved settings back from the same files. Whether the game counts as bought comes from the
 * static BillingHelper.paid flag, which one test sets and then restores.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.telrozo.dungeondive.a.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {
	@Test
	public void theFastTextChoiceActsAndIsKeptAcrossARestart() {
		Host host = Play.start();
		Play.openOptions(host);
		host.click("对话速度显示最快");
		host.click("ＯＫ");
		assertTrue(host.runUntil(() -> host.game.settings.textSpeed == 1, 10000));
		// The choice is written to slot1 at once, so the string holds it before the restart.
		assertEquals("001000", host.game.saveData.slot1);
		Play.quit(host);

		Host again = Play.start();
		assertEquals(1, again.game.settings.textSpeed);
		assertTrue(Play.openOptions(again).checkBoxes[0].isChecked());
		again.click("ＯＫ");
		Play.quit(again);
	}

	@Test
	public void theBuyButtonAnswersUnpaidAndTheBoxesStayLocked() {
		Host host = Play.start();
		Play.openOptions(host);
		host.click("购买此游戏");
		assertFalse(host.activity.slotFilled[0]);
		OptionsScreen page = Play.openOptions(host);
		// Boxes 1 to 3 (no ads, landscape, 3x) stay disabled while unpaid; box 0, the text speed,
		// is left out of the check.
		for (int i = 1; i < 4; i++) assertFalse(page.checkBoxes[i].isEnabled());
		host.click("ＯＫ");
		Play.quit(host);
	}

	@Test
	public void onceBoughtNoAdsLandscapeAnd3xActTheBannerStayingAway() {
		Host host = Play.start();
		assertTrue(Play.bannerShown(host));
		// Set before the buy click so the purchase goes through, and reset in the finally block so
		// a failure here cannot leave later tests paid.
		BillingHelper.paid = true;
		try {
			Play.openOptions(host);
			host.click("购买此游戏");
			assertTrue(host.activity.slotFilled[0]);
			Play.openOptions(host);
			host.click("不显示广告");
			host.click("使用横画面玩");
			host.click("经验值黄金获得量为3倍");
			host.click("ＯＫ");
			assertTrue(host.runUntil(() -> !Play.bannerShown(host), 10000));
			// Level 2 is the 3x experience and gold setting.
			assertEquals(2, host.game.settings.level);
			assertEquals("000111", host.game.saveData.slot1);
			// The landscape screen waits for the next start.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
			Play.quit(host);

			// Restarting over the same saved files applies the landscape choice and keeps the
			// banner away.
			Host again = Play.start();
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.activity.getRequestedOrientation());
			assertEquals(1, again.game.orientation);
			assertEquals(2, again.game.settings.level);
			assertFalse(Play.bannerShown(again));
			Play.quit(again);
		} finally {
			BillingHelper.paid = false;
		}
	}
}
