/*
 * Round-trips a whole run through MenuScreen.saveGame and loadGame on slot 0. World fields, three
 * party members, their flag bits and equipment, item counts, script flags and the visited map each
 * get a distinct pattern; they are saved, then compared after the load.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** saveGame and loadGame on the real GameActivity, its game thread not started. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
	@Test
	public void everyFieldOfTheRunSurvivesASaveAndALoad() {
		// The activity is built but not set up, and GameActivity is made around it directly.
		GameActivity game = new GameActivity(Robolectric.buildActivity(GameMainActivity.class).get());
		MenuScreen menu = new MenuScreen(game);
		DungeonWorld world = game.world;
		world.resetGame();
		world.currentFloor = 7;
		world.dirX = 12;
		world.dirY = 30;
		world.scrollOffset = 3;
		world.gold = 98765;
		world.partySize = 3;
		world.counter = 4;
		world.mapPage = 1;
		world.mapOption = 2;
		for (int i = 0; i < 3; i++) {
			GameState m = world.party[i];
			// b makes each member's values differ: member 1 gets level 201, exp 202 and so on.
			int b = 100 * (i + 1);
			m.name = "名" + i;
			m.level = b + 1;
			m.exp = b + 2;
			m.attack = b + 3;
			m.defense = b + 4;
			m.speed = b + 5;
			m.luck = b + 6;
			m.magicPower = b + 7;
			m.extraFlags = b + 8;
			// A negative resist checks that the sign survives the save.
			m.fireResist = -1;
			m.waterResist = 1;
			m.food = b + 11;
			m.hp = b + 12;
			m.maxHp = b + 13;
			m.mp = b + 14;
			m.maxMp = b + 15;
			m.classIndex = i;
			m.poisoned = 1;
			for (int k = 0; k < 10; k++) m.flagBits[k] = (char) (k * 25 + i);
			// Slot 4 holds 0xffff, the largest char, to check that all 16 bits survive.
			for (int k = 0; k < 5; k++) m.equipment[k] = k == 4 ? 0xffff : (char) (k + 10 * i);
		}
		// Item counts run from 0 to 129; for example, item 20 gets 152 % 130 = 22.
		for (int i = 0; i < 250; i++) world.itemCounts[i] = (i * 7 + 12) % 130;
		for (int i = 0; i < 750; i++) game.script.flags[i] = (i * 13 + 34) % 1000;
		for (int map = 0; map < 20; map++)
			for (int y = 0; y < 32; y++)
				for (int x = 0; x < 32; x++) world.tileVisited[map][y][x] = (map + x * y) % 3 == 0;
		game.state = 1;
		menu.saveGame(0);

		// Only the world's scalars, the script flags and the state are cleared. The party, items
		// and tiles keep their values, so for them the checks only show that the load leaves them
		// as saved.
		world.currentFloor = world.dirX = world.dirY = world.scrollOffset = world.gold = 0;
		world.counter = world.mapPage = world.mapOption = 0;
		for (int i = 0; i < 750; i++) game.script.flags[i] = 0;
		game.state = 0;
		menu.loadGame(0);

		assertEquals(1, game.state);
		// Joined into one string, all nine values show at once when any one of them is wrong.
		assertEquals("7 12 30 3 98765 3 4 1 2", world.currentFloor + " " + world.dirX + " "
				+ world.dirY + " " + world.scrollOffset + " " + world.gold + " " + world.partySize
				+ " " + world.counter + " " + world.mapPage + " " + world.mapOption);
		for (int i = 0; i < 3; i++) {
			GameState m = world.party[i];
			int b = 100 * (i + 1);
			assertEquals("名" + i, m.name);
			int[] got = {m.level, m.exp, m.attack, m.defense, m.speed, m.luck, m.magicPower,
					m.extraFlags, m.fireResist, m.waterResist, m.food, m.hp, m.maxHp, m.mp, m.maxMp,
					m.classIndex, m.poisoned};
			int[] want = {b + 1, b + 2, b + 3, b + 4, b + 5, b + 6, b + 7, b + 8, -1, 1, b + 11,
					b + 12, b + 13, b + 14, b + 15, i, 1};
			assertEquals(java.util.Arrays.toString(want), java.util.Arrays.toString(got));
			for (int k = 0; k < 10; k++) assertEquals(k * 25 + i, m.flagBits[k]);
			for (int k = 0; k < 5; k++) assertEquals(k == 4 ? 0xffff : k + 10 * i, m.equipment[k]);
		}
		for (int i = 0; i < 250; i++) assertEquals("item " + i, (i * 7 + 12) % 130, world.itemCounts[i]);
		for (int i = 0; i < 750; i++) assertEquals("flag " + i, (i * 13 + 34) % 1000, game.script.flags[i]);
		for (int map = 0; map < 20; map++)
			for (int y = 0; y < 32; y++)
				for (int x = 0; x < 32; x++)
					assertEquals((map + x * y) % 3 == 0, world.tileVisited[map][y][x]);
	}
}
