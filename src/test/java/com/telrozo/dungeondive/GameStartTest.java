/*
 * Starts the app under Robolectric on a 480 by 800 portrait screen and checks what a player sees
 * first: the title with its banner, the music toggle with its saved setting, and a new game
 * reaching the town. Each test builds its own Host and waits up to 20 seconds for a first frame
 * before it checks or presses anything. State 0 is the title and state 3 is the town.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {
	@Test
	public void theLaunchShowsTheTitle() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		host.run(300);
		assertEquals(0, host.game.state);
		// The banner is on, and the game's window lies whole below it, on the screen.
		View banner = host.game.adController.adView;
		assertTrue(banner.isShown());
		int[] bannerAt = new int[2], windowAt = new int[2];
		banner.getLocationInWindow(bannerAt);
		host.game.getLocationInWindow(windowAt);
		// The game window's top edge must lie at or below the banner's bottom edge, so the two
		// never overlap.
		assertTrue(windowAt[1] >= bannerAt[1] + banner.getHeight());
		assertTrue(windowAt[1] + host.game.getHeight() <= 800);
		// Cross-multiplied to check the 480:800 ratio without integer division; a 480 by 800 view
		// gives 384000 on both sides.
		assertEquals(host.game.getWidth() * 800, host.game.getHeight() * 480);
		// The title's backdrop fills the play area; the controls sit below it.
		assertEquals(0xff000028, host.frame().getPixel(10, 10));
		assertEquals(0xff101010, host.frame().getPixel(10, 790));
	}

	@Test
	public void theBgmItemTogglesTheMusicAndKeepsIt() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		// Each menu(4) flips bgmOn between 0 and 5, and the first character of slot1 is reloaded
		// from the stored file after each flip, so the setting is on disk at once.
		host.menu(4);
		assertEquals(0, host.game.bgmOn);
		SaveData2 stored = new SaveData2(host.activity);
		stored.load();
		assertEquals('5', stored.slot1.charAt(0));
		host.menu(4);
		assertEquals(5, host.game.bgmOn);
		stored.load();
		assertEquals('0', stored.slot1.charAt(0));
	}

	@Test
	public void aNewGameReachesTheTownAndTheMenuLeadsBack() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		host.tap(240, 250);
		assertTrue(host.runUntil(() -> host.game.state == 3, 10000));
		assertEquals(5000, host.game.world.gold);
		for (int i = 0; i < 3; i++) {
			assertTrue(host.game.world.party[i].hp > 0);
			assertEquals(host.game.world.party[i].maxHp, host.game.world.party[i].hp);
		}
		// Menu item 0 leads back to the title, and from there item 1 finishes the activity.
		host.menu(0);
		assertTrue(host.runUntil(() -> host.game.state == 0, 10000));
		host.menu(1);
		assertTrue(host.runUntil(() -> host.activity.isFinishing(), 10000));
	}
}
