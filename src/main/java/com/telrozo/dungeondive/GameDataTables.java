/*
 * Fills two tables supplied by the caller with fixed game data: a 150-slot table of spells, skills
 * and special attacks, and a 250-slot table of equipment, consumables and key items. Each table is
 * first filled with fresh default records. Groups of entries are then written from base indices
 * taken from the matching offset array, so where every group lands depends entirely on the
 * caller's offsets. Each spell group is then stamped with one shared tier value by a loop over its
 * range, while every item group marks its entries with a shared effectKind. No state is kept
 * between calls: every call replaces every slot with a new record.
 */
package com.telrozo.dungeondive;

/**
 * Holds only the static builder and has no fields, so the arrays passed to it are the only state
 * it reads or changes.
 */
class GameDataTables {

	/**
	 * Preconditions: levelTable needs at least 150 slots and saveTable at least 250, or the first
	 * loop throws ArrayIndexOutOfBoundsException. levelStartOffset needs four entries and
	 * saveStartOffset ten. Spell groups write 22, 20, 8 and 5 entries and item groups write 10,
	 * 10, 10, 10, 10, 10, 10, 15, 35 and 63, so each offset must leave that much room before the
	 * next one. If two ranges overlap, the group written later silently overwrites the earlier
	 * one. A null argument fails with NullPointerException on first use.
	 */
	static void initTables(LevelData[] levelTable, int[] levelStartOffset,
	                       SaveData[] saveTable, int[] saveStartOffset) {
		// This must run before any field assignment, because every later line dereferences a slot
		// directly and would otherwise hit null or a record left from an earlier call. Every slot
		// gets a default name built from its index, so index 57 becomes "魔法57". Slots that no
		// group below writes keep that name, and all other fields keep what LevelData's
		// constructor gives them.
		for (int i = 0; i < 150; i++) { levelTable[i] = new LevelData(); levelTable[i].name = "魔法" + i; }

		// === 攻击・辅助魔法 ===
		int a = levelStartOffset[0];
		// Each upgrade line in this group has three entries whose levelMin/levelMax ranges chain
		// end to start: 0–14, then 14–24, then 24–9999. A boundary level such as 14 therefore lies
		// in two adjacent ranges. Each entry sets only the fields that apply to it, and fireFlag
		// is set on the three fire entries only, so every other entry keeps its default.
		levelTable[a+0].name="火球术"; levelTable[a+0].description="单体\r\n小伤害\r\n炎属性\r\n"; levelTable[a+0].category=0; levelTable[a+0].mpCost=2; levelTable[a+0].usage=0; levelTable[a+0].levelMin=0; levelTable[a+0].levelMax=14; levelTable[a+0].elementKind=1; levelTable[a+0].price=30; levelTable[a+0].fireFlag=1;
		// mpCost doubles along the line, 2 → 4 → 8. The ice line repeats that pattern. The price
		// values 30, 96 and 142 of this line reappear as healHp on the three fire seed consumables
		// in the item table.
		levelTable[a+1].name="火球术+"; levelTable[a+1].description="单体\r\n中等伤害\r\n炎属性\r\n"; levelTable[a+1].category=0; levelTable[a+1].mpCost=4; levelTable[a+1].usage=0; levelTable[a+1].levelMin=14; levelTable[a+1].levelMax=24; levelTable[a+1].elementKind=1; levelTable[a+1].price=96; levelTable[a+1].fireFlag=1;
		levelTable[a+2].name="火球术++"; levelTable[a+2].description="単体\r\n大伤害\r\n炎属性\r\n"; levelTable[a+2].category=0; levelTable[a+2].mpCost=8; levelTable[a+2].usage=0; levelTable[a+2].levelMin=24; levelTable[a+2].levelMax=9999; levelTable[a+2].elementKind=1; levelTable[a+2].price=142; levelTable[a+2].fireFlag=1;
		// The ice line starts at levelMin 1, one above the fire line's 0, so its chain runs 1–15,
		// 15–25, 25–9999. iceFlag takes the place of fireFlag, and the category, mpCost and price
		// values match the fire entries at the same step.
		levelTable[a+3].name="冰棱术"; levelTable[a+3].description="单体\r\n小伤害\r\n水属性\r\n"; levelTable[a+3].category=0; levelTable[a+3].mpCost=2; levelTable[a+3].usage=0; levelTable[a+3].levelMin=1; levelTable[a+3].levelMax=15; levelTable[a+3].elementKind=2; levelTable[a+3].price=30; levelTable[a+3].iceFlag=1;
		levelTable[a+4].name="冰棱术+"; levelTable[a+4].description="单体\r\n中等伤害\r\n水属性\r\n"; levelTable[a+4].category=0; levelTable[a+4].mpCost=4; levelTable[a+4].usage=0; levelTable[a+4].levelMin=15; levelTable[a+4].levelMax=25; levelTable[a+4].elementKind=2; levelTable[a+4].price=96; levelTable[a+4].iceFlag=1;
		levelTable[a+5].name="冰棱术++"; levelTable[a+5].description="单体\r\n大伤害\r\n水属性\r\n"; levelTable[a+5].category=0; levelTable[a+5].mpCost=8; levelTable[a+5].usage=0; levelTable[a+5].levelMin=25; levelTable[a+5].levelMax=9999; levelTable[a+5].elementKind=2; levelTable[a+5].price=142; levelTable[a+5].iceFlag=1;
		// category 1 appears on entries whose descriptions say 全体 (whole enemy side), while
		// single-target entries use 0. mpCost doubles 3 → 6 → 12. The price values 20, 50 and 85
		// match healHp on the three thunder seed items.
		levelTable[a+6].name="雷暴术"; levelTable[a+6].description="全体\r\n小伤害\r\n"; levelTable[a+6].category=1; levelTable[a+6].mpCost=3; levelTable[a+6].usage=0; levelTable[a+6].levelMin=5; levelTable[a+6].levelMax=18; levelTable[a+6].elementKind=10; levelTable[a+6].price=20; levelTable[a+6].thunderFlag=1;
		levelTable[a+7].name="雷暴术+"; levelTable[a+7].description="全体\r\n中等伤害\r\n"; levelTable[a+7].category=1; levelTable[a+7].mpCost=6; levelTable[a+7].usage=0; levelTable[a+7].levelMin=18; levelTable[a+7].levelMax=30; levelTable[a+7].elementKind=10; levelTable[a+7].price=50; levelTable[a+7].thunderFlag=1;
		levelTable[a+8].name="雷暴术++"; levelTable[a+8].description="全体\r\n大伤害\r\n"; levelTable[a+8].category=1; levelTable[a+8].mpCost=12; levelTable[a+8].usage=0; levelTable[a+8].levelMin=30; levelTable[a+8].levelMax=9999; levelTable[a+8].elementKind=10; levelTable[a+8].price=85; levelTable[a+8].thunderFlag=1;
		// No price is set on this line, so it keeps LevelData's default. statusLevel runs -1, -2,
		// -2, and the awakening line in the recovery group uses the mirrored values 1, 2, 2. The
		// third entry keeps -2 and changes category from 0 to 1, so its upgrade widens the target
		// as its description says rather than raising the value again.
		levelTable[a+9].name="催眠术"; levelTable[a+9].description="低概率\r\n将敌单体\r\n催眠\r\n"; levelTable[a+9].category=0; levelTable[a+9].mpCost=2; levelTable[a+9].usage=0; levelTable[a+9].levelMin=6; levelTable[a+9].levelMax=16; levelTable[a+9].elementKind=6; levelTable[a+9].statusLevel=-1;
		// This description string has no trailing "\r\n", unlike its neighbours, so any code
		// counting lines by separators sees one fewer here.
		levelTable[a+10].name="催眠术+"; levelTable[a+10].description="高概率\r\n将敌单体\r\n催眠"; levelTable[a+10].category=0; levelTable[a+10].mpCost=4; levelTable[a+10].usage=0; levelTable[a+10].levelMin=16; levelTable[a+10].levelMax=27; levelTable[a+10].elementKind=6; levelTable[a+10].statusLevel=-2;
		levelTable[a+11].name="催眠术++"; levelTable[a+11].description="高概率\r\n将敌全体\r\n催眠\r\n"; levelTable[a+11].category=1; levelTable[a+11].mpCost=8; levelTable[a+11].usage=0; levelTable[a+11].levelMin=27; levelTable[a+11].levelMax=9999; levelTable[a+11].elementKind=6; levelTable[a+11].statusLevel=-2;
		// category 2 marks entries aimed at one ally. attackBonus holds the percentage as a whole
		// number, 30 at this first step, and the defence line in the next group has the same shape
		// using defenseBonus.
		levelTable[a+12].name="进攻的号角"; levelTable[a+12].description="我方一人攻击力\r\n+30％\r\n"; levelTable[a+12].category=2; levelTable[a+12].mpCost=1; levelTable[a+12].usage=0; levelTable[a+12].levelMin=2; levelTable[a+12].levelMax=13; levelTable[a+12].elementKind=4; levelTable[a+12].attackBonus=30;
		levelTable[a+13].name="进攻的号角+"; levelTable[a+13].description="我方一人攻击力\r\n+70％\r\n"; levelTable[a+13].category=2; levelTable[a+13].mpCost=3; levelTable[a+13].usage=0; levelTable[a+13].levelMin=13; levelTable[a+13].levelMax=23; levelTable[a+13].elementKind=4; levelTable[a+13].attackBonus=60;
		levelTable[a+14].name="进攻的号角++"; levelTable[a+14].description="我方一人攻击力\r\n+100％\r\n"; levelTable[a+14].category=2; levelTable[a+14].mpCost=7; levelTable[a+14].usage=0; levelTable[a+14].levelMin=23; levelTable[a+14].levelMax=9999; levelTable[a+14].elementKind=4; levelTable[a+14].attackBonus=100;
		// The poison line has the same shape as the sleep line: poisonLevel -1, -2, -2 with
		// category moving 0, 0, 1. The detox line in the next group mirrors it with 1, 2, 2.
		levelTable[a+15].name="剧毒"; levelTable[a+15].description="低概率\r\n使敌单体\r\n中毒\r\n"; levelTable[a+15].category=0; levelTable[a+15].mpCost=1; levelTable[a+15].usage=0; levelTable[a+15].levelMin=7; levelTable[a+15].levelMax=17; levelTable[a+15].elementKind=7; levelTable[a+15].poisonLevel=-1;
		levelTable[a+16].name="剧毒+"; levelTable[a+16].description="高概率\r\n使敌单体\r\n中毒\r\n"; levelTable[a+16].category=0; levelTable[a+16].mpCost=3; levelTable[a+16].usage=0; levelTable[a+16].levelMin=17; levelTable[a+16].levelMax=29; levelTable[a+16].elementKind=7; levelTable[a+16].poisonLevel=-2;
		levelTable[a+17].name="剧毒++"; levelTable[a+17].description="高概率\r\n使敌全体\r\n中毒\r\n"; levelTable[a+17].category=1; levelTable[a+17].mpCost=7; levelTable[a+17].usage=0; levelTable[a+17].levelMin=29; levelTable[a+17].levelMax=9999; levelTable[a+17].elementKind=7; levelTable[a+17].poisonLevel=-2;
		// mpCost climbs by 8 per step (8, 16, 24) rather than doubling like the elemental lines.
		// deathLevel -1, -2, -2 is mirrored by the revive line's 1, 2, 2.
		levelTable[a+18].name="死亡"; levelTable[a+18].description="低概率\r\n使敌单体\r\n即死\r\n"; levelTable[a+18].category=0; levelTable[a+18].mpCost=8; levelTable[a+18].usage=0; levelTable[a+18].levelMin=9; levelTable[a+18].levelMax=19; levelTable[a+18].elementKind=5; levelTable[a+18].deathLevel=-1;
		levelTable[a+19].name="死亡+"; levelTable[a+19].description="高概率\r\n使敌单体\r\n即死\r\n"; levelTable[a+19].category=0; levelTable[a+19].mpCost=16; levelTable[a+19].usage=0; levelTable[a+19].levelMin=19; levelTable[a+19].levelMax=31; levelTable[a+19].elementKind=5; levelTable[a+19].deathLevel=-2;
		levelTable[a+20].name="死亡++"; levelTable[a+20].description="高概率\r\n使敌全体\r\n即死\r\n"; levelTable[a+20].category=1; levelTable[a+20].mpCost=24; levelTable[a+20].usage=0; levelTable[a+20].levelMin=31; levelTable[a+20].levelMax=9999; levelTable[a+20].elementKind=5; levelTable[a+20].deathLevel=-2;
		// A single entry with no upgrade line, so its range runs straight from 10 to 9999. It uses
		// usage 1 and a negative elementKind, unlike the other entries in this group. The same -4
		// appears as effectCode on the flash bomb consumable, whose description also reads as a
		// forced escape.
		levelTable[a+21].name="疾步"; levelTable[a+21].description="可以\r\n强制\r\n脱离战斗\r\n"; levelTable[a+21].category=1; levelTable[a+21].mpCost=7; levelTable[a+21].usage=1; levelTable[a+21].levelMin=10; levelTable[a+21].levelMax=9999; levelTable[a+21].elementKind=-4;
		// Runs after the group's fields are written and gives tier 2 to every slot from this
		// group's base up to the next group's base, including slots past the 22 written entries.
		// With offsets 0 and 30, for example, slots 0–29 are stamped. If levelStartOffset[1] were
		// smaller than a+22, written entries would be skipped. If it is larger, the extra slots
		// are stamped too.
		for(int i=a;i<levelStartOffset[1];i++) levelTable[i].tier=2; // 本组 tier 为 2

		// === 回复・辅助魔法 ===
		int r = levelStartOffset[1];
		// The heal line chains 0–12, 12–24, 24–9999 and uses usage 1, as most entries in this
		// group do. elementKind 9 is shared by the heal line, the revive line and the self-heal
		// skill 信仰. Consumables with effectCode 9 match the same code.
		levelTable[r+0].name="回复术"; levelTable[r+0].description="一人HP\r\n小回复\r\n"; levelTable[r+0].category=2; levelTable[r+0].mpCost=2; levelTable[r+0].usage=1; levelTable[r+0].levelMin=0; levelTable[r+0].levelMax=12; levelTable[r+0].elementKind=9; levelTable[r+0].price=100;
		levelTable[r+1].name="回复术+"; levelTable[r+1].description="一人HP\r\n大回复\r\n"; levelTable[r+1].category=2; levelTable[r+1].mpCost=4; levelTable[r+1].usage=1; levelTable[r+1].levelMin=12; levelTable[r+1].levelMax=24; levelTable[r+1].elementKind=9; levelTable[r+1].price=300;
		// The description has no "\r\n" separators at all, so it is a single line where the other
		// entries are split into several.
		levelTable[r+2].name="回复术++"; levelTable[r+2].description="一人完全回复"; levelTable[r+2].category=2; levelTable[r+2].mpCost=8; levelTable[r+2].usage=1; levelTable[r+2].levelMin=24; levelTable[r+2].levelMax=9999; levelTable[r+2].elementKind=9; levelTable[r+2].price=999999;
		// poisonLevel is positive here (1, 2, 2), the reverse sign of the poison line. elementKind
		// 12 matches effectCode 12 on the antidote consumable, which has the same description as
		// the second entry.
		levelTable[r+3].name="解毒术"; levelTable[r+3].description="一定概率\r\n消除我方一人\r\n毒状态"; levelTable[r+3].category=2; levelTable[r+3].mpCost=2; levelTable[r+3].usage=1; levelTable[r+3].levelMin=5; levelTable[r+3].levelMax=10; levelTable[r+3].elementKind=12; levelTable[r+3].poisonLevel=1;
		levelTable[r+4].name="解毒术+"; levelTable[r+4].description="消除我方\r\n一人毒状态"; levelTable[r+4].category=2; levelTable[r+4].mpCost=4; levelTable[r+4].usage=1; levelTable[r+4].levelMin=10; levelTable[r+4].levelMax=19; levelTable[r+4].elementKind=12; levelTable[r+4].poisonLevel=2;
		// category 3 appears in this group on entries aimed at the whole party, both here and on
		// 铁壁. Single-ally entries use 2.
		levelTable[r+5].name="解毒术++"; levelTable[r+5].description="消除全员\r\n毒状态"; levelTable[r+5].category=3; levelTable[r+5].mpCost=8; levelTable[r+5].usage=1; levelTable[r+5].levelMin=19; levelTable[r+5].levelMax=9999; levelTable[r+5].elementKind=12; levelTable[r+5].poisonLevel=2;
		// The awakening line keeps usage 0, while its neighbours use 1. statusLevel 1, 2, 2
		// mirrors the sleep line's -1, -2, -2. elementKind 11 equals effectCode 11 on the
		// awakening consumable 醒神药.
		levelTable[r+6].name="复苏术"; levelTable[r+6].description="一定概率\r\n使我方一人\r\n清醒\r\n"; levelTable[r+6].category=2; levelTable[r+6].mpCost=2; levelTable[r+6].usage=0; levelTable[r+6].levelMin=6; levelTable[r+6].levelMax=11; levelTable[r+6].elementKind=11; levelTable[r+6].statusLevel=1;
		levelTable[r+7].name="复苏术+"; levelTable[r+7].description="使我方一人\r\n清醒\r\n"; levelTable[r+7].category=2; levelTable[r+7].mpCost=4; levelTable[r+7].usage=0; levelTable[r+7].levelMin=11; levelTable[r+7].levelMax=21; levelTable[r+7].elementKind=11; levelTable[r+7].statusLevel=2;
		levelTable[r+8].name="复苏术++"; levelTable[r+8].description="使我方全体\r\n清醒\r\n"; levelTable[r+8].category=3; levelTable[r+8].mpCost=8; levelTable[r+8].usage=0; levelTable[r+8].levelMin=21; levelTable[r+8].levelMax=9999; levelTable[r+8].elementKind=11; levelTable[r+8].statusLevel=2;
		// The revive line starts late, chaining 20–25, 25–30, 30–9999. mpCost steps by 5 (5, 10,
		// 15). deathLevel 1, 2, 2 is the positive counterpart of the death line's -1, -2, -2.
		levelTable[r+9].name="复活术"; levelTable[r+9].description="一定概率\r\n使我方一人\r\n复活\r\n"; levelTable[r+9].category=2; levelTable[r+9].mpCost=5; levelTable[r+9].usage=1; levelTable[r+9].levelMin=20; levelTable[r+9].levelMax=25; levelTable[r+9].elementKind=9; levelTable[r+9].price=10; levelTable[r+9].deathLevel=1;
		levelTable[r+10].name="复活术+"; levelTable[r+10].description="我方一人\r\n必定复活\r\n"; levelTable[r+10].category=2; levelTable[r+10].mpCost=10; levelTable[r+10].usage=1; levelTable[r+10].levelMin=25; levelTable[r+10].levelMax=30; levelTable[r+10].elementKind=9; levelTable[r+10].price=10; levelTable[r+10].deathLevel=2;
		levelTable[r+11].name="复活术++"; levelTable[r+11].description="一人必定\r\n满状态复活\r\n"; levelTable[r+11].category=2; levelTable[r+11].mpCost=15; levelTable[r+11].usage=1; levelTable[r+11].levelMin=30; levelTable[r+11].levelMax=9999; levelTable[r+11].elementKind=9; levelTable[r+11].price=9999; levelTable[r+11].deathLevel=2;
		// No magnitude field is set on this line, unlike its neighbours. Its three entries differ
		// only in category, mpCost, level range and description text. elementKind 8 is also used
		// by the 调查 and 挑拨 skills and by effectCode 8 on the cleansing powder item.
		levelTable[r+12].name="消除术"; levelTable[r+12].description="一定概率使\r\n敌单体状态UP\r\n的效果消失\r\n"; levelTable[r+12].category=0; levelTable[r+12].mpCost=2; levelTable[r+12].usage=0; levelTable[r+12].levelMin=3; levelTable[r+12].levelMax=13; levelTable[r+12].elementKind=8;
		levelTable[r+13].name="消除术+"; levelTable[r+13].description="使敌单体状态\r\nUP的效果\r\n消失\r\n"; levelTable[r+13].category=0; levelTable[r+13].mpCost=4; levelTable[r+13].usage=0; levelTable[r+13].levelMin=13; levelTable[r+13].levelMax=22; levelTable[r+13].elementKind=8;
		levelTable[r+14].name="消除术++"; levelTable[r+14].description="使敌全体状态\r\nUP的效果\r\n消失\r\n"; levelTable[r+14].category=1; levelTable[r+14].mpCost=8; levelTable[r+14].usage=0; levelTable[r+14].levelMin=22; levelTable[r+14].levelMax=9999; levelTable[r+14].elementKind=8;
		// Same structure as the attack horn line, with defenseBonus 30, 60, 100 in place of
		// attackBonus and category 3 in place of 2. The ranges chain 2–9, 9–18, 18–9999.
		levelTable[r+15].name="铁壁"; levelTable[r+15].description="全体防御力\r\n+30％\r\n"; levelTable[r+15].category=3; levelTable[r+15].mpCost=1; levelTable[r+15].usage=0; levelTable[r+15].levelMin=2; levelTable[r+15].levelMax=9; levelTable[r+15].elementKind=3; levelTable[r+15].defenseBonus=30;
		levelTable[r+16].name="铁壁+"; levelTable[r+16].description="全体防御力\r\n+70％\r\n"; levelTable[r+16].category=3; levelTable[r+16].mpCost=3; levelTable[r+16].usage=0; levelTable[r+16].levelMin=9; levelTable[r+16].levelMax=18; levelTable[r+16].elementKind=3; levelTable[r+16].defenseBonus=60;
		levelTable[r+17].name="铁壁++"; levelTable[r+17].description="全体防御力\r\n+100％\r\n"; levelTable[r+17].category=3; levelTable[r+17].mpCost=7; levelTable[r+17].usage=0; levelTable[r+17].levelMin=18; levelTable[r+17].levelMax=9999; levelTable[r+17].elementKind=3; levelTable[r+17].defenseBonus=100;
		// A single entry that uses usage 2 and negative elementKind -5. It sets hungerRestore 50,
		// a field no other spell sets. The food consumables use effectCode -5 together with
		// hungerAmount.
		levelTable[r+18].name="糖果"; levelTable[r+18].description="饥饿度少量\r\n回复\r\n"; levelTable[r+18].category=0; levelTable[r+18].mpCost=5; levelTable[r+18].usage=2; levelTable[r+18].levelMin=2; levelTable[r+18].levelMax=9999; levelTable[r+18].elementKind=-5; levelTable[r+18].hungerRestore=50;
		// levelMin 32 is the highest starting level of any entry in this group. Like 糖果 it uses
		// usage 2 and a negative elementKind.
		levelTable[r+19].name="开锁"; levelTable[r+19].description="可以打开锁住的门\r\n"; levelTable[r+19].category=1; levelTable[r+19].mpCost=10; levelTable[r+19].usage=2; levelTable[r+19].levelMin=32; levelTable[r+19].levelMax=9999; levelTable[r+19].elementKind=-6;
		// Stamps tier 1 from this group's base up to levelStartOffset[2], covering the 20 written
		// entries and any extra slots before the next base. The same ordering rule as the attack
		// group's loop applies.
		for(int i=r;i<levelStartOffset[2];i++) levelTable[i].tier=1; // 本组 tier 为 1

		// === 技能 ===
		int b = levelStartOffset[2];
		// The skill group sets no price. mpCost 0 on this first entry means its cost field holds
		// zero, not a default. It shares usage 2 with 糖果 and 开锁.
		levelTable[b+0].name="嘲讽"; levelTable[b+0].description="可以将敌人引出\r\n强制战斗\r\n"; levelTable[b+0].category=1; levelTable[b+0].mpCost=0; levelTable[b+0].usage=2; levelTable[b+0].levelMin=0; levelTable[b+0].levelMax=9999; levelTable[b+0].elementKind=-2;
		// elementKind 0 appears on the plain physical skills here (双重攻击, 陨落, 先发制人, 神圣之力) and on
		// 会心一击！ among the special attacks.
		levelTable[b+1].name="双重攻击"; levelTable[b+1].description="连续进行２回\r\n攻击\r\n"; levelTable[b+1].category=0; levelTable[b+1].mpCost=5; levelTable[b+1].usage=0; levelTable[b+1].levelMin=17; levelTable[b+1].levelMax=9999; levelTable[b+1].elementKind=0;
		levelTable[b+2].name="陨落"; levelTable[b+2].description="对敌全体\r\n攻击\r\n"; levelTable[b+2].category=1; levelTable[b+2].mpCost=7; levelTable[b+2].usage=0; levelTable[b+2].levelMin=20; levelTable[b+2].levelMax=9999; levelTable[b+2].elementKind=0;
		// lockValue 99999 is set on three skills, 调查, 先发制人 and 挑拨, and the other entries keep
		// LevelData's default.
		levelTable[b+3].name="调查"; levelTable[b+3].description="对敌人的状态\r\n进行调查\r\n"; levelTable[b+3].category=0; levelTable[b+3].mpCost=8; levelTable[b+3].usage=0; levelTable[b+3].levelMin=6; levelTable[b+3].levelMax=9999; levelTable[b+3].elementKind=8; levelTable[b+3].lockValue=99999;
		levelTable[b+4].name="先发制人"; levelTable[b+4].description="可以进行\r\n先制攻击\r\n"; levelTable[b+4].category=0; levelTable[b+4].mpCost=2; levelTable[b+4].usage=0; levelTable[b+4].levelMin=12; levelTable[b+4].levelMax=9999; levelTable[b+4].elementKind=0; levelTable[b+4].lockValue=99999;
		// category 4 appears only on 信仰 and 挑拨, both of whose descriptions refer to the user
		// itself. Other categories run from 0 to 3.
		levelTable[b+5].name="信仰"; levelTable[b+5].description="自己的HP\r\n回复50％\r\n"; levelTable[b+5].category=4; levelTable[b+5].mpCost=10; levelTable[b+5].usage=1; levelTable[b+5].levelMin=10; levelTable[b+5].levelMax=9999; levelTable[b+5].elementKind=9;
		levelTable[b+6].name="挑拨"; levelTable[b+6].description="吸引敌人的仇恨\r\n自己会被优先攻击\r\n"; levelTable[b+6].category=4; levelTable[b+6].mpCost=1; levelTable[b+6].usage=0; levelTable[b+6].levelMin=2; levelTable[b+6].levelMax=9999; levelTable[b+6].elementKind=8; levelTable[b+6].lockValue=99999;
		levelTable[b+7].name="神圣之力"; levelTable[b+7].description="无视敌人防御\r\n进行攻击\r\n"; levelTable[b+7].category=0; levelTable[b+7].mpCost=6; levelTable[b+7].usage=0; levelTable[b+7].levelMin=30; levelTable[b+7].levelMax=9999; levelTable[b+7].elementKind=0;
		// 本组 tier 为 0
		for(int i=b;i<levelStartOffset[3];i++) levelTable[i].tier=0;

		// === 特殊攻击 ===
		int g = levelStartOffset[3];
		// The special attacks set no levelMin, levelMax or tier before the loop below, so the
		// range fields keep constructor defaults. Their description is an explicit empty string,
		// and they carry price values as the spell lines do.
		levelTable[g+0].name="火焰"; levelTable[g+0].description=""; levelTable[g+0].category=0; levelTable[g+0].mpCost=10; levelTable[g+0].usage=0; levelTable[g+0].elementKind=1; levelTable[g+0].price=183; levelTable[g+0].fireFlag=1;
		// This is the category 1 counterpart of 火焰, with a higher mpCost (15 against 10) but a
		// lower price (127 against 183).
		levelTable[g+1].name="可怕的火焰"; levelTable[g+1].description=""; levelTable[g+1].category=1; levelTable[g+1].mpCost=15; levelTable[g+1].usage=0; levelTable[g+1].elementKind=1; levelTable[g+1].price=127; levelTable[g+1].fireFlag=1;
		// mpCost 0, elementKind 0 and no element flag, so this entry differs from a plain physical
		// skill only in its price and name.
		levelTable[g+2].name="会心一击！"; levelTable[g+2].description=""; levelTable[g+2].category=0; levelTable[g+2].mpCost=0; levelTable[g+2].usage=0; levelTable[g+2].elementKind=0; levelTable[g+2].price=160;
		levelTable[g+3].name="冰冻"; levelTable[g+3].description=""; levelTable[g+3].category=0; levelTable[g+3].mpCost=10; levelTable[g+3].usage=0; levelTable[g+3].elementKind=2; levelTable[g+3].price=183; levelTable[g+3].iceFlag=1;
		// thunderFlag is paired here with category 0, whereas the thunder spells use category 1.
		// The tier loop that follows is bounded by g+5 rather than a fifth offset, so it covers
		// exactly these five entries. Slots after them keep the index-based name and their
		// constructor tier.
		levelTable[g+4].name="突击"; levelTable[g+4].description=""; levelTable[g+4].category=0; levelTable[g+4].mpCost=10; levelTable[g+4].usage=0; levelTable[g+4].elementKind=10; levelTable[g+4].price=183; levelTable[g+4].thunderFlag=1;
		// 本组 tier 为 0
		for(int i=g;i<g+5;i++) levelTable[i].tier=0;

		// === 道具表初始化 ===
		for(int i=0;i<250;i++) { saveTable[i]=new SaveData(); saveTable[i].name=""+i; saveTable[i].category=2; saveTable[i].price=-1; }

		// === 武器 剑 ===
		int w=saveStartOffset[0];
		// Before this group, the item loop has given every saveTable slot a new SaveData with name
		// ""+i (so index 7 is named "7"), category 2 and price -1. Each equipment entry overrides
		// category to 0 and sets its own price. effectKind 1 marks all ten swords, and the
		// following equipment groups use 2 through 8 in order. Swords set no weaponRank, so they
		// keep the default.
		saveTable[w+0].name="青铜剑"; saveTable[w+0].description="战士的武器\r\n用青铜做的剑"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=1; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=200; saveTable[w+0].attackPower=10;
		// Sword price and attackPower both rise strictly through the first eight entries, from
		// 200/10 up to 35000/110.
		saveTable[w+1].name="细剑"; saveTable[w+1].description="战士的武器\r\n极细的突刺剑"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=1; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=650; saveTable[w+1].attackPower=22;
		saveTable[w+2].name="短剑"; saveTable[w+2].description="战士的武器\r\n标准的剑"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=1; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=1500; saveTable[w+2].attackPower=36;
		saveTable[w+3].name="长剑"; saveTable[w+3].description="战士的武器\r\n简称长剑"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=1; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=4000; saveTable[w+3].attackPower=60;
		saveTable[w+4].name="巨剑"; saveTable[w+4].description="战士的武器\r\n非常的大"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=1; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=8000; saveTable[w+4].attackPower=75;
		saveTable[w+5].name="弯刀"; saveTable[w+5].description="战士的武器\r\n刀身呈波浪\r\n状的剑"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=1; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=14000; saveTable[w+5].attackPower=82;
		saveTable[w+6].name="重剑"; saveTable[w+6].description="战士的武器\r\n单手/双手\r\n都可以使用\r\n的大型剑"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=1; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=26500; saveTable[w+6].attackPower=95;
		saveTable[w+7].name="克莱默尔"; saveTable[w+7].description="战士的武器\r\n双持小型\r\n剑"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=1; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=35000; saveTable[w+7].attackPower=110;
		// The last two swords set price 0, which differs from the -1 that every slot not written
		// here keeps from the item default loop.
		saveTable[w+8].name="大剑"; saveTable[w+8].description="战士的武器\r\n大型双持\r\n剑"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=1; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].attackPower=125;
		saveTable[w+9].name="传说之剑"; saveTable[w+9].description="传说中的武器\r\n拥有最高\r\n的攻击力"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=1; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].attackPower=145;

		// === 武器 僧侣 ===
		w = saveStartOffset[1];
		// Monk weapons use effectKind 2 and set weaponRank, rising 1, 6, 7, 8, 10, 12, 15, 17, 25
		// alongside attackPower 9 to 120.
		saveTable[w+0].name="锤"; saveTable[w+0].description="僧侣的武器\r\n打击部分是用\r\n金属制成的棍棒"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=2; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=250; saveTable[w+0].attackPower=9; saveTable[w+0].weaponRank=1;
		saveTable[w+1].name="金槌"; saveTable[w+1].description="僧侣的武器\r\n大型金槌"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=2; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=800; saveTable[w+1].attackPower=20; saveTable[w+1].weaponRank=6;
		saveTable[w+2].name="大金槌"; saveTable[w+2].description="僧侣的武器\r\n专为战斗准备\r\n的大金槌"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=2; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=1600; saveTable[w+2].attackPower=31; saveTable[w+2].weaponRank=7;
		saveTable[w+3].name="刺锤"; saveTable[w+3].description="僧侣的武器\r\n打击部分\r\n有很多引人\r\n注目的刺"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=2; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=4800; saveTable[w+3].attackPower=42; saveTable[w+3].weaponRank=8;
		saveTable[w+4].name="六环的锡杖"; saveTable[w+4].description="僧侣的武器\r\n杖上有金属\r\n制作的铁环"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=2; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=10000; saveTable[w+4].attackPower=58; saveTable[w+4].weaponRank=10;
		saveTable[w+5].name="玄奘的锡杖"; saveTable[w+5].description="僧侣的武器\r\n有名的僧人\r\n使用过的錫杖"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=2; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=25000; saveTable[w+5].attackPower=74; saveTable[w+5].weaponRank=12;
		saveTable[w+6].name="如意棒"; saveTable[w+6].description="僧侣的武器\r\n能自由伸缩"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=2; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=39000; saveTable[w+6].attackPower=95; saveTable[w+6].weaponRank=15;
		// From here to the end of the group, price is 0, as on the top swords.
		saveTable[w+7].name="金属杵"; saveTable[w+7].description="僧侣的武器\r\n使用金属制\r\n做的杵"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=2; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=0; saveTable[w+7].attackPower=106; saveTable[w+7].weaponRank=17;
		saveTable[w+8].name="尼克之杖"; saveTable[w+8].description="僧侣的武器\r\n"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=2; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].attackPower=120; saveTable[w+8].weaponRank=25;
		// The tenth monk weapon gets an explicit empty name, replacing the index name from the
		// default loop, and sets no weaponRank, so it keeps the default.
		saveTable[w+9].name=""; saveTable[w+9].description="僧侣的武器\r\n"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=2; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].attackPower=128;

		// === 武器 魔法使 ===
		w = saveStartOffset[2];
		// Mage weapons use effectKind 3 and weaponRank 2, 5, 8, 10, 12, 14, 16, 18, 20, 26. Their
		// attackPower rises by exactly 9 per step from 14 onward (14, 23, 32 … 86).
		saveTable[w+0].name="魔杖"; saveTable[w+0].description="魔法使的武器\r\n木制的杖"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=3; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=180; saveTable[w+0].attackPower=5; saveTable[w+0].weaponRank=2;
		saveTable[w+1].name="匕首"; saveTable[w+1].description="魔法使的武器\r\n小型的单手剑"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=3; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=1000; saveTable[w+1].attackPower=14; saveTable[w+1].weaponRank=5;
		saveTable[w+2].name="短镰"; saveTable[w+2].description="魔法的武器\r\n小型的镰"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=3; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=2000; saveTable[w+2].attackPower=23; saveTable[w+2].weaponRank=8;
		saveTable[w+3].name="突剑"; saveTable[w+3].description="魔法使的武器\r\n刺突专用的\r\n小型剑"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=3; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=3100; saveTable[w+3].attackPower=32; saveTable[w+3].weaponRank=10;
		saveTable[w+4].name="短刺"; saveTable[w+4].description="魔法使的武器\r\n小型的单手剑"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=3; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=5000; saveTable[w+4].attackPower=41; saveTable[w+4].weaponRank=12;
		saveTable[w+5].name="长镰"; saveTable[w+5].description="魔法使的武器\r\n大型的鎌"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=3; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=9000; saveTable[w+5].attackPower=50; saveTable[w+5].weaponRank=14;
		saveTable[w+6].name="死亡之镰"; saveTable[w+6].description="魔法使的武器\r\n专为战斗准备\r\n的大型镰"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=3; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=18000; saveTable[w+6].attackPower=59; saveTable[w+6].weaponRank=16;
		saveTable[w+7].name="神使之杖"; saveTable[w+7].description="魔法使的武器\r\n２条蛇缠绕\r\n在这个\r\n古怪的杖上"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=3; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=30000; saveTable[w+7].attackPower=68; saveTable[w+7].weaponRank=18;
		// The last two mage weapons carry price 0.
		saveTable[w+8].name="打神鞭"; saveTable[w+8].description="魔法使的武器\r\n仙人的鞭"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=3; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].attackPower=77; saveTable[w+8].weaponRank=20;
		saveTable[w+9].name="阿哈利姆神杖"; saveTable[w+9].description="魔法使的武器\r\n魔法的杖"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=3; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].attackPower=86; saveTable[w+9].weaponRank=26;

		// === 防具 战士的铠 ===
		w = saveStartOffset[3];
		// The warrior armor group uses effectKind 4. statBonus is changed with += on a just-built
		// record, so the result is the constructor default plus 5. Most later warrior armor
		// entries assign statBonus with plain = instead.
		saveTable[w+0].name="皮甲"; saveTable[w+0].description="战士的铠\r\n毛皮做的铠"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=4; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=150; saveTable[w+0].defensePower=5; saveTable[w+0].statBonus+=5;
		saveTable[w+1].name="皮革铠"; saveTable[w+1].description="战士的铠\r\n革制的铠"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=4; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=800; saveTable[w+1].defensePower=10;
		// statBonus values on this heavier armor are negative: -5, -10, -10, -5, -10, then -50 on
		// 黄金铠.
		saveTable[w+2].name="铁铠"; saveTable[w+2].description="战士的铠\r\n金属制作\r\n的铠甲"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=4; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=1500; saveTable[w+2].defensePower=15; saveTable[w+2].statBonus=-5;
		saveTable[w+3].name="锁子甲"; saveTable[w+3].description="战士的铠\r\n金属制作\r\n的铠甲"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=4; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=3400; saveTable[w+3].defensePower=25; saveTable[w+3].statBonus=-10;
		saveTable[w+4].name="板甲"; saveTable[w+4].description="战士的铠\r\n金属板\r\n制作的铠"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=4; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=5700; saveTable[w+4].defensePower=35; saveTable[w+4].statBonus=-10;
		saveTable[w+5].name="板鳞甲"; saveTable[w+5].description="战士的铠\r\n比板甲\r\n防御力更高\r\n的铠甲"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=4; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=7600; saveTable[w+5].defensePower=45; saveTable[w+5].statBonus=-5;
		saveTable[w+6].name="护身甲"; saveTable[w+6].description="战士的铠\r\n这套铠甲\r\n内侧是用金属\r\n金属制成的"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=4; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=13000; saveTable[w+6].defensePower=55; saveTable[w+6].statBonus=-10;
		// 黄金铠 has defensePower 80, higher than the 65 and 75 of the two price-0 entries after it,
		// and it also carries the group's largest statBonus change.
		saveTable[w+7].name="黄金铠"; saveTable[w+7].description="战士的铠\r\n板金铠"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=4; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=21000; saveTable[w+7].defensePower=80; saveTable[w+7].statBonus=-50;
		saveTable[w+8].name="龙铠"; saveTable[w+8].description="战士的铠\r\n使用龙鱗\r\n制作而成\r\n的铠甲"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=4; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].defensePower=65;
		saveTable[w+9].name="传说之铠"; saveTable[w+9].description="传说的铠\r\n拥有最高\r\n的防御力"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=4; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].defensePower=75;

		// === 防具 布衣 ===
		w = saveStartOffset[4];
		// Robes use effectKind 5. Every statBonus change in this group uses a compound operator
		// (+=2, then -=2, -=3, -=4, -=5, -=2), so each result depends on the constructor default
		// of a freshly built SaveData.
		saveTable[w+0].name="布衣"; saveTable[w+0].description="僧侣的铠\r\n木棉制作的\r\n僧衣"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=5; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=200; saveTable[w+0].defensePower=3; saveTable[w+0].statBonus+=2;
		saveTable[w+1].name="皮革衣"; saveTable[w+1].description="僧侣的铠\r\n用质量更好的\r\n革制作的僧衣"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=5; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=500; saveTable[w+1].defensePower=9;
		saveTable[w+2].name="铁环背心"; saveTable[w+2].description="僧侣的铠\r\n僧衣上面\r\n有很多金属环"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=5; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=2000; saveTable[w+2].defensePower=12; saveTable[w+2].statBonus-=2;
		saveTable[w+3].name="铁环铠"; saveTable[w+3].description="僧侣的铠\r\n僧衣上面\r\n有很多金属环"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=5; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=4600; saveTable[w+3].defensePower=18; saveTable[w+3].statBonus-=3;
		saveTable[w+4].name="铁制衣"; saveTable[w+4].description="僧侣的铠\r\n金属板制\r\n成的僧衣"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=5; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=8000; saveTable[w+4].defensePower=25; saveTable[w+4].statBonus-=4;
		saveTable[w+5].name="铁鳞衣"; saveTable[w+5].description="僧侣的铠\r\n在金属板\r\n制作的僧衣上\r\n附加金属片"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=5; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=12000; saveTable[w+5].defensePower=38; saveTable[w+5].statBonus-=5;
		saveTable[w+6].name="魔袍"; saveTable[w+6].description="僧侣的铠\r\n这是注入了\r\n魔力的僧衣"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=5; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=20000; saveTable[w+6].defensePower=46; saveTable[w+6].statBonus-=2;
		// The last three robes carry price 0, and the tenth robe below also gets an empty name.
		saveTable[w+7].name="袈裟"; saveTable[w+7].description="僧侣的铠\r\n"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=5; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=0; saveTable[w+7].defensePower=52;
		saveTable[w+8].name="雅典娜的盔甲"; saveTable[w+8].description="僧侣的铠\r\n"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=5; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].defensePower=65;
		saveTable[w+9].name=""; saveTable[w+9].description="僧侣的铠\r\n"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=5; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].defensePower=75;

		// === 防具 斗篷 ===
		w = saveStartOffset[5];
		// Cloaks use effectKind 6 and never touch statBonus. defensePower climbs 5, 10, 20, 30,
		// 40, 40, 50, 50, 60, 75.
		saveTable[w+0].name="斗篷"; saveTable[w+0].description="魔法使的铠\r\n"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=6; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=100; saveTable[w+0].defensePower=5;
		saveTable[w+1].name="长袍"; saveTable[w+1].description="魔法使的铠\r\n"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=6; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=900; saveTable[w+1].defensePower=10;
		saveTable[w+2].name="皮袍"; saveTable[w+2].description="魔法使的铠\r\n使用皮革\r\n做了强化"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=6; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=3000; saveTable[w+2].defensePower=20;
		saveTable[w+3].name="皮长袍"; saveTable[w+3].description="魔法使的铠\r\n进一步强化\r\n的长袍"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=6; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=4500; saveTable[w+3].defensePower=30;
		// fireFlag and iceFlag are the same flag fields used by the fire and ice spells and by the
		// two element rings among the accessories. The paired cloaks differ only in which flag is
		// set.
		saveTable[w+4].name="火鼠的皮衣"; saveTable[w+4].description="魔法使的铠\r\n用火鼠皮\r\n做成的皮衣"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=6; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=8000; saveTable[w+4].defensePower=40; saveTable[w+4].fireFlag=1;
		saveTable[w+5].name="雪鼠的皮衣"; saveTable[w+5].description="魔法使的铠\r\n用雪鼠皮\r\n做成的皮衣"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=6; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=8000; saveTable[w+5].defensePower=40; saveTable[w+5].iceFlag=1;
		saveTable[w+6].name="火鼠长袍"; saveTable[w+6].description="魔法使的铠\r\n用火鼠毛\r\n做成的皮衣"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=6; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=0; saveTable[w+6].defensePower=50; saveTable[w+6].fireFlag=1;
		saveTable[w+7].name="雪鼠长袍"; saveTable[w+7].description="魔法使的铠\r\n用雪鼠毛\r\n做成的皮衣"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=6; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=0; saveTable[w+7].defensePower=50; saveTable[w+7].iceFlag=1;
		saveTable[w+8].name="隐身斗篷"; saveTable[w+8].description="魔法使的铠\r\n据说能让\r\n装备者隐身"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=6; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].defensePower=60;
		saveTable[w+9].name=""; saveTable[w+9].description="魔法使的铠\r\n"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=6; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].defensePower=75;

		// === 防具 盾牌 ===
		w = saveStartOffset[6];
		// Shields use effectKind 7. Each small shield is paired with a large one whose statBonus
		// step is three times as big: -1/-3, -2/-6, -3/-9, -4/-12. statBonus-- lowers the
		// constructor default by one.
		saveTable[w+0].name="坚固的小盾"; saveTable[w+0].description="战士的盾\r\n木制的小盾"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=7; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=50; saveTable[w+0].defensePower=3; saveTable[w+0].statBonus--;
		saveTable[w+1].name="圆盾"; saveTable[w+1].description="战士的盾\r\n木制的大盾"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=7; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=500; saveTable[w+1].defensePower=6; saveTable[w+1].statBonus-=3;
		saveTable[w+2].name="皮革小盾"; saveTable[w+2].description="战士的盾\r\n皮革制小盾"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=7; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=1000; saveTable[w+2].defensePower=9; saveTable[w+2].statBonus-=2;
		saveTable[w+3].name="皮革大盾"; saveTable[w+3].description="战士的盾\r\n皮革制大盾"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=7; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=2000; saveTable[w+3].defensePower=12; saveTable[w+3].statBonus-=6;
		saveTable[w+4].name="青铜小盾"; saveTable[w+4].description="战士的盾\r\n青铜制小盾"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=7; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=4500; saveTable[w+4].defensePower=15; saveTable[w+4].statBonus-=3;
		saveTable[w+5].name="青铜大盾"; saveTable[w+5].description="战士的盾\r\n青铜制大盾"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=7; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=8500; saveTable[w+5].defensePower=18; saveTable[w+5].statBonus-=9;
		saveTable[w+6].name="铁质小盾"; saveTable[w+6].description="战士的盾\r\n铁制小盾"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=7; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=13500; saveTable[w+6].defensePower=21; saveTable[w+6].statBonus-=4;
		saveTable[w+7].name="铁质大盾"; saveTable[w+7].description="战士的盾\r\n铁制大盾"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=7; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=20000; saveTable[w+7].defensePower=24; saveTable[w+7].statBonus-=12;
		saveTable[w+8].name="宙斯的盾"; saveTable[w+8].description="战士的盾\r\n"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=7; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=0; saveTable[w+8].defensePower=27;
		// reviveFlag 2 on this shield is the same value set on the death-resist stone and on the
		// elixir 反魂香.
		saveTable[w+9].name="传说的盾"; saveTable[w+9].description="传说之盾\r\n据说这盾\r\n是肉山的"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=7; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=0; saveTable[w+9].defensePower=32; saveTable[w+9].reviveFlag=2;

		// === 饰品 ===
		w = saveStartOffset[7];
		// Accessories use effectKind 8 and run to 15 entries (w+0 to w+14), five more than the
		// equipment groups above. Here healMp and healHp hold 100 on the two rings whose
		// descriptions speak of raising the MP and HP maximums. The MP ring also sets weaponRank
		// 10.
		saveTable[w+0].name="魔力戒指"; saveTable[w+0].description="饰品\r\nMP最大值上升"; saveTable[w+0].category=0; saveTable[w+0].usage=0; saveTable[w+0].effectKind=8; saveTable[w+0].effectCode=0; saveTable[w+0].sellable=1; saveTable[w+0].price=6000; saveTable[w+0].defensePower=8; saveTable[w+0].healMp=100; saveTable[w+0].weaponRank=10;
		saveTable[w+1].name="生命的戒指"; saveTable[w+1].description="饰品\r\nHP最大值上升"; saveTable[w+1].category=0; saveTable[w+1].usage=0; saveTable[w+1].effectKind=8; saveTable[w+1].effectCode=0; saveTable[w+1].sellable=1; saveTable[w+1].price=6000; saveTable[w+1].defensePower=8; saveTable[w+1].healHp=100;
		// statBonus is +50 here, the largest value in the table, against the negative values on
		// heavy armor and shields.
		saveTable[w+2].name="疾风靴"; saveTable[w+2].description="饰品\r\n速度\r\n上升"; saveTable[w+2].category=0; saveTable[w+2].usage=0; saveTable[w+2].effectKind=8; saveTable[w+2].effectCode=0; saveTable[w+2].sellable=1; saveTable[w+2].price=5000; saveTable[w+2].defensePower=3; saveTable[w+2].statBonus=50;
		saveTable[w+3].name="力量指环"; saveTable[w+3].description="饰品\r\n攻击力\r\n上升"; saveTable[w+3].category=0; saveTable[w+3].usage=0; saveTable[w+3].effectKind=8; saveTable[w+3].effectCode=0; saveTable[w+3].sellable=1; saveTable[w+3].price=5000; saveTable[w+3].defensePower=5; saveTable[w+3].attackPower=20;
		saveTable[w+4].name="鉄壁的指环"; saveTable[w+4].description="饰品\r\n防御力\r\n上升"; saveTable[w+4].category=0; saveTable[w+4].usage=0; saveTable[w+4].effectKind=8; saveTable[w+4].effectCode=0; saveTable[w+4].sellable=1; saveTable[w+4].price=5000; saveTable[w+4].defensePower=30;
		// The three resist accessories each set a different field to 2: tier here, cureFlag on the
		// amulet, and reviveFlag on the stone. Consumables pair the same fields with 2 on the
		// curing items and -2 on the harmful ones.
		saveTable[w+5].name="不眠的眼镜"; saveTable[w+5].description="饰品\r\n睡眠抵抗"; saveTable[w+5].category=0; saveTable[w+5].usage=0; saveTable[w+5].effectKind=8; saveTable[w+5].effectCode=0; saveTable[w+5].sellable=1; saveTable[w+5].price=4000; saveTable[w+5].defensePower=2; saveTable[w+5].tier=2;
		saveTable[w+6].name="解毒的护符"; saveTable[w+6].description="饰品\r\n毒抵抗"; saveTable[w+6].category=0; saveTable[w+6].usage=0; saveTable[w+6].effectKind=8; saveTable[w+6].effectCode=0; saveTable[w+6].sellable=1; saveTable[w+6].price=5000; saveTable[w+6].defensePower=2; saveTable[w+6].cureFlag=2;
		// defensePower is set explicitly to 0 here, while the two element rings below do not set
		// it at all.
		saveTable[w+7].name="替身圣石"; saveTable[w+7].description="饰品\r\n即死抵抗"; saveTable[w+7].category=0; saveTable[w+7].usage=0; saveTable[w+7].effectKind=8; saveTable[w+7].effectCode=0; saveTable[w+7].sellable=1; saveTable[w+7].price=6000; saveTable[w+7].defensePower=0; saveTable[w+7].reviveFlag=2;
		saveTable[w+8].name="火之指环"; saveTable[w+8].description="饰品\r\n炎耐性提升"; saveTable[w+8].category=0; saveTable[w+8].usage=0; saveTable[w+8].effectKind=8; saveTable[w+8].effectCode=0; saveTable[w+8].sellable=1; saveTable[w+8].price=5000; saveTable[w+8].fireFlag=1;
		saveTable[w+9].name="水之指环"; saveTable[w+9].description="饰品\r\n氷耐性提升"; saveTable[w+9].category=0; saveTable[w+9].usage=0; saveTable[w+9].effectKind=8; saveTable[w+9].effectCode=0; saveTable[w+9].sellable=1; saveTable[w+9].price=5000; saveTable[w+9].iceFlag=1;
		// The last five accessories carry price 0 and combine defensePower with attackPower or
		// statBonus. 铁面 is the only one with a negative attackPower.
		saveTable[w+10].name="金霞冠"; saveTable[w+10].description="饰品\r\n"; saveTable[w+10].category=0; saveTable[w+10].usage=0; saveTable[w+10].effectKind=8; saveTable[w+10].effectCode=0; saveTable[w+10].sellable=1; saveTable[w+10].price=0; saveTable[w+10].defensePower=10; saveTable[w+10].attackPower=10; saveTable[w+10].statBonus=10;
		saveTable[w+11].name="月桂冠"; saveTable[w+11].description="饰品\r\n"; saveTable[w+11].category=0; saveTable[w+11].usage=0; saveTable[w+11].effectKind=8; saveTable[w+11].effectCode=0; saveTable[w+11].sellable=1; saveTable[w+11].price=0; saveTable[w+11].defensePower=20; saveTable[w+11].statBonus=10;
		saveTable[w+12].name="鹿角"; saveTable[w+12].description="饰品\r\n"; saveTable[w+12].category=0; saveTable[w+12].usage=0; saveTable[w+12].effectKind=8; saveTable[w+12].effectCode=0; saveTable[w+12].sellable=1; saveTable[w+12].price=0; saveTable[w+12].defensePower=25; saveTable[w+12].attackPower=10;
		saveTable[w+13].name="獅子的牙"; saveTable[w+13].description="饰品\r\n"; saveTable[w+13].category=0; saveTable[w+13].usage=0; saveTable[w+13].effectKind=8; saveTable[w+13].effectCode=0; saveTable[w+13].sellable=1; saveTable[w+13].price=0; saveTable[w+13].defensePower=25; saveTable[w+13].statBonus=10;
		saveTable[w+14].name="铁面"; saveTable[w+14].description="饰品\r\n"; saveTable[w+14].category=0; saveTable[w+14].usage=0; saveTable[w+14].effectKind=8; saveTable[w+14].effectCode=0; saveTable[w+14].sellable=1; saveTable[w+14].price=0; saveTable[w+14].defensePower=40; saveTable[w+14].attackPower=-10;

		// === 道具 ===
		w = saveStartOffset[8];
		// Consumables keep category 2, the same value the default loop set, and write it again
		// explicitly. effectCode -5 with hungerAmount marks food: 100, 500 and 1000 here. itemCode
		// climbs from 10 through the first entries.
		saveTable[w+0].name="曲奇"; saveTable[w+0].description="食料\r\n空腹度\r\n回复100"; saveTable[w+0].category=2; saveTable[w+0].usage=1; saveTable[w+0].effectKind=0; saveTable[w+0].effectCode=-5; saveTable[w+0].sellable=1; saveTable[w+0].price=50; saveTable[w+0].hungerAmount=100; saveTable[w+0].itemCode=10;
		saveTable[w+1].name="面包"; saveTable[w+1].description="食料\r\n空腹度\r\n回复500"; saveTable[w+1].category=2; saveTable[w+1].usage=1; saveTable[w+1].effectKind=0; saveTable[w+1].effectCode=-5; saveTable[w+1].sellable=1; saveTable[w+1].price=250; saveTable[w+1].hungerAmount=500; saveTable[w+1].itemCode=11;
		saveTable[w+2].name="干肉"; saveTable[w+2].description="食料\r\n空腹度\r\n回复1000"; saveTable[w+2].category=2; saveTable[w+2].usage=1; saveTable[w+2].effectKind=0; saveTable[w+2].effectCode=-5; saveTable[w+2].sellable=1; saveTable[w+2].price=500; saveTable[w+2].hungerAmount=1000; saveTable[w+2].itemCode=12;
		// effectCode -6 with healHp or healMp marks restoratives. itemCode skips 14 here (13, then
		// 15), and that value is used later by 上级药草 at w+30.
		saveTable[w+3].name="药草"; saveTable[w+3].description="回复药\r\nHP30\r\n回复"; saveTable[w+3].category=2; saveTable[w+3].usage=1; saveTable[w+3].effectKind=5; saveTable[w+3].effectCode=-6; saveTable[w+3].sellable=1; saveTable[w+3].price=50; saveTable[w+3].healHp=30; saveTable[w+3].itemCode=13;
		saveTable[w+4].name="超药草"; saveTable[w+4].description="回复药\r\nHP1000\r\n回复"; saveTable[w+4].category=2; saveTable[w+4].usage=1; saveTable[w+4].effectKind=5; saveTable[w+4].effectCode=-6; saveTable[w+4].sellable=1; saveTable[w+4].price=1200; saveTable[w+4].healHp=1000; saveTable[w+4].itemCode=15;
		saveTable[w+5].name="魔法的圣水"; saveTable[w+5].description="回复药\r\nMP60\r\n回复"; saveTable[w+5].category=2; saveTable[w+5].usage=1; saveTable[w+5].effectKind=5; saveTable[w+5].effectCode=-6; saveTable[w+5].sellable=1; saveTable[w+5].price=1000; saveTable[w+5].healMp=60; saveTable[w+5].itemCode=16;
		// The positive effectCode values on consumables equal the elementKind of the spell with
		// the matching effect: 12 antidote and detox, 11 awakening, 9 revive, 6 sleep, 7 poison, 8
		// dispel, 4 attack up, 3 defense up, 1 fire, 2 ice, 10 thunder, 5 death.
		saveTable[w+6].name="解毒剂"; saveTable[w+6].description="消除我方\r\n一人毒状态"; saveTable[w+6].category=2; saveTable[w+6].usage=1; saveTable[w+6].effectKind=5; saveTable[w+6].effectCode=12; saveTable[w+6].sellable=1; saveTable[w+6].price=100; saveTable[w+6].cureFlag=2; saveTable[w+6].itemCode=17;
		saveTable[w+7].name="醒神药"; saveTable[w+7].description="使我方一人\r\n清醒\r\n"; saveTable[w+7].category=2; saveTable[w+7].usage=1; saveTable[w+7].effectKind=5; saveTable[w+7].effectCode=11; saveTable[w+7].sellable=1; saveTable[w+7].price=100; saveTable[w+7].tier=2; saveTable[w+7].itemCode=18;
		// reviveFlag 2 together with healHp 99999 gives the item's healHp a value far above every
		// other healHp in the table.
		saveTable[w+8].name="反魂香"; saveTable[w+8].description="一人必定\r\n满状态复活\r\n"; saveTable[w+8].category=2; saveTable[w+8].usage=1; saveTable[w+8].effectKind=5; saveTable[w+8].effectCode=9; saveTable[w+8].sellable=1; saveTable[w+8].price=5000; saveTable[w+8].reviveFlag=2; saveTable[w+8].healHp=99999; saveTable[w+8].itemCode=19;
		// effectCode -4 is the same value as the escape spell 疾步's elementKind, and both
		// descriptions speak of forced escape.
		saveTable[w+9].name="闪光弹"; saveTable[w+9].description="可以强制\r\n脱离战斗\r\n"; saveTable[w+9].category=2; saveTable[w+9].usage=1; saveTable[w+9].effectKind=0; saveTable[w+9].effectCode=-4; saveTable[w+9].sellable=1; saveTable[w+9].price=1000; saveTable[w+9].itemCode=20;
		// The consumables aimed at enemies use usage 0. The sleep strength is held in tier as -2,
		// matching the second and third sleep spells' statusLevel -2.
		saveTable[w+10].name="睡眠药"; saveTable[w+10].description="高概率\r\n将敌单体\r\n催眠"; saveTable[w+10].category=2; saveTable[w+10].usage=0; saveTable[w+10].effectKind=6; saveTable[w+10].effectCode=6; saveTable[w+10].sellable=1; saveTable[w+10].price=200; saveTable[w+10].tier=-2; saveTable[w+10].itemCode=21;
		saveTable[w+11].name="毒药"; saveTable[w+11].description="高概率\r\n使敌单体\r\n中毒\r\n"; saveTable[w+11].category=2; saveTable[w+11].usage=0; saveTable[w+11].effectKind=6; saveTable[w+11].effectCode=7; saveTable[w+11].sellable=1; saveTable[w+11].price=200; saveTable[w+11].cureFlag=-2; saveTable[w+11].itemCode=22;
		saveTable[w+12].name="浄化的粉"; saveTable[w+12].description="将敌单体\r\n赋予的负面\r\n状态无效化\r\n"; saveTable[w+12].category=2; saveTable[w+12].usage=0; saveTable[w+12].effectKind=6; saveTable[w+12].effectCode=8; saveTable[w+12].sellable=1; saveTable[w+12].price=100; saveTable[w+12].itemCode=23;
		// attackPower carries the buff percentage on these three seeds (130, 160, 200), the way
		// attackBonus does on the spell line with effectCode 4.
		saveTable[w+13].name="力之种"; saveTable[w+13].description="一人的攻击力\r\n+130％\r\n"; saveTable[w+13].category=2; saveTable[w+13].usage=0; saveTable[w+13].effectKind=5; saveTable[w+13].effectCode=4; saveTable[w+13].sellable=1; saveTable[w+13].price=480; saveTable[w+13].attackPower=130; saveTable[w+13].itemCode=24;
		saveTable[w+14].name="力之草"; saveTable[w+14].description="一人的攻击力\r\n+170％\r\n"; saveTable[w+14].category=2; saveTable[w+14].usage=0; saveTable[w+14].effectKind=5; saveTable[w+14].effectCode=4; saveTable[w+14].sellable=1; saveTable[w+14].price=1200; saveTable[w+14].attackPower=160; saveTable[w+14].itemCode=25;
		saveTable[w+15].name="力之花"; saveTable[w+15].description="一人的攻击力\r\nを+200％\r\n"; saveTable[w+15].category=2; saveTable[w+15].usage=0; saveTable[w+15].effectKind=5; saveTable[w+15].effectCode=4; saveTable[w+15].sellable=1; saveTable[w+15].price=4800; saveTable[w+15].attackPower=200; saveTable[w+15].itemCode=26;
		// defensePower carries the buff percentage (130, 160, 200). effectCode 3 equals the
		// defence spell line's elementKind.
		saveTable[w+16].name="守护之种"; saveTable[w+16].description="全体防御力\r\n+130％\r\n"; saveTable[w+16].category=2; saveTable[w+16].usage=0; saveTable[w+16].effectKind=7; saveTable[w+16].effectCode=3; saveTable[w+16].sellable=1; saveTable[w+16].price=240; saveTable[w+16].defensePower=130; saveTable[w+16].itemCode=27;
		saveTable[w+17].name="守护之草"; saveTable[w+17].description="全体防御力\r\n+170％\r\n"; saveTable[w+17].category=2; saveTable[w+17].usage=0; saveTable[w+17].effectKind=7; saveTable[w+17].effectCode=3; saveTable[w+17].sellable=1; saveTable[w+17].price=360; saveTable[w+17].defensePower=160; saveTable[w+17].itemCode=28;
		saveTable[w+18].name="守护之花"; saveTable[w+18].description="全体防御力\r\n+200％\r\n"; saveTable[w+18].category=2; saveTable[w+18].usage=0; saveTable[w+18].effectKind=7; saveTable[w+18].effectCode=3; saveTable[w+18].sellable=1; saveTable[w+18].price=960; saveTable[w+18].defensePower=200; saveTable[w+18].itemCode=29;
		// On these attack items healHp holds the damage figure. 30, 96 and 142 are the fire
		// spells' price values, repeated here for the ice seeds too. From this entry on itemCode
		// is 30 for every remaining consumable, so itemCode no longer tells these entries apart.
		saveTable[w+19].name="火炎之种"; saveTable[w+19].description="单体\r\n小伤害\r\n炎属性"; saveTable[w+19].category=2; saveTable[w+19].usage=0; saveTable[w+19].effectKind=6; saveTable[w+19].effectCode=1; saveTable[w+19].sellable=1; saveTable[w+19].price=300; saveTable[w+19].healHp=30; saveTable[w+19].fireFlag=1; saveTable[w+19].itemCode=30;
		saveTable[w+20].name="火炎之草"; saveTable[w+20].description="单体\r\n中等伤害\r\n炎属性"; saveTable[w+20].category=2; saveTable[w+20].usage=0; saveTable[w+20].effectKind=6; saveTable[w+20].effectCode=1; saveTable[w+20].sellable=1; saveTable[w+20].price=600; saveTable[w+20].healHp=96; saveTable[w+20].fireFlag=1; saveTable[w+20].itemCode=30;
		saveTable[w+21].name="火炎之花"; saveTable[w+21].description="单体\r\n大伤害\r\n炎属性"; saveTable[w+21].category=2; saveTable[w+21].usage=0; saveTable[w+21].effectKind=6; saveTable[w+21].effectCode=1; saveTable[w+21].sellable=1; saveTable[w+21].price=900; saveTable[w+21].healHp=142; saveTable[w+21].fireFlag=1; saveTable[w+21].itemCode=30;
		saveTable[w+22].name="吹雪之种"; saveTable[w+22].description="单体\r\n小伤害\r\n水属性"; saveTable[w+22].category=2; saveTable[w+22].usage=0; saveTable[w+22].effectKind=6; saveTable[w+22].effectCode=2; saveTable[w+22].sellable=1; saveTable[w+22].price=300; saveTable[w+22].healHp=30; saveTable[w+22].iceFlag=1; saveTable[w+22].itemCode=30;
		saveTable[w+23].name="吹雪之草"; saveTable[w+23].description="单体\r\n中等伤害\r\n水属性"; saveTable[w+23].category=2; saveTable[w+23].usage=0; saveTable[w+23].effectKind=6; saveTable[w+23].effectCode=2; saveTable[w+23].sellable=1; saveTable[w+23].price=600; saveTable[w+23].healHp=96; saveTable[w+23].iceFlag=1; saveTable[w+23].itemCode=30;
		saveTable[w+24].name="吹雪之花"; saveTable[w+24].description="单体\r\n大伤害\r\n水属性"; saveTable[w+24].category=2; saveTable[w+24].usage=0; saveTable[w+24].effectKind=6; saveTable[w+24].effectCode=2; saveTable[w+24].sellable=1; saveTable[w+24].price=900; saveTable[w+24].healHp=142; saveTable[w+24].iceFlag=1; saveTable[w+24].itemCode=30;
		// The thunder seeds use effectKind 8, not the 6 of the other attack consumables. Their
		// healHp values 20, 50 and 85 match the thunder spells' price values.
		saveTable[w+25].name="电击之种"; saveTable[w+25].description="全体\r\n小伤害\r\n"; saveTable[w+25].category=2; saveTable[w+25].usage=0; saveTable[w+25].effectKind=8; saveTable[w+25].effectCode=10; saveTable[w+25].sellable=1; saveTable[w+25].price=480; saveTable[w+25].healHp=20; saveTable[w+25].thunderFlag=1; saveTable[w+25].itemCode=30;
		saveTable[w+26].name="电击之草"; saveTable[w+26].description="全体\r\n中等伤害\r\n"; saveTable[w+26].category=2; saveTable[w+26].usage=0; saveTable[w+26].effectKind=8; saveTable[w+26].effectCode=10; saveTable[w+26].sellable=1; saveTable[w+26].price=960; saveTable[w+26].healHp=50; saveTable[w+26].thunderFlag=1; saveTable[w+26].itemCode=30;
		saveTable[w+27].name="电击之花"; saveTable[w+27].description="全体\r\n大伤害\r\n"; saveTable[w+27].category=2; saveTable[w+27].usage=0; saveTable[w+27].effectKind=8; saveTable[w+27].effectCode=10; saveTable[w+27].sellable=1; saveTable[w+27].price=1480; saveTable[w+27].healHp=85; saveTable[w+27].thunderFlag=1; saveTable[w+27].itemCode=30;
		// reviveFlag -2 is the harmful counterpart of the 2 set on the elixir and the death-resist
		// accessories. effectCode 5 equals the death spell line's elementKind.
		saveTable[w+28].name="即死的辉石"; saveTable[w+28].description="高概率\r\n使敌单体\r\n即死\r\n"; saveTable[w+28].category=2; saveTable[w+28].usage=0; saveTable[w+28].effectKind=6; saveTable[w+28].effectCode=5; saveTable[w+28].sellable=1; saveTable[w+28].price=1000; saveTable[w+28].reviveFlag=-2; saveTable[w+28].itemCode=30;
		// effectCode -1 appears only here, and the entry carries price 0.
		saveTable[w+29].name="浮游果实"; saveTable[w+29].description="３０歩内\r\n使地面伤害\r\n无效化\r\n"; saveTable[w+29].category=2; saveTable[w+29].usage=1; saveTable[w+29].effectKind=0; saveTable[w+29].effectCode=-1; saveTable[w+29].sellable=1; saveTable[w+29].price=0; saveTable[w+29].itemCode=30;
		// itemCode 14 fills the gap left between 药草 (13) and 超药草 (15), even though this entry sits
		// at w+30.
		saveTable[w+30].name="上级药草"; saveTable[w+30].description="回复药\r\nHP200\r\n回复"; saveTable[w+30].category=2; saveTable[w+30].usage=1; saveTable[w+30].effectKind=5; saveTable[w+30].effectCode=-6; saveTable[w+30].sellable=1; saveTable[w+30].price=300; saveTable[w+30].healHp=200; saveTable[w+30].itemCode=14;
		// The four stat fruits reuse food's effectCode -5 with hungerAmount set explicitly to 0.
		// Apart from name, description and index their fields are identical, so only the slot
		// index tells them apart.
		saveTable[w+31].name="攻击果实"; saveTable[w+31].description="使攻击力\r\n上升"; saveTable[w+31].category=2; saveTable[w+31].usage=1; saveTable[w+31].effectKind=0; saveTable[w+31].effectCode=-5; saveTable[w+31].sellable=1; saveTable[w+31].price=15000; saveTable[w+31].hungerAmount=0; saveTable[w+31].itemCode=30;
		saveTable[w+32].name="守护果实"; saveTable[w+32].description="使防御力\r\n上升"; saveTable[w+32].category=2; saveTable[w+32].usage=1; saveTable[w+32].effectKind=0; saveTable[w+32].effectCode=-5; saveTable[w+32].sellable=1; saveTable[w+32].price=15000; saveTable[w+32].hungerAmount=0; saveTable[w+32].itemCode=30;
		saveTable[w+33].name="急速果实"; saveTable[w+33].description="使速度\r\n上升"; saveTable[w+33].category=2; saveTable[w+33].usage=1; saveTable[w+33].effectKind=0; saveTable[w+33].effectCode=-5; saveTable[w+33].sellable=1; saveTable[w+33].price=15000; saveTable[w+33].hungerAmount=0; saveTable[w+33].itemCode=30;
		saveTable[w+34].name="魔力果实"; saveTable[w+34].description="使魔力\r\n上升"; saveTable[w+34].category=2; saveTable[w+34].usage=1; saveTable[w+34].effectKind=0; saveTable[w+34].effectCode=-5; saveTable[w+34].sellable=1; saveTable[w+34].price=15000; saveTable[w+34].hungerAmount=0; saveTable[w+34].itemCode=30;

		// === 贵重品・任务物品 (只设置名称和说明) ===
		w = saveStartOffset[9];
		// Key items set only name and description. Category stays 2 and price stays -1 from the
		// default loop, and every other field keeps the SaveData constructor value. The group runs
		// to w+62, so saveStartOffset[9] can be at most 187 in a 250-slot table.
		saveTable[w+0].name="遗迹的钥匙"; saveTable[w+0].description="可以打开蓝\r\n色门的钥匙";
		saveTable[w+1].name="女王的钥匙"; saveTable[w+1].description="可以打开茶\r\n色门的钥匙";
		// Assigning "" replaces the index-based name from the default loop, so these slots get an
		// empty name rather than their index.
		saveTable[w+2].name=""; saveTable[w+2].description="";
		saveTable[w+3].name=""; saveTable[w+3].description="";
		saveTable[w+4].name=""; saveTable[w+4].description="";
		saveTable[w+5].name="玩具指环"; saveTable[w+5].description="这个戒指\r\n只是个玩具";
		saveTable[w+6].name="布娃娃"; saveTable[w+6].description="破破烂烂的\r\n布娃娃";
		saveTable[w+7].name="金之香"; saveTable[w+7].description="金之香";
		saveTable[w+8].name="银之香"; saveTable[w+8].description="银之香";
		saveTable[w+9].name="女王的王冠"; saveTable[w+9].description="女王的王冠";
		saveTable[w+10].name="球体"; saveTable[w+10].description="球体";
		saveTable[w+11].name="蓝色球体"; saveTable[w+11].description="蓝色球体";
		saveTable[w+12].name="红色球体"; saveTable[w+12].description="红色球体";
		saveTable[w+13].name=""; saveTable[w+13].description="";
		saveTable[w+14].name=""; saveTable[w+14].description="";
		saveTable[w+15].name="黄金时代"; saveTable[w+15].description="未知的\r\n溶液";
		saveTable[w+16].name="王之钥匙"; saveTable[w+16].description="王之钥匙";
		saveTable[w+17].name=""; saveTable[w+17].description="";
		saveTable[w+18].name=""; saveTable[w+18].description="";
		saveTable[w+19].name=""; saveTable[w+19].description="";
		saveTable[w+20].name=""; saveTable[w+20].description="";
		saveTable[w+21].name=""; saveTable[w+21].description="";
		saveTable[w+22].name=""; saveTable[w+22].description="";
		// From here to the end every entry shares one description string, so only the name and
		// index distinguish them.
		saveTable[w+23].name="红水晶"; saveTable[w+23].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+24].name="圣水"; saveTable[w+24].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+25].name="蓝水晶"; saveTable[w+25].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+26].name="圣杯"; saveTable[w+26].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+27].name="黄水晶"; saveTable[w+27].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+28].name="废弃物"; saveTable[w+28].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+29].name="黒水晶"; saveTable[w+29].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+30].name="人形"; saveTable[w+30].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+31].name="白水晶"; saveTable[w+31].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+32].name="诅咒之壶"; saveTable[w+32].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+33].name="金块"; saveTable[w+33].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+34].name="圣书"; saveTable[w+34].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+35].name="蛇的前足"; saveTable[w+35].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+36].name="蛇的翅膀"; saveTable[w+36].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+37].name="蛙的尾巴"; saveTable[w+37].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+38].name="蛙的爪子"; saveTable[w+38].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+39].name="虎的触手"; saveTable[w+39].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+40].name="虎角"; saveTable[w+40].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+41].name="蘑菇孢子"; saveTable[w+41].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+42].name="粉袋"; saveTable[w+42].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+43].name="暗黑物质"; saveTable[w+43].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+44].name="獅子的卵"; saveTable[w+44].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+45].name="魔法壶"; saveTable[w+45].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+46].name="普通的壶"; saveTable[w+46].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+47].name="海牛毛皮"; saveTable[w+47].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+48].name="海牛"; saveTable[w+48].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+49].name="萤石"; saveTable[w+49].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+50].name="小麦粉"; saveTable[w+50].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+51].name="河马尾巴"; saveTable[w+51].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+52].name="牛卵"; saveTable[w+52].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+53].name="酒"; saveTable[w+53].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+54].name="骨"; saveTable[w+54].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+55].name="魔法箭"; saveTable[w+55].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+56].name="豆"; saveTable[w+56].description="放置在\r\n公会的\r\n任务物品";
		// This name is the same as the one at w+43, so the two slots can only be told apart by
		// index.
		saveTable[w+57].name="暗黑物质"; saveTable[w+57].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+58].name="野菜"; saveTable[w+58].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+59].name="魔力粉"; saveTable[w+59].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+60].name="盐"; saveTable[w+60].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+61].name="魔人斧"; saveTable[w+61].description="放置在\r\n公会的\r\n任务物品";
		saveTable[w+62].name="铁斧"; saveTable[w+62].description="放置在\r\n公会的\r\n任务物品";
	}
}
