/*
 * Checks the battle rules and tables against a running game. Each test first starts a Host and
 * waits for a frame, then calls BattleManager or reads the game's tables. The turn-order test
 * hands buildTurnOrder two members and two enemies and checks the order and the targets. The skill
 * test traces checkSkillLearn for three classes. The table test walks every encounter row and
 * every action and item effect, loading the pictures and music they name.
 */
package com.telrozo.dungeondive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules and tables that runBattle rests on, with the game's own tables. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleRulesTest {
	/**
	 * Waits, with the 20000 given to runUntil as the limit, until the host shows a frame; the game
	 * thread builds GL, the screens and the tables before its first frame.
	 */
	static GameActivity game() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		return host.game;
	}

	@Test
	public void turnsGoByInitiativeAndAreaActionsHitEachLivingTarget() {
		GameActivity game = game();
		GameState[] party = new GameState[10];
		GameState[] enemies = new GameState[10];
		for (int i = 0; i < 10; i++) {
			party[i] = new GameState();
			enemies[i] = new GameState();
			party[i].hp = enemies[i].hp = 10;
		}
		party[0].initiative = 5;
		party[0].target = 2;
		party[1].initiative = 30;
		party[1].target = 1000;
		enemies[0].initiative = 30;
		enemies[0].target = 0;
		enemies[1].hp = 0;
		enemies[1].initiative = 99;
		// Units take the party first, then the enemies, so the dead enemies[1] becomes unit 3.
		GameState[] units = new GameState[50];
		GameState[] actions = new GameState[50];
		int[] order = new int[50];
		game.battleManager.buildTurnOrder(units, actions, order, 2, party, 2, enemies);
		// The all-enemies action hits the one living enemy; a tie keeps the party first.
		assertEquals(2, actions[1].target);
		// Traced: unit 3 goes first on 99, units 1 and 2 tie on 30, unit 0 follows on 5, and -1
		// ends the order.
		assertArrayEquals(new int[] {3, 1, 2, 0, -1}, java.util.Arrays.copyOf(order, 5));
		assertEquals(0, units[3].hp);
	}

	@Test
	public void eachClassLearnsItsOwnSkillsAtTheirLevels() {
		GameActivity game = game();
		// info[8] receives the learned skill's table index and info[9] the one it replaces, -1 for
		// none.
		int[] info = {0, 0, 0, 0, 0, 0, 0, 0, -1, -1};
		// The mage's ice spell comes with the first level; fireball+ replaces fireball at 14.
		assertEquals(1, game.battleManager.checkSkillLearn(1, 2, info));
		assertEquals(game.typeOffsets[0] + 3, info[8]);
		assertEquals(-1, info[9]);
		assertEquals(1, game.battleManager.checkSkillLearn(14, 2, info));
		assertEquals(game.typeOffsets[0] + 1, info[8]);
		assertEquals(game.typeOffsets[0], info[9]);
		// Class 0 at level 2 learns entry 6 of the third skill group: with typeOffsets {0, 22, 42,
		// 50} that is index 48.
		assertEquals(1, game.battleManager.checkSkillLearn(2, 0, info));
		assertEquals(game.typeOffsets[2] + 6, info[8]);
		assertEquals(0, game.battleManager.checkSkillLearn(1, 1, info));
	}

	@Test
	public void everyEncounterHasEnemiesPicturesEffectsAndMusic() {
		GameActivity game = game();
		BattleManager battle = game.battleManager;
		// Rows 0-84 are the ones encounterRow can give, and the step from 84 jumps to 100-123, the
		// fixed fights.
		for (int row = 0; row < 124; row = row == 84 ? 100 : row + 1) {
			// Slots start at 3 and each enemy adds its rate, at least 1, so one enemy of rate 1
			// makes 4 and the limit is 10.
			int slots = 3;
			int width = 0;
			for (int i = 0; battle.encounterTable[row][i] >= 0; i++) {
				UnitData enemy = battle.enemyTemplates[battle.encounterTable[row][i]];
				assertTrue("row " + row, enemy.defense > 0);
				SpriteImage picture = game.imageLoader.loadDrawable(enemy.description);
				assertNotNull(enemy.description, picture);
				assertTrue(enemy.description, picture.getHeight() <= 320);
				width += picture.getWidth();
				slots += Math.max(1, enemy.rate);
			}
			assertTrue("row " + row, slots > 3 && slots <= 10 && width <= 480);
		}
		for (int s = 0; s < 150; s++) {
			if (game.actionTemplates[s].usage < 2) effect(game, game.actionTemplates[s].elementKind);
			SaveData item = game.itemTemplates[s];
			if (item.category == 2 && item.effectKind >= 5) effect(game, item.effectCode);
		}
		for (String music : new String[] {"bgm2", "bgm3", "bgm6"}) {
			assertNotNull(music, game.imageLoader.createSoundHandle(music + ".mid", 0));
		}
	}

	/** playEffect's kinds: -6..-1 flashes, 0 the four 118-wide frames of bon01, n bon0n's one. */
	static void effect(GameActivity game, int kind) {
		assertTrue("effect " + kind, kind >= -6 && kind <= 12);
		if (kind < 0) return;
		// Kind 1 reads bon00; the two-digit format gives bon07 for kind 7 and bon12 for kind 12.
		String name = kind == 0 ? "bon01" : kind == 1 ? "bon00" : String.format("bon%02d", kind);
		SpriteImage picture = game.imageLoader.loadDrawable(name + ".png");
		assertNotNull(name, picture);
		assertTrue(name, picture.getWidth() >= (kind == 0 ? 478 : 118) && picture.getHeight() >= 118);
	}
}
