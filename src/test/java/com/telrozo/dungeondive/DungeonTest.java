package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonTest {
	/** A party of three enters the first floor as the town's 迷宫 sends it; no random fight. */
	static Host enterDungeon() {
		return enterDungeon(0, 14, 1, 1);
	}

	/** The party of three on a floor's cell; no random fight. */
	static Host enterDungeon(int floor, int x, int y, int facing) {
		Host host = new Host();
		// No roll comes out at an encounter.
		host.game.random = BattleTest.always(1);
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		DungeonWorld world = host.game.world;
		world.resetGame();
		for (int i = 0; i < 3; i++) {
			world.party[i].hp = world.party[i].maxHp = 20;
			world.party[i].food = 1000;
		}
		host.place(floor, x, y, facing);
		return host;
	}

	@Test
	public void thePartyWalksTheFloorTakesTheStairsAndLeavesForTheTown() {
		Host host = enterDungeon();
		DungeonWorld world = host.game.world;
		assertEquals(0, world.currentFloor);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(host.runUntil(() -> world.scrollOffset == 2, 5000));
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(host.runUntil(() -> world.scrollOffset == 1, 5000));
		// A wall south of the start stopped the step.
		assertEquals(14, world.dirX);
		assertEquals(1, world.dirY);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(host.runUntil(() -> world.dirX == 16, 5000));
		assertTrue(world.tileVisited[0][1][16]);
		assertFalse(world.tileVisited[0][1][18]);
		assertEquals(998, world.party[0].food);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(host.runUntil(() -> world.currentFloor == 1, 5000));
		assertEquals(2, world.moveStep);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// Down steps back, facing the same way, onto the stairs up.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(host.runUntil(() -> world.currentFloor == 0, 5000));
		assertEquals(17, world.dirX);
		assertEquals(1, world.scrollOffset);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(host.runUntil(() -> host.game.state == 3, 5000));
	}

	@Test
	public void theRocksFallOnceAGame() {
		Host host = enterDungeon();
		DungeonWorld world = host.game.world;
		GameState fighter = world.party[0];
		// West over the damage floor (1 HP) onto the rocks (2 HP), their text tapped through.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(host.runUntil(() -> {
			host.tap(240, 200);
			return fighter.hp == 17;
		}, 20000));
		// Back over the damage floor and onto the rocks' cell again, then on: no text holds it.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(host.runUntil(() -> world.dirX == 10, 5000));
		assertEquals(16, fighter.hp);
	}

	@Test
	public void theTauntFromThePartyMenuStartsAFightThatReturnsToTheCell() {
		Host host = enterDungeon();
		GameActivity game = host.game;
		GameState fighter = game.world.party[0];
		fighter.attack = 1000;
		for (int i = 0; i < 3; i++) game.world.party[i].defense = 999;
		fighter.setFlag(game.typeOffsets[2]); // 嘲讽
		// Confirm opens the party menu: 魔法, the fighter, his 嘲讽.
		host.key(KeyEvent.KEYCODE_ENTER);
		host.run(1000);
		PartyMenuTest.keys(host, PartyMenuTest.OK, PartyMenuTest.OK, PartyMenuTest.OK);
		assertTrue(host.runUntil(() -> game.state == 2, 5000));
		BattleTest.finish(host);
		assertEquals(1, game.state);
		assertTrue(game.world.gold > 5000);
		assertEquals(14, game.world.dirX);
		assertEquals(1, game.world.dirY);
	}

	@Test
	public void randomFightsComeFromTheFloorsBand() {
		Host host = new Host();
		assertEquals(0, host.game.encounterRow(0, 0));
		assertEquals(29, host.game.encounterRow(6, 29));
		assertEquals(30, host.game.encounterRow(7, 30));
		assertEquals(59, host.game.encounterRow(13, 59));
		assertEquals(60, host.game.encounterRow(14, 0));
		assertEquals(84, host.game.encounterRow(19, 24));
	}

	@Test
	public void everyFloorJoinsItsStairsAndEveryFixedFightHasACell() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.game.renderer != null, 20000));
		int upX = 14, upY = 1;
		int[] fights = new int[24];
		for (int floor = 0; floor < 20; floor++) {
			host.game.loadMap(floor);
			assertEquals('<', host.game.cell(upX, upY));
			assertEquals('#', host.game.cell(0, 0));
			int stairs = 0;
			for (int y = 0; y < 32; y++) {
				for (int x = 0; x < 32; x++) {
					if (host.game.cell(x, y) >= 'A' && host.game.cell(x, y) <= 'X') fights[host.game.cell(x, y) - 'A']++;
					if (host.game.cell(x, y) == '>') {
						upX = x;
						upY = y;
						stairs++;
					}
				}
			}
			assertEquals(floor < 19 ? 1 : 0, stairs);
		}
		// Rows 100-123, one cell each.
		for (int count : fights) assertEquals(1, count);
	}
}
