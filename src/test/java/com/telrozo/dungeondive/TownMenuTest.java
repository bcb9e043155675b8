package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The town's places as a player uses them: a new game, then the town menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TownMenuTest {
	Host host;

	@After
	public void quit() {
		if (host == null) return;
		host.menu(1);
		assertTrue(host.runUntil(() -> host.activity.isFinishing(), 10000));
	}

	Host town() {
		host = new Host();
		host.newGameInTown();
		enter();
		return host;
	}

	/** The game thread's methods, innermost first, while it is in the town; else empty. */
	static String townStack() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String methods = " ";
			for (StackTraceElement frame : stack) methods += frame.getMethodName() + " ";
			if (methods.contains(" runTownLoop ")) return methods;
		}
		return "";
	}

	/**
	 * Runs until the town has polled for input three checks running, past the fades, the town's
	 * scripts (a greeting is tapped away) and the flashes, which take none.
	 */
	void settle() {
		int calm = 0;
		long end = System.currentTimeMillis() + 20000;
		while (calm < 3) {
			assertTrue(System.currentTimeMillis() < end);
			host.run(50);
			String stack = townStack();
			// A place's greeting waits for a tap on the picture.
			if (stack.contains(" runDialog ") && !stack.contains(" fadeOutScreen ")) host.tap(240, 200);
			boolean busy = stack.isEmpty()
					|| stack.matches(".* (fadeInScreen|fadeOutScreen|showTown|playEffect|gc) .*");
			calm = busy ? 0 : calm + 1;
		}
	}

	/** Runs through a screen's first frame, which fades in, until it takes input. */
	void enter() {
		assertTrue(host.runUntil(() -> townStack().contains(" fadeOutScreen "), 20000));
		settle();
	}

	void down(int times) {
		for (int i = 0; i < times; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
	}

	void confirm() {
		host.tap(380, 570);
		settle();
	}

	void cancel() {
		host.tap(380, 710);
		settle();
	}

	/** Opens the place at the town menu's row. */
	void open(int row) {
		down(row);
		host.tap(380, 570);
		enter();
	}

	/** Leaves a place for the town menu. */
	void leave() {
		host.tap(380, 710);
		enter();
	}

	/** Taps through the text on screen, then runs through the next screen's first frame. */
	void readOn() {
		for (int i = 0; i < 5 && townStack().contains(" showText "); i++) host.tap(380, 570);
		enter();
	}

	@Test
	public void theInnChargesRestoresAndRefusesWithoutGold() {
		town();
		DungeonWorld world = host.game.world;
		world.party[0].hp = 1;
		world.party[1].mp = 0;
		open(3);
		// 高级店 for 500G; its question answered yes, the night fades out and in.
		confirm();
		host.tap(380, 570);
		enter();
		assertEquals(4500, world.gold);
		assertEquals(world.party[0].maxHp, world.party[0].hp);
		assertEquals(world.party[1].maxMp, world.party[1].mp);
		// Too little gold: no question, no stay, however often asked.
		world.gold = 400;
		confirm();
		confirm();
		assertEquals(400, world.gold);
	}

	@Test
	public void theChurchRevivesAndCuresTheChosenMember() {
		town();
		DungeonWorld world = host.game.world;
		world.party[1].hp = 0;
		world.party[0].poisoned = world.party[2].poisoned = 1;
		// 招魂, then the fallen 僧侣; 解毒, then the 魔法使 while the 战士 stays poisoned.
		open(4);
		down(1);
		confirm();
		down(1);
		confirm();
		assertEquals(world.party[1].maxHp, world.party[1].hp);
		// All are level 1: the revival costs 1*1*5, the cure half of it.
		assertEquals(4995, world.gold);
		down(1);
		confirm();
		down(2);
		confirm();
		assertEquals(0, world.party[2].poisoned);
		assertEquals(1, world.party[0].poisoned);
		assertEquals(4993, world.gold);
	}

	/** The shop's fighter weapons: 青铜剑 200, 细剑 650, 短剑 1500, 长剑 4000, 巨剑 8000. */
	@Test
	public void theShopBuysRefusesWithoutGoldAndSells() {
		town();
		DungeonWorld world = host.game.world;
		int first = host.game.categoryStart[0];
		open(2);
		// 买, 武器, 战士用; then each buy is the item, and yes to the question.
		confirm();
		confirm();
		confirm();
		confirm();
		confirm();
		down(1);
		confirm();
		confirm();
		assertEquals(5000 - 200 - 650, world.gold);
		assertEquals(1, world.itemCounts[first]);
		assertEquals(1, world.itemCounts[first + 1]);
		// 巨剑 costs more than is left: no question, nothing bought.
		down(3);
		confirm();
		confirm();
		assertEquals(0, world.itemCounts[first + 4]);
		assertEquals(4150, world.gold);
		// Back to the shop's menu, then 卖: the 青铜剑 at 0.6 of its price.
		cancel();
		cancel();
		cancel();
		down(1);
		confirm();
		confirm();
		confirm();
		assertEquals(4150 + 120, world.gold);
		assertEquals(0, world.itemCounts[first]);
		// Up from the top of the list, now of one item, is its last item: the 细剑.
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		confirm();
		confirm();
		assertEquals(4270 + 390, world.gold);
		assertEquals(0, world.itemCounts[first + 1]);
	}

	@Test
	public void aTitleRequestDuringTheShopsQuestionBuysNothing() {
		town();
		open(2);
		confirm();
		confirm();
		confirm();
		confirm();
		host.menu(0);
		assertTrue(host.runUntil(() -> host.game.state == 0, 10000));
		assertEquals(5000, host.game.world.gold);
		assertEquals(0, host.game.world.itemCounts[host.game.categoryStart[0]]);
	}

	/** guild.txt: 驱除老鼠 (flag 100, 300G and 药草), 送戒指 (flag 102, the ring, no gold, 解毒剂). */
	@Test
	public void theGuildAcceptsAQuestAndPaysWhenItIsAchieved() {
		town();
		DungeonWorld world = host.game.world;
		int[] flags = host.game.hud.flags;
		int goods = host.game.categoryStart[8];
		int ring = host.game.categoryStart[9] + 5;
		// 委托列表, the first quest, yes.
		open(1);
		confirm();
		confirm();
		confirm();
		assertEquals(1, flags[100]);
		// The goal met, as the dungeon will mark it; the guild reports it on the next visit.
		flags[100] = 2;
		leave();
		open(1);
		readOn();
		assertEquals(5300, world.gold);
		assertEquals(1, world.itemCounts[goods + 3]);
		assertEquals(120, flags[100]);
		assertEquals(120, flags[150]);
		// The list is now 找回布娃娃, 送戒指; the third quest needs a deeper floor.
		confirm();
		down(1);
		confirm();
		confirm();
		assertEquals(1, flags[102]);
		assertEquals(1, world.itemCounts[ring]);
		flags[102] = 2;
		leave();
		open(1);
		readOn();
		assertEquals(5300, world.gold);
		assertEquals(1, world.itemCounts[goods + 6]);
		assertEquals(0, world.itemCounts[ring]);
		assertEquals(120, flags[102]);
	}

	@Test
	public void guildTxtParsesAndTheBoardKeepsOnlyOpenQuestsWithinReach() {
		GameActivity game = Robolectric.buildActivity(GameMainActivity.class).setup().get().gameView;
		// No game runs here: its thread, which waits for a surface, ends at once.
		game.exitRequest = 99;
		game.surfaceCreated(game.getHolder());
		TownMenu town = new TownMenu(game);
		int[] floor = new int[200], link = new int[200], item = new int[200], flag = new int[200];
		int[] gold = new int[200], reward = new int[200], taken = new int[200];
		String[] name = new String[200], text = new String[200];
		int count = town.loadGuildQuests(floor, link, name, text, item, flag, gold, reward, taken);
		assertEquals(4, count);
		assertEquals("驱除老鼠", name[0]);
		assertEquals("地下一层的老鼠太多了。\r\n请去把它们赶走。", text[0]);
		assertEquals(150, link[0]);
		assertEquals(100, flag[0]);
		assertEquals(300, gold[0]);
		assertEquals(-1, item[0]);
		assertEquals(126, taken[1]);
		assertEquals(125, item[2]);
		assertEquals(-1, gold[2]);
		assertEquals(3, floor[3]);
		assertEquals("探索地下三层", name[3]);

		// Floor 3 is beyond the deepest floor reached plus one.
		int[] states = new int[800];
		game.world.moveStep = 1;
		assertEquals(3, town.removeFinishedQuests(floor, link, name, text, item, flag, gold, reward, taken, states, count));
		assertEquals("送戒指", name[2]);
		// Done (120) and abandoned (110) go; achieved (2) and accepted (1) stay.
		text = new String[200];
		count = town.loadGuildQuests(floor, link, name, text, item, flag, gold, reward, taken);
		states[100] = 120;
		states[101] = 2;
		states[102] = 110;
		states[103] = 1;
		game.world.moveStep = 2;
		assertEquals(2, town.removeFinishedQuests(floor, link, name, text, item, flag, gold, reward, taken, states, count));
		assertEquals("找回布娃娃", name[0]);
		assertEquals("探索地下三层", name[1]);
	}
}
