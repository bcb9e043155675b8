package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Battles as the dungeon starts them: scene 2 with an encounter row, played with the keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
	/** The highlight on the first row of the top menu and of the command menu. */
	static final int MENU = 0xff494964;
	static final int HERB = 88;

	@Test
	public void aWonBattlePaysTheRewardsAndLevelsUpWithItsScreen() {
		Host host = atTitle();
		GameActivity game = host.game;
		// The options page's 3x rewards.
		game.settings.level = 2;
		for (int i = 0; i < 3; i++) member(game, i, 100, 200, 999, 50 - 10 * i);
		GameState mage = game.world.party[2];
		mage.exp = 95;
		int maxHp = mage.maxHp;
		fight(host, 0);
		boolean levelUpShown = false;
		for (int i = 0; i < 30 && game.state == 2; i++) {
			// The level-up screen's box, dark blue over the battle.
			levelUpShown |= host.frame().getPixel(100, 100) == 0xff00003c;
			enter(host);
		}
		finish(host);
		// Three times the ant leader's 18 gold and 12 experience.
		assertEquals(5054, game.world.gold);
		assertEquals(36, game.world.party[0].exp);
		assertEquals(131, mage.exp);
		assertEquals(2, mage.level);
		assertTrue(levelUpShown);
		assertTrue(knows(mage, game.typeOffsets[0] + 3));
		// The level's HP gain stays after the battle.
		assertTrue(mage.maxHp > maxHp);
		assertEquals(mage.maxHp, mage.hp);
	}

	@Test
	public void aSkillAnItemAndGuardAreUsedInOneRound() {
		Host host = atTitle();
		GameActivity game = host.game;
		member(game, 0, 100, 10, 40, 30).hp = 50;
		member(game, 1, 100, 10, 999, 30);
		GameState mage = member(game, 2, 100, 10, 999, 0);
		mage.mp = mage.maxMp = 10;
		mage.setFlag(game.typeOffsets[0]);
		game.world.itemCounts[HERB] = 1;
		game.battleManager.enemyTemplates[0].count = 40;
		// The enemy's first roll picks the fighter.
		game.random = seeded(roll -> roll <= 50);
		fight(host, 0);
		enter(host);
		// The fighter guards (up from attack wraps round to it).
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		enter(host);
		// The priest gives the fighter the herb.
		useTheFirst(host);
		// The mage casts fireball at the ant leader.
		useTheFirst(host);
		finish(host);
		assertEquals(0, game.world.itemCounts[HERB]);
		assertEquals(8, mage.mp);
		// 50 + 30 from the herb, less a guarded hit of 4..6 (an unguarded one is 9..11).
		int hp = game.world.party[0].hp;
		assertTrue("fighter HP " + hp, hp >= 74 && hp <= 76);
	}

	@Test
	public void thePowderUndoesTheEnemysHornAndAFireSeedFellsIt() {
		Host host = atTitle();
		GameActivity game = host.game;
		game.world.partySize = 1;
		// Every roll is 1: the enemy picks its skill while it can pay, a stat varies by +1.
		game.random = always(1);
		// Defense 228: the enemy's hits miss, (100 / 2 - 57 + 1 < 0), unless its attack is raised.
		GameState fighter = member(game, 0, 1000, 1, 228, -100);
		int powder = PartyMenuTest.item(host, "浄化的粉"), seed = PartyMenuTest.item(host, "火炎之种");
		game.world.itemCounts[powder] = game.world.itemCounts[seed] = 1;
		// The ant leader: 20 HP, attack 100, faster, no fire resistance, the horn once (1 MP).
		UnitData ant = game.battleManager.enemyTemplates[0];
		ant.defense = 20;
		ant.count = 100;
		ant.experience = 100;
		ant.magic = 0;
		ant.attack = 1;
		ant.equipSlots[0] = game.typeOffsets[0] + 12;
		ant.equipSlots[1] = -1;
		fight(host, 0);
		// Round 1: the horn, then the powder (the first item) at the enemy; round 2: an attack
		// that misses, then the fire seed.
		for (int round = 0; round < 2; round++) {
			enter(host);
			useTheFirst(host);
			confirmUntil(host, () -> game.state != 2 || host.frame().getPixel(20, 340) == MENU);
		}
		finish(host);
		assertEquals(5018, game.world.gold);
		assertEquals(0, game.world.itemCounts[seed]);
		assertEquals(1000, fighter.hp);
	}

	@Test
	public void theSelfHealTheIronWallAndTheStrengthSeedWork() {
		Host host = atTitle();
		GameActivity game = host.game;
		// Every roll is 1: the ant aims at the fighter, a stat varies by +1.
		game.random = always(1);
		GameState fighter = member(game, 0, 1000, 30, 400, 50);
		fighter.hp = 100;
		fighter.mp = 10;
		fighter.setFlag(game.typeOffsets[2] + 5); // 信仰
		GameState priest = member(game, 1, 100, 0, 0, 40);
		priest.mp = priest.maxMp = 10;
		priest.setFlag(game.typeOffsets[1] + 15); // 铁壁
		member(game, 2, 100, 0, 0, 30);
		int seed = PartyMenuTest.item(host, "力之种");
		game.world.itemCounts[seed] = 1;
		// The ant leader (25 HP, defense 10, speed 20) hits 11 through defense 400, none through
		// 400 raised by 30%.
		game.battleManager.enemyTemplates[0].count = 220;
		fight(host, 0);
		// Round 1: the fighter's 信仰, the priest's 铁壁, the mage gives the fighter the seed.
		enter(host);
		for (int member = 0; member < 2; member++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			enter(host);
			enter(host);
		}
		useTheFirst(host);
		// Round 2: the fighter's blow of 33 fells the ant only with the seed (14 without).
		finish(host);
		assertEquals(2, game.script.flags[2]);
		assertEquals(5018, game.world.gold);
		assertEquals(0, game.world.itemCounts[seed]);
		// Half of 1000 healed, no hit taken.
		assertEquals(600, fighter.hp);
	}

	@Test
	public void theWakeSpellWakesASleeperAndTheReviveSpellRaisesTheFallen() {
		Host host = atTitle();
		GameActivity game = host.game;
		// Every roll is -1: under a member's resistance of 0, and a sleeper does not wake by itself.
		game.random = always(-1);
		GameState fighter = member(game, 0, 100, 0, 999, 50);
		fighter.hp = 50;
		fighter.sleeping = 1;
		GameState priest = member(game, 1, 100, 0, 999, 40);
		priest.mp = priest.maxMp = 20;
		priest.setFlag(game.typeOffsets[1] + 6); // 复苏术
		priest.setFlag(game.typeOffsets[1] + 9); // 复活术
		GameState mage = member(game, 2, 100, 1000, 999, 30);
		mage.hp = 0;
		game.world.itemCounts[HERB] = 1;
		fight(host, 0);
		// Round 1, the priest alone: 复苏术 on the fighter.
		enter(host);
		useTheFirst(host);
		confirmUntil(host, () -> host.frame().getPixel(20, 340) == MENU);
		// Round 2: the fighter, awake, takes the herb; the priest casts 复活术 on the mage.
		enter(host);
		useTheFirst(host);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		enter(host);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		enter(host);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		enter(host);
		// Round 3: only the mage's blow fells the ant.
		finish(host);
		assertEquals(5018, game.world.gold);
		assertEquals(0, game.world.itemCounts[HERB]);
		assertEquals(80, fighter.hp);
		// 复活术 gives 10 HP.
		assertEquals(10, mage.hp);
	}

	@Test
	public void theSleepSpellStopsTheEnemyAndTheWakeDrugWakesAMember() {
		Host host = atTitle();
		GameActivity game = host.game;
		// Every roll is 1: over the ant's resistance of 0, and a sleeper does not wake by itself.
		game.random = always(1);
		GameState fighter = member(game, 0, 100, 1000, 0, 50);
		fighter.sleeping = 1;
		member(game, 1, 100, 0, 0, 30);
		GameState mage = member(game, 2, 100, 0, 0, 40);
		mage.mp = mage.maxMp = 10;
		mage.setFlag(game.typeOffsets[0] + 9); // 催眠术
		int drug = PartyMenuTest.item(host, "醒神药");
		game.world.itemCounts[drug] = 1;
		fight(host, 0);
		// Round 1: the priest gives the fighter 醒神药, the mage casts 催眠术 on the ant.
		enter(host);
		useTheFirst(host);
		useTheFirst(host);
		// Round 2: the fighter's blow fells the sleeping ant.
		finish(host);
		assertEquals(2, game.script.flags[2]);
		assertEquals(5018, game.world.gold);
		// The ant (a hit of 11) never struck.
		assertEquals(100, fighter.hp);
	}

	@Test
	public void aRandomBattleCanBeFled() {
		Host host = atTitle();
		GameActivity game = host.game;
		for (int i = 0; i < 3; i++) member(game, i, 100, 10, 999, 10);
		fight(host, 0);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		finish(host);
		assertEquals(5000, game.world.gold);
		assertEquals(0, game.world.party[0].exp);
	}

	@Test
	public void aFixedFightCannotBeFled() {
		Host host = atTitle();
		GameActivity game = host.game;
		for (int i = 0; i < 3; i++) member(game, i, 100, 10, 999, 10);
		fight(host, 100);
		// The escape row stays chosen, so each confirm tries again.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		confirmUntil(host, () -> game.script.flags[2] >= 4 || game.state != 2);
		assertEquals(2, game.state);
	}

	@Test
	public void autoBattleRunsTheRoundsUntilATapStopsIt() {
		Host host = atTitle();
		GameActivity game = host.game;
		for (int i = 0; i < 3; i++) member(game, i, 1000, 1, 999, 10);
		fight(host, 0);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.tap(380, 570);
		assertTrue(host.runUntil(() -> game.script.flags[2] >= 3, 30000));
		// A tap that falls between two messages is not seen; the player taps again.
		for (int i = 0; i < 5 && game.inputMode != 2; i++) host.tap(380, 570);
		int rounds = game.script.flags[2];
		host.run(3000);
		assertEquals(rounds, game.script.flags[2]);
		assertEquals(2, game.state);
	}

	@Test
	public void aLostBattleEndsAtTheTitle() {
		Host host = atTitle();
		GameActivity game = host.game;
		// A party of one, speed -10: ahead of the four enemies' -50, behind an initiative of 0.
		game.world.partySize = 1;
		member(game, 0, 1, 10, 0, -10);
		game.world.itemCounts[HERB] = 1;
		game.battleManager.enemyTemplates[9].equipSlots[0] = -1;
		// The first enemy's roll is past what a party of three would give member 0.
		game.random = seeded(roll -> roll > 50);
		fight(host, 30);
		// The herb on himself.
		enter(host);
		useTheFirst(host);
		finish(host);
		assertEquals(0, game.state);
		// The member acted before every enemy: the herb was used.
		assertEquals(0, game.world.itemCounts[HERB]);
		assertEquals(0, game.world.party[0].hp);
		assertTrue(host.runUntil(() -> host.frame().getPixel(10, 10) == 0xff000028, 10000));
	}

	@Test
	public void anEnemyBehindATwoPartEnemyFleesWithItsOwnRewards() {
		Host host = atTitle();
		GameActivity game = host.game;
		// Every roll is 1: an enemy with a skill uses it.
		game.random = always(1);
		for (int i = 0; i < 3; i++) member(game, i, 100, 400, 999, 200);
		// Row 79: the two-part 暗黑战士 (slots 0 and 1, 1 HP, no skills), then 死神 and 牛头怪
		// (slots 2 and 3), who flee.
		UnitData[] enemies = game.battleManager.enemyTemplates;
		enemies[26].defense = 1;
		enemies[26].equipSlots[0] = -1;
		for (int e = 24; e <= 25; e++) {
			enemies[e].equipSlots[0] = game.typeOffsets[0] + 21;
			enemies[e].equipSlots[1] = -1;
		}
		fight(host, 79);
		// Auto battle.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		enter(host);
		finish(host);
		// The 暗黑战士's 447 gold alone.
		assertEquals(5447, game.world.gold);
	}

	@Test
	public void spellsFollowResistancesAndPoisonTicksEachRound() {
		Host host = atTitle();
		GameActivity game = host.game;
		member(game, 0, 100, 10, 999, 10).hp = 0;
		member(game, 1, 100, 10, 999, 10).hp = 0;
		GameState mage = member(game, 2, 10000, 10, 999, 10);
		mage.mp = mage.maxMp = 100;
		mage.magicPower = 100;
		mage.poisoned = 1;
		mage.level = 10;
		mage.setFlag(game.typeOffsets[0]);
		mage.setFlag(game.typeOffsets[0] + 3);
		// Fire-proof and weak to water: two fireballs of 116..144 leave it standing, one ice
		// spell of twice that fells it.
		game.battleManager.enemyTemplates[14].defense = 200;
		game.battleManager.enemyTemplates[14].equipSlots[0] = -1;
		fight(host, 111);
		for (int round = 0; round < 3; round++) {
			enter(host);
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			enter(host);
			if (round == 2) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			enter(host);
			enter(host);
			confirmUntil(host, () -> game.state != 2 || host.frame().getPixel(20, 340) == MENU);
		}
		finish(host);
		assertEquals(3, game.script.flags[2]);
		assertEquals(94, mage.mp);
		// Poison takes a 25th of the HP once a round: 10000, 9600, 9216, 8848.
		assertEquals(8848, mage.hp);
		assertTrue(mage.poisoned > 0);
	}

	/** The game at its title, the party reset. */
	static Host atTitle() {
		Host host = new Host();
		assertTrue(host.runUntil(() -> host.frame() != null, 20000));
		host.game.world.resetGame();
		// Fights happen on a floor; a won or fled one goes back to it.
		host.game.world.currentFloor = 0;
		return host;
	}

	static GameState member(GameActivity game, int i, int hp, int attack, int defense, int speed) {
		GameState member = game.world.party[i];
		member.hp = member.maxHp = hp;
		member.attack = attack;
		member.defense = defense;
		member.speed = speed;
		return member;
	}

	static boolean knows(GameState member, int skill) {
		return (member.flagBits[skill / 8] & 1 << skill % 8) != 0;
	}

	/** A random source whose every roll is the one given. */
	static Random always(int roll) {
		return new Random() {
			@Override
			public int nextInt() {
				return roll;
			}
		};
	}

	/** A random source whose first roll out of 100 passes the test. */
	static Random seeded(IntPredicate firstRoll) {
		long seed = 0;
		while (!firstRoll.test(Math.abs(new Random(seed).nextInt() % 100))) seed++;
		return new Random(seed);
	}

	/** Starts the battle of a row and waits for its top menu. */
	static void fight(Host host, int row) {
		host.game.battleRow = row;
		host.game.state = 2;
		assertTrue(host.runUntil(() -> host.game.state == 2
				&& host.frame().getPixel(20, 340) == MENU, 20000));
	}

	/** The member's second row (its skills, or its items when it has none), the first, the first target. */
	static void useTheFirst(Host host) {
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		enter(host);
		enter(host);
		enter(host);
	}

	static void enter(Host host) {
		host.key(KeyEvent.KEYCODE_ENTER);
	}

	static void confirmUntil(Host host, BooleanSupplier done) {
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) enter(host);
		assertTrue(done.getAsBoolean());
	}

	/** Confirms until the battle is over, then waits until it has handed the party back. */
	static void finish(Host host) {
		confirmUntil(host, () -> host.game.state != 2);
		host.runUntil(() -> host.game.script.sounds[0] == null, 5000);
	}
}
