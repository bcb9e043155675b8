package com.telrozo.dungeondive;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the field menu's items, skills and equipment, on the real tables. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	GameActivity game;
	MenuScreen menu;
	LevelData[] skills = new LevelData[150];
	SaveData[] items = new SaveData[250];
	GameState[] party;

	@Before
	public void setUp() {
		game = new GameActivity(Robolectric.buildActivity(GameMainActivity.class).get());
		GameDataTables.initTables(skills, new int[] {0, 22, 42, 50}, items,
				new int[] {0, 10, 20, 30, 40, 50, 60, 70, 85, 120});
		game.itemTemplates = items;
		menu = new MenuScreen(game);
		game.world.resetGame();
		party = game.world.party;
		for (GameState m : party) m.maxHp = m.maxMp = 100;
	}

	int skill(String name) {
		for (int i = 0; i < 150; i++) if (skills[i].name.equals(name)) return i;
		throw new AssertionError(name);
	}

	int item(String name) {
		for (int i = 0; i < 250; i++) if (name.equals(items[i].name)) return i;
		throw new AssertionError(name);
	}

	@Test
	public void aFieldHealAddsTheCastersMagicUpToTheCapAndChargesTheCaster() {
		int heal = skill("回复术");
		party[1].mp = 4;
		party[1].magicPower = 7;
		party[0].hp = 1;
		// 100 healed plus the caster's 7, held at maxHp; another cast is still affordable.
		assertEquals(0, menu.showSkillDetail(null, null, 0, 0, party, 3, 1, skills, 0, heal));
		assertEquals(100, party[0].hp);
		assertEquals(2, party[1].mp);
		party[2].hp = 0;
		// A fallen member gains nothing, and the last affordable cast reports -1.
		assertEquals(-1, menu.showSkillDetail(null, null, 0, 0, party, 3, 1, skills, 2, heal));
		assertEquals(0, party[2].hp);
		assertEquals(0, party[1].mp);

		// 信仰 heals its caster by half of maxHp.
		int faith = skill("信仰");
		party[0].hp = 10;
		party[0].mp = 30;
		menu.showSkillDetail(null, null, 0, 0, party, 3, 0, skills, 1, faith);
		assertEquals(60, party[0].hp);
		assertEquals(20, party[0].mp);
	}

	@Test
	public void itemsCureReviveAndHealWithinTheCaps() {
		int herb = item("药草"), antidote = item("解毒剂"), revive = item("反魂香");
		game.world.itemCounts[herb] = 2;
		party[0].hp = 80;
		menu.chooseItemEffect(null, null, 0, 0, party, 3, 0, items, 0, 0, herb);
		assertEquals(100, party[0].hp);
		assertEquals(1, game.world.itemCounts[herb]);
		party[1].hp = 0;
		menu.chooseItemEffect(null, null, 0, 0, party, 3, 0, items, 1, 0, herb);
		assertEquals(0, party[1].hp);
		menu.chooseItemEffect(null, null, 0, 0, party, 3, 0, items, 1, 0, revive);
		assertEquals(100, party[1].hp);
		party[2].hp = 5;
		party[2].poisoned = 3;
		menu.chooseItemEffect(null, null, 0, 0, party, 3, 0, items, 2, 0, antidote);
		assertEquals(0, party[2].poisoned);
		assertEquals(5, party[2].hp);
	}

	@Test
	public void aSlotOffersOnlyWhatItsJobMayWear() {
		int[] owned = {item("青铜剑"), item("生命的戒指"), item("药草")};
		int[] to = new int[20];
		// The fighter's weapon slot: taking off, then the sword; the ring and the herb are not
		// weapons.
		assertEquals(2, menu.collectUsableItems(items, 3, owned, 0, to, 0));
		assertEquals(-1, to[0]);
		assertEquals(owned[0], to[1]);
		// The mage may not hold the sword; anyone may wear the ring as an accessory.
		assertEquals(1, menu.collectUsableItems(items, 3, owned, 0, to, 2));
		assertEquals(2, menu.collectUsableItems(items, 3, owned, 3, to, 2));
		assertEquals(owned[1], to[1]);
	}
}
