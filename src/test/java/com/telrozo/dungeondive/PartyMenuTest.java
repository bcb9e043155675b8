package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The party menu and the shop's equipment screen as a player reaches them from the town. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartyMenuTest {
	static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_ENTER, BACK = KeyEvent.KEYCODE_BACK;

	final List<Host> hosts = new ArrayList<>();

	/** Each app quits at the end, so that no game thread runs on into the next test. */
	@After
	public void quit() {
		for (Host host : hosts) {
			host.menu(1);
			host.runUntil(() -> host.activity.isFinishing(), 10000);
		}
	}

	Host start() {
		Host host = new Host();
		hosts.add(host);
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		return host;
	}

	/** A new game, in the town. */
	Host town() {
		Host host = start();
		host.newGameInTown();
		assertTrue(host.runUntil(() -> host.game.state == 3, 10000));
		host.run(2000);
		return host;
	}

	/**
	 * Picks a town place by its row, the confirm held until its screen (control layout 3) is up,
	 * as a finger still on the button.
	 */
	static void open(Host host, int row) {
		for (int i = 0; i < row; i++) host.key(DOWN);
		for (int i = 0; i > row; i--) host.key(UP);
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, OK));
		assertTrue(host.runUntil(() -> host.game.inputMode == 3 || host.game.inputMode == 2, 10000));
		host.run(300);
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, OK));
		host.run(300);
		// A place's greeting (control layout 2) is tapped away first.
		for (int i = 0; i < 10 && host.game.inputMode == 2; i++) host.tap(240, 200);
		assertTrue(host.runUntil(() -> host.game.inputMode == 3, 10000));
	}

	/** Keys, with a pause after each confirm or cancel while the next screen comes up. */
	static void keys(Host host, int... codes) {
		for (int code : codes) {
			host.key(code);
			if (code == OK || code == BACK) host.run(600);
		}
	}

	static int item(Host host, String name) {
		for (int i = 0; ; i++) if (name.equals(host.game.itemTemplates[i].name)) return i;
	}

	/** Holds the count of the item, then from the party menu: 列表, the item, 使用, the fighter. */
	static void useOnTheFighter(Host host, int item, int count) {
		host.game.world.itemCounts[item] = count;
		open(host, -1);
		keys(host, DOWN, OK, OK, OK, OK);
	}

	@Test
	public void aHerbIsUsedAndOneDiscarded() {
		Host host = town();
		int herb = item(host, "药草");
		int[] counts = host.game.world.itemCounts;
		GameState fighter = host.game.world.party[0];
		fighter.hp = 1;
		useOnTheFighter(host, herb, 3);
		assertTrue(host.runUntil(() -> fighter.hp > 1, 10000));
		assertEquals(Math.min(31, fighter.maxHp), fighter.hp);
		assertEquals(2, counts[herb]);
		host.run(600);
		// The herb, 放弃, one more than the starting amount, confirmed.
		keys(host, OK, DOWN, OK, RIGHT, OK);
		assertTrue(host.runUntil(() -> counts[herb] == 1, 5000));
	}

	@Test
	public void theSpeedFruitRaisesTheMembersSpeed() {
		Host host = town();
		int fruit = item(host, "急速果实");
		int[] counts = host.game.world.itemCounts;
		GameState fighter = host.game.world.party[0];
		int speed = fighter.speed;
		useOnTheFighter(host, fruit, 1);
		assertTrue(host.runUntil(() -> counts[fruit] == 0, 10000));
		assertTrue("speed " + fighter.speed, fighter.speed > speed && fighter.speed <= speed + 5);
	}

	@Test
	public void aSwordIsPutOnAtTheShopAndTakenOffInTheMenu() {
		Host host = town();
		int sword = item(host, "青铜剑");
		int[] counts = host.game.world.itemCounts;
		GameState fighter = host.game.world.party[0];
		counts[sword] = 1;
		// 杂货屋, then its 装备: the fighter, the sword.
		keys(host, DOWN, DOWN, OK);
		host.run(2000);
		// The shop's greeting is tapped away.
		for (int i = 0; i < 10 && host.game.inputMode == 2; i++) host.tap(240, 200);
		host.run(1000);
		open(host, 2);
		keys(host, OK, DOWN, OK);
		assertTrue(host.runUntil(() -> fighter.equipment[0] == sword, 5000));
		assertEquals(0, counts[sword]);
		host.run(600);
		// Back through the slots, the members and the shop to the town.
		keys(host, BACK, BACK, BACK, BACK);
		host.run(1000);
		// The menu's 装备: the fighter, the sword's row, up to taking it off.
		open(host, -1);
		keys(host, DOWN, DOWN, OK, OK, UP, OK);
		assertTrue(host.runUntil(() -> fighter.equipment[0] == 0xffff, 5000));
		assertEquals(1, counts[sword]);
	}

	@Test
	public void thePriestHealsInTheField() {
		Host host = town();
		GameState fighter = host.game.world.party[0];
		GameState priest = host.game.world.party[1];
		fighter.hp = 1;
		int mp = priest.mp;
		open(host, -1);
		// 魔法, the priest, her first skill (回复术, known from the start), the fighter.
		keys(host, OK, DOWN, OK, OK, OK);
		assertTrue(host.runUntil(() -> fighter.hp > 1, 10000));
		assertEquals(mp - 2, priest.mp);
	}

	@Test
	public void theStatusAndTheQuestCloseBackToTheMenuWhereTheMapPageToggles() {
		Host host = town();
		open(host, -1);
		// 地点 (the status), 委托内容 (the quest), each closed with cancel, then 区域地图.
		keys(host, DOWN, DOWN, DOWN, OK, BACK, DOWN, OK, BACK, DOWN, OK);
		assertTrue(host.runUntil(() -> host.game.world.mapPage == 1, 5000));
	}

	@Test
	public void aSavedRunContinuesAfterTheAppStartsAgain() {
		Host host = town();
		int herb = item(host, "药草");
		host.game.world.itemCounts[herb] = 12;
		host.game.world.gold = 4321;
		host.game.script.flags[0] = 17;
		host.game.world.party[2].name = "魔女";
		open(host, -1);
		// 保存, confirmed.
		keys(host, UP, OK);
		host.dialogButton(0);
		SaveData2 stored = new SaveData2(host.activity);
		assertTrue(host.runUntil(() -> {
			stored.load();
			return stored.slot2.length() > 0;
		}, 5000));
		// The app quits and starts again over the same files.
		quit();
		hosts.clear();

		Host again = start();
		again.tap(240, 310);
		assertTrue(again.runUntil(() -> again.game.state == 3, 10000));
		assertEquals(4321, again.game.world.gold);
		assertEquals(12, again.game.world.itemCounts[herb]);
		assertEquals(17, again.game.script.flags[0]);
		assertEquals("魔女", again.game.world.party[2].name);
	}

	@Test
	public void theInterruptSaveResumesOnceThenContinueTakesTheNormalSave() {
		Host host = town();
		host.game.world.gold = 111;
		host.game.ui.saveGame(0);
		host.game.world.gold = 222;
		host.game.ui.saveGame(1);
		host.menu(0);
		assertTrue(host.runUntil(() -> host.game.state == 0, 10000));
		host.run(500);
		host.tap(240, 310);
		assertTrue(host.runUntil(() -> host.game.state == 3, 10000));
		assertEquals(222, host.game.world.gold);
		host.menu(0);
		assertTrue(host.runUntil(() -> host.game.state == 0, 10000));
		host.run(500);
		host.tap(240, 310);
		assertTrue(host.runUntil(() -> host.game.state == 3, 10000));
		assertEquals(111, host.game.world.gold);
	}
}
