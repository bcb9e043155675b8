package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The story scenes as a player meets them: the opening of a new game and a floor's event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {
	int lastParagraph = -2;

	/** Waits until a new paragraph is shown in full, then taps the picture. */
	void page(Host host) {
		GameVariables script = host.game.script;
		assertTrue(host.runUntil(() -> script.blockStart >= 0 && script.blockStart != lastParagraph
				&& script.revealCount >= script.blockEnd - script.blockStart, 20000));
		lastParagraph = script.blockStart;
		host.tap(240, 200);
	}

	@Test
	public void aNewGameNamesThePartyAndTakesTheGuidesAnswer() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		// The fastest text (an option) shows each paragraph at once.
		host.game.settings.textSpeed = 1;
		host.tap(240, 250);
		page(host);
		page(host);
		OptionsScreen entry = host.game.optionsScreen;
		assertTrue(host.runUntil(() -> entry.nameField != null, 10000));
		host.type("Alan");
		host.click("确定");
		// An empty name keeps the one there is; Back keeps it and ends the naming.
		assertTrue(host.runUntil(() -> entry.nameField != null, 10000));
		host.type("");
		host.click("确定");
		assertTrue(host.runUntil(() -> entry.nameField != null, 10000));
		host.key(KeyEvent.KEYCODE_BACK);
		page(host);
		GameVariables script = host.game.script;
		assertTrue(host.runUntil(() -> script.choiceActive != 0, 10000));
		host.tap(120, 740);
		host.tap(240, 200);
		page(host);
		assertTrue(host.runUntil(() -> script.blockStart < 0, 10000));
		assertEquals(3, host.game.state);
		assertEquals("Alan", host.game.world.party[0].name);
		assertEquals("僧侣", host.game.world.party[1].name);
		assertEquals("魔法使", host.game.world.party[2].name);
		assertEquals(1, script.flags[30]);
		assertEquals(2, script.flags[31]);
		host.menu(1);
		assertTrue(host.runUntil(() -> host.activity.isFinishing(), 10000));
	}

	static void touch(Host host, int action) {
		long now = SystemClock.uptimeMillis();
		host.game.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				240 * host.game.getWidth() / 480f, 200 * host.game.getHeight() / 800f, 0));
	}

	@Test
	public void aFloorEventHurtsThePartyAndTellsWhoFell() throws Exception {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		GameActivity game = host.game;
		game.settings.textSpeed = 1;
		// The game thread waits on the options page while the event runs on a thread of its own,
		// as the dungeon's would; a held touch pages through the text.
		host.tap(240, 430);
		assertTrue(host.runUntil(() -> game.optionsScreen.scrollView != null, 10000));
		game.world.currentFloor = 0;
		for (int i = 0; i < 3; i++) game.world.party[i].hp = game.world.party[i].maxHp = 10;
		game.world.party[2].hp = 1;
		Thread event = new Thread(() -> game.dialog.playScene(12, 1, 0));
		event.start();
		touch(host, MotionEvent.ACTION_DOWN);
		assertTrue(host.runUntil(() -> game.script.flags[25] == -2 && game.script.blockStart < 0, 30000));
		touch(host, MotionEvent.ACTION_UP);
		// The member it fells gets sub00's line.
		assertTrue(host.runUntil(() -> game.script.blockStart >= 0, 10000));
		touch(host, MotionEvent.ACTION_DOWN);
		assertTrue(host.runUntil(() -> game.script.blockStart < 0, 20000));
		touch(host, MotionEvent.ACTION_UP);
		event.join(10000);
		assertFalse(event.isAlive());
		assertEquals(8, game.world.party[0].hp);
		assertEquals(8, game.world.party[1].hp);
		assertEquals(0, game.world.party[2].hp);
		assertEquals(0, game.script.flags[12]);
		host.menu(1);
		assertTrue(host.runUntil(() -> host.activity.isFinishing(), 10000));
	}
}
