/*
 * Runs a turn-based battle between the party and enemies taken from a fixed table, and builds that
 * table and the enemy templates it reads. The constructor fills encounterTable, whose rows list
 * template indices, and enemyTemplates, whose fields runBattle copies into per-battle GameState
 * entries under different roles. runBattle is one frame loop driven by a phase number. Members
 * pick commands, the enemy AI picks its own, and buildTurnOrder expands and sorts all actions by
 * initiative. Each action is then resolved and shown as a message, with playEffect animations.
 * After a win, rewards are paid, rollGrowth and checkSkillLearn drive level-ups, and when the loop
 * ends HP, MP and poison are written back to game.world.party.
 */
package com.telrozo.dungeondive;

import android.graphics.Canvas;

class BattleManager {

	/**
	 * Indexed by the values in encounterTable rows. runBattle reads the fields under other roles.
	 * defense becomes HP and attack MP; count becomes attack, gold defense and experience speed.
	 * agility becomes status resistance; magic, luck and level the fire, water and thunder
	 * resistance; strength, rank and vitality the poison, sleep and death guards. speed becomes
	 * fixed damage and hp magic power. wisdom is the gold reward, stamina the experience reward
	 * and rate the number of slots the enemy fills.
	 */
	UnitData[] enemyTemplates;
	/**
	 * Shared with the rest of the game: random numbers, image and sound loading, drawing, input
	 * state, world data and the item and action templates all come through it.
	 */
	GameActivity game;
	/**
	 * One row per battleFlag value. The constructor fills all 124, so runBattle needs battleFlag
	 * below 124 once negative values have been turned into 0.
	 */
	int[][] encounterTable = new int[124][];

	/**
	 * Builds both tables once. It reads game.typeOffsets to turn skill offsets into action ids, so
	 * game must already hold those offsets when this runs.
	 */
	public BattleManager(GameActivity game) {
		this.game=null;
		this.game = game;
		// ii is the next row to fill. Each statement below takes one row in order, so a row's
		// battleFlag is its position in this list.
		int ii = 0;
		
		// Each row lists enemyTemplates indices left to right and ends with -1; runBattle reads at
		// most six entries. This row spawns template 0 once.
		encounterTable[ii++] = (new int[] {0,-1,-1});
		encounterTable[ii++] = (new int[] {0,1,-1});
		encounterTable[ii++] = (new int[] {1,-1});
		encounterTable[ii++] = (new int[] {2,-1});
		encounterTable[ii++] = (new int[] {2,0,-1});
		encounterTable[ii++] = (new int[] {0,1,-1});
		encounterTable[ii++] = (new int[] {1,2,-1});
		encounterTable[ii++] = (new int[] {1,2,3,-1});
		encounterTable[ii++] = (new int[] {2,3,-1});
		encounterTable[ii++] = (new int[] {3,2,-1});
		// A row that repeats a template spawns one enemy per entry; runBattle numbers these three
		// copies 1, 2 and 3 in their names.
		encounterTable[ii++] = (new int[]  {1,1,1,-1});
		encounterTable[ii++] = (new int[]  {0,0,0,-1});
		encounterTable[ii++] = (new int[]  {3,3,2,-1});
		encounterTable[ii++] = (new int[]  {3,3,3,-1});
		encounterTable[ii++] = (new int[]  {4,4,-1});
		encounterTable[ii++] = (new int[]  {4,0,0,-1});
		encounterTable[ii++] = (new int[]  {5,3,-1});
		encounterTable[ii++] = (new int[]  {6,1,-1});
		encounterTable[ii++] = (new int[]  {5,6,-1});
		encounterTable[ii++] = (new int[]  {4,5,-1});
		encounterTable[ii++] = (new int[]  {4,4,4,-1});
		encounterTable[ii++] = (new int[]  {5,5,-1});
		encounterTable[ii++] = (new int[]  {6,6,-1});
		encounterTable[ii++] = (new int[]  {5,6,-1});
		encounterTable[ii++] = (new int[]  {5,4,-1});
		encounterTable[ii++] = (new int[]  {5,5,-1});
		encounterTable[ii++] = (new int[]  {6,6,-1});
		encounterTable[ii++] = (new int[]  {7,7,-1});
		encounterTable[ii++] = (new int[]  {6,7,-1});
		encounterTable[ii++] = (new int[]  {7,6,-1});
		encounterTable[ii++] = (new int[]  {9,9,9,9,-1});
		encounterTable[ii++] = (new int[]  {11,10,11,-1});
		encounterTable[ii++] = (new int[]  {11,36,-1});
		encounterTable[ii++] = (new int[]  {11,12,-1});
		// Reading stops at the first -1, so the second one is never looked at.
		encounterTable[ii++] = (new int[]  {10,10,10,-1,-1});
		encounterTable[ii++] = (new int[]  {13,36,-1});
		encounterTable[ii++] = (new int[]  {13,12,-1});
		encounterTable[ii++] = (new int[]  {36,13,12,-1});
		encounterTable[ii++] = (new int[]  {14,14,14,14,-1});
		encounterTable[ii++] = (new int[]  {13,14,14,-1});
		encounterTable[ii++] = (new int[]  {36,36,36,-1});
		encounterTable[ii++] = (new int[]  {13,12,36,-1});
		encounterTable[ii++] = (new int[]  {36,13,12,-1});
		encounterTable[ii++] = (new int[]  {14,14,14,14,-1});
		encounterTable[ii++] = (new int[]  {13,14,14,-1});
		encounterTable[ii++] = (new int[]  {15,9,9,9,-1});
		encounterTable[ii++] = (new int[]  {15,15,9,9,-1});
		encounterTable[ii++] = (new int[]  {13,15,36,-1});
		encounterTable[ii++] = (new int[]  {14,13,15,-1});
		// Template 32 alone. Its speed field of 1 becomes fixedDamage, so plain hits on it deal
		// only 0 to 2.
		encounterTable[ii++] = (new int[]  {32,-1});
		encounterTable[ii++] = (new int[]  {13,16,13,-1});
		encounterTable[ii++] = (new int[]  {16,10,11,-1});
		encounterTable[ii++] = (new int[]  {16,16,-1});
		encounterTable[ii++] = (new int[]  {17,16,-1});
		encounterTable[ii++] = (new int[]  {15,15,15,15,-1});
		encounterTable[ii++] = (new int[]  {17,17,17,17,-1});
		encounterTable[ii++] = (new int[]  {16,17,16,-1});
		encounterTable[ii++] = (new int[]  {17,16,17,-1});
		encounterTable[ii++] = (new int[]  {17,16,-1});
		encounterTable[ii++] = (new int[]  {16,17,-1});
		encounterTable[ii++] = (new int[]  {21,20,-1});
		encounterTable[ii++] = (new int[]  {20,20,-1});
		encounterTable[ii++] = (new int[]  {19,19,-1});
		encounterTable[ii++] = (new int[]  {21,21,-1});
		encounterTable[ii++] = (new int[]  {32,-1});
		encounterTable[ii++] = (new int[]  {22,23,-1});
		encounterTable[ii++] = (new int[]  {22,19,-1});
		encounterTable[ii++] = (new int[]  {24,20,-1});
		encounterTable[ii++] = (new int[]  {24,21,-1});
		encounterTable[ii++] = (new int[]  {22,24,-1});
		encounterTable[ii++] = (new int[]  {25,-1});
		encounterTable[ii++] = (new int[]  {24,24,-1});
		encounterTable[ii++] = (new int[]  {23,24,-1});
		encounterTable[ii++] = (new int[]  {24,23,-1});
		encounterTable[ii++] = (new int[]  {26,26,-1});
		encounterTable[ii++] = (new int[]  {25,25,25,-1});
		encounterTable[ii++] = (new int[]  {24,24,24,-1});
		encounterTable[ii++] = (new int[]  {24,25,26,-1});
		encounterTable[ii++] = (new int[]  {24,25,24,-1});
		encounterTable[ii++] = (new int[]  {26,25,24,-1});
		// Templates 27 and 29 have rate 2, so each of these one-entry rows still fills two enemy
		// slots.
		encounterTable[ii++] = (new int[]  {27,-1});
		encounterTable[ii++] = (new int[]  {27,-1});
		encounterTable[ii++] = (new int[]  {29,-1});
		encounterTable[ii++] = (new int[]  {29,-1});
		encounterTable[ii++] = (new int[]  {27,-1});
		// Rows 85 to 99 hold only the terminator, so a battle started with one of these flags
		// creates no enemies.
		for (int k = 0; k < 15; k++) {
			encounterTable[ii++] = (new int[]{ -1 });
		}
		
		// Row 100 begins the block reached by battleFlag values of 100 and above, for which
		// runBattle turns escape off.
		encounterTable[ii++] = (new int[] { 35, -1 });
		encounterTable[ii++] = (new int[] {  8, -1 } );
		encounterTable[ii++] = (new int[]  {13,18,11,-1} );
		encounterTable[ii++] = (new int[]  {38,-1} );
		encounterTable[ii++] = (new int[]  {37,-1} );
		encounterTable[ii++] = (new int[]  {30,-1} );
		// Row 106 is the one flag for which runBattle plays bgm2.mid instead of bgm6.mid. Template
		// 31 has rate 3, so this row fills three slots.
		encounterTable[ii++] = (new int[]  {31,-1} );
		// The rows from here on each spawn a single template, so enemyCount never passes 1 and no
		// name gets a number suffix.
		encounterTable[ii++] = (new int[]  {5,-1} );
		encounterTable[ii++] = (new int[]  {6,-1} );
		encounterTable[ii++] = (new int[]  {7,-1} );
		encounterTable[ii++] = (new int[]  {13,-1} );
		encounterTable[ii++] = (new int[]  {14,-1} );
		encounterTable[ii++] = (new int[]  {16,-1} );
		encounterTable[ii++] = (new int[]  {17,-1} );
		encounterTable[ii++] = (new int[]  {19,-1} );

		encounterTable[ii++] = (new int[]  {21,-1} );
		encounterTable[ii++] = (new int[]  {23,-1} );
		encounterTable[ii++] = (new int[]  {24,-1} );
		encounterTable[ii++] = (new int[]  {26,-1} );
		encounterTable[ii++] = (new int[]  {27,-1} );
		
		encounterTable[ii++] = (new int[]  {39,-1} );
		encounterTable[ii++] = (new int[]  {40,-1} );
		encounterTable[ii++] = (new int[]  {41,-1} );
		// Template 28 has rate 3 and 62000 HP, so this last row fills three slots.
		encounterTable[ii++] = (new int[]  {28,-1} );

		// Only indices 0 to 41 get values below; the other eight entries keep whatever a fresh
		// UnitData holds.
		enemyTemplates = new UnitData[50];
		for (ii = 0; ii < 50; ii++)
			enemyTemplates[ii] = new UnitData();

		// Names are shown in menus and messages. runBattle appends an occurrence number when a row
		// holds a repeated template.
		enemyTemplates[0].name = "\u8682\u8681\u961f\u957f";
		// description is the picture file runBattle loads with loadDrawable. Only the first slot
		// of a multi-slot enemy gets it.
		enemyTemplates[0].description = "enm00.png";
		// runBattle copies defense to hp and maxHp, so this enemy starts with 25 HP.
		enemyTemplates[0].defense = 25;
		// count becomes the enemy's attack, giving a plain hit of about varyStat(10 - defense / 4)
		// against a member.
		enemyTemplates[0].count = 20;
		// gold becomes the enemy's defense and is not a reward; wisdom is.
		enemyTemplates[0].gold = 10;
		// experience becomes speed, which runBattle copies into initiative each round to order the
		// actions.
		enemyTemplates[0].experience = 20;
		// vitality becomes deathGuard. Any value above 0 makes death effects fail on this enemy.
		enemyTemplates[0].vitality = 2;
		
		// wisdom and stamina are the gold and experience paid on victory, each multiplied by
		// settings.level + 1. For example, 18 gold pays 18 at level 0 and 54 at level 2.
		enemyTemplates[0].wisdom = 18;
		enemyTemplates[0].stamina = 12;
		enemyTemplates[1].name = "\u8682\u8681\u58eb\u5175";
		enemyTemplates[1].description = "enm01.png";
		enemyTemplates[1].defense = 35;
		enemyTemplates[1].count = 23;
		enemyTemplates[1].experience = 38;
		
		enemyTemplates[1].wisdom = 21;
		enemyTemplates[1].stamina = 15;
		enemyTemplates[2].name = "\u8f6f\u6ce5\u602a";
		enemyTemplates[2].description = "enm02.png";
		enemyTemplates[2].defense = 60;
		enemyTemplates[2].count = 30;
		enemyTemplates[2].gold = 5;
	
		enemyTemplates[2].wisdom = 21;
		enemyTemplates[2].stamina = 20;
		enemyTemplates[3].name = "\u53f2\u83b1\u59c6";
		enemyTemplates[3].description = "enm03.png";
		enemyTemplates[3].defense = 55;
		enemyTemplates[3].attack = 50;
		// equipSlots holds action ids, each a section start from game.typeOffsets plus an offset.
		// runBattle sets each one as a skill flag and stops at the first negative entry, so slots
		// must be filled from 0 without gaps. attack, copied to MP, decides which of these the AI
		// can afford.
		enemyTemplates[3].equipSlots[0] = game.typeOffsets[1] + 0;
		enemyTemplates[3].count = 30;
		
		enemyTemplates[3].wisdom = 24;
		enemyTemplates[3].stamina = 23;
		enemyTemplates[4].name = "\u8708\u86a3";
		enemyTemplates[4].description = "enm04.png";
		enemyTemplates[4].defense = 45;
		enemyTemplates[4].attack = 10;
		enemyTemplates[4].equipSlots[0] = game.typeOffsets[0] + 15;
		enemyTemplates[4].count = 50;
		enemyTemplates[4].gold = 100;
		enemyTemplates[4].experience = 30;
	
		enemyTemplates[4].wisdom = 36;
		enemyTemplates[4].stamina = 34;
		enemyTemplates[5].name = "\u5927\u8708\u86a3";
		enemyTemplates[5].description = "enm05.png";
		enemyTemplates[5].defense = 15;
		
		enemyTemplates[5].count = 70;
		enemyTemplates[5].gold = 368;
		enemyTemplates[5].experience = 15;

		enemyTemplates[5].wisdom = 36;
		enemyTemplates[5].stamina = 47;
		enemyTemplates[6].name = "\u8682\u8681\u6c34\u5175";
		enemyTemplates[6].description = "enm06.png";
		enemyTemplates[6].defense = 90;
		// attack 9999 becomes 9999 MP, so mpCost never keeps this enemy from its skills.
		enemyTemplates[6].attack = 9999;
		enemyTemplates[6].equipSlots[0] = game.typeOffsets[1] + 15;
		enemyTemplates[6].count = 75;
		enemyTemplates[6].gold = 10;
		enemyTemplates[6].experience = 60;
	
		enemyTemplates[6].wisdom = 60;
		enemyTemplates[6].stamina = 56;
		enemyTemplates[7].name = "\u8682\u8681";
		enemyTemplates[7].description = "enm07.png";
		enemyTemplates[7].defense = 100;

		enemyTemplates[7].count = 85;
		enemyTemplates[7].gold = 15;
		enemyTemplates[7].experience = 40;
		// strength becomes poisonGuard, so poison never lands on this enemy.
		enemyTemplates[7].strength = 2;
		enemyTemplates[7].vitality = 2;
	
		enemyTemplates[7].wisdom = 78;
		enemyTemplates[7].stamina = 64;
		enemyTemplates[8].name = "\u5973\u738b\u8681";
		enemyTemplates[8].description = "enm08.png";
		enemyTemplates[8].defense = 1000;

		enemyTemplates[8].attack = 9999;
		enemyTemplates[8].equipSlots[0] = game.typeOffsets[1] + 0;
		enemyTemplates[8].equipSlots[1] = game.typeOffsets[0] + 10;
		enemyTemplates[8].equipSlots[2] = game.typeOffsets[1] + 13;
		enemyTemplates[8].count = 100;
		enemyTemplates[8].gold = 30;
		enemyTemplates[8].experience = 10;
	
		enemyTemplates[8].strength = 2;
		
		enemyTemplates[8].wisdom = 1500;
		enemyTemplates[8].stamina = 500;
		enemyTemplates[9].name = "\u9ed1\u6697\u8717\u725b";
		enemyTemplates[9].description = "enm09.png";
		enemyTemplates[9].defense = 110;
		enemyTemplates[9].attack = 9999;

		enemyTemplates[9].equipSlots[0] = game.typeOffsets[1] + 16;

		enemyTemplates[9].count = 100;
		enemyTemplates[9].gold = 80;
		// experience -50 gives speed and initiative -50, so this enemy acts after every unit with
		// a higher initiative.
		enemyTemplates[9].experience = -50;
		
		enemyTemplates[9].wisdom = 120;
		enemyTemplates[9].stamina = 91;
		enemyTemplates[10].name = "\u5e7d\u9b42";
		enemyTemplates[10].description = "enm10.png";
		enemyTemplates[10].attack = 9999;
		enemyTemplates[10].equipSlots[0] = game.typeOffsets[0] + 6;

		enemyTemplates[10].defense =125;


		
		enemyTemplates[10].count = 110;
		// hp -8 becomes magicPower -8. Incoming elemental damage is reduced by magicPower / 4,
		// here -2, so each such hit deals 2 more, and its own heals and spells lose 8.
		enemyTemplates[10].hp = -8;
		enemyTemplates[10].gold = 0;
		enemyTemplates[10].experience = 10;
		
		enemyTemplates[10].wisdom = 138;
		enemyTemplates[10].stamina = 98;
		enemyTemplates[11].name = "\u50f5\u5c38\u72ac";
		enemyTemplates[11].description = "enm11.png";
		enemyTemplates[11].defense = 157;

		enemyTemplates[11].count = 115;
		enemyTemplates[11].gold = 20;
		enemyTemplates[11].experience = 45;
		// luck 2 becomes waterResist 2, so iceFlag damage on this enemy drops to 0.
		enemyTemplates[11].luck = 2;
		// magic -1 becomes fireResist -1, so fireFlag damage is doubled and the scan shows the
		// weak mark.
		enemyTemplates[11].magic = -1;
		
		enemyTemplates[11].wisdom = 150;
		enemyTemplates[11].stamina = 102;
		enemyTemplates[12].name = "\u6697\u9ed1\u72ac";
		enemyTemplates[12].description = "enm12.png";
		enemyTemplates[12].defense = 173;

		enemyTemplates[12].count = 120;
		enemyTemplates[12].gold = 0;
		enemyTemplates[12].experience = 60;
		enemyTemplates[12].luck =2 ;
		enemyTemplates[12].magic = -1;
		
		enemyTemplates[12].wisdom = 129;
		enemyTemplates[12].stamina = 109;
		enemyTemplates[13].name = "\u767d\u9aa8";
		enemyTemplates[13].description = "enm13.png";
		enemyTemplates[13].defense = 197;
		
		enemyTemplates[13].attack = 10;
		enemyTemplates[13].equipSlots[0] = game.typeOffsets[0] + 13;
		
		enemyTemplates[13].count = 125;
		enemyTemplates[13].gold = 30;
		enemyTemplates[13].experience = 50;
		enemyTemplates[13].luck = 2;
		enemyTemplates[13].magic = -1;
	
		enemyTemplates[13].wisdom = 210;
		enemyTemplates[13].stamina = 116;
		enemyTemplates[14].name = "\u5ca9\u6d46\u53f2\u83b1\u59c6";
		enemyTemplates[14].description = "enm14.png";
		enemyTemplates[14].defense = 214;
		enemyTemplates[14].attack = 80;
		enemyTemplates[14].equipSlots[0] = game.typeOffsets[0] + 2;
		
		enemyTemplates[14].count = 130;
		enemyTemplates[14].gold = 30;
		enemyTemplates[14].experience = 0;
		// This is the reverse of the templates above: luck -1 doubles iceFlag damage and the magic
		// 2 below blocks fireFlag damage.
		enemyTemplates[14].luck = -1;
		enemyTemplates[14].magic = 2;
		enemyTemplates[14].wisdom = 225;
		enemyTemplates[14].stamina = 121;
		enemyTemplates[15].name = "\u5267\u6bd2\u672f\u58eb";
		enemyTemplates[15].description = "enm15.png";
		enemyTemplates[15].defense = 247;
		enemyTemplates[15].attack = 30;
		enemyTemplates[15].equipSlots[0] = game.typeOffsets[0] + 16;
		
		enemyTemplates[15].count = 142;
		enemyTemplates[15].gold = 150;
		enemyTemplates[15].experience = 50;

		enemyTemplates[15].wisdom = 249;
		enemyTemplates[15].stamina = 124;
		enemyTemplates[16].name = "\u50f5\u5c38\u9a91\u58eb";
		enemyTemplates[16].description = "enm16.png";
		enemyTemplates[16].defense = 280;
		enemyTemplates[16].attack = 10;
		enemyTemplates[16].equipSlots[0] = game.typeOffsets[0] + 13;
		
		enemyTemplates[16].count = 140;
		enemyTemplates[16].gold = 30;
		enemyTemplates[16].experience = 70;
		
		enemyTemplates[16].luck = 2;
		enemyTemplates[16].magic = -1;
	
		enemyTemplates[16].wisdom = 210;
		enemyTemplates[16].stamina = 116;
		enemyTemplates[17].name = "\u4e27\u5c38";
		enemyTemplates[17].description = "enm17.png";
		enemyTemplates[17].defense = 230;
		enemyTemplates[17].attack = 50;
		enemyTemplates[17].equipSlots[0] = game.typeOffsets[0] + 19;
		enemyTemplates[17].equipSlots[1] = game.typeOffsets[1] + 13;
		
		enemyTemplates[17].count = 145;
		enemyTemplates[17].gold = 30;
		enemyTemplates[17].experience = 80;
	
		// agility becomes resistance, the number status rolls are compared against. A value of 50
		// makes sleep, poison and death land less often, and makes cures tried on this unit
		// succeed more often.
		enemyTemplates[17].agility = 50;
		enemyTemplates[17].wisdom = 240;
		enemyTemplates[17].stamina = 134;
		enemyTemplates[18].name = "\u7814\u7a76\u8005";
		enemyTemplates[18].description = "enm18.png";
		// Defense 1600 becomes 1600 HP, which the scan shows as ??? because maxHp is above 999.
		enemyTemplates[18].defense = 1600;
		enemyTemplates[18].attack = 9999;
		enemyTemplates[18].equipSlots[0] = game.typeOffsets[1] + 1;
		enemyTemplates[18].equipSlots[1] = game.typeOffsets[0] + 9;
		enemyTemplates[18].equipSlots[2] = game.typeOffsets[0] + 2;
		enemyTemplates[18].equipSlots[3] = game.typeOffsets[1] + 15;
	enemyTemplates[18].equipSlots[4] = game.typeOffsets[0] + 7;
		enemyTemplates[18].count = 120;
		enemyTemplates[18].gold = 100;
		enemyTemplates[18].experience = 9999;
		enemyTemplates[18].agility = 50;
		
		enemyTemplates[18].strength = 2;
		enemyTemplates[18].vitality = 2;
		// rank becomes sleepGuard. With strength, vitality, luck and magic also at 2, this enemy
		// is guarded against poison, sleep and death and blocks iceFlag and fireFlag damage.
		enemyTemplates[18].rank = 2;
		enemyTemplates[18].luck = 2;
		enemyTemplates[18].magic = 2;
		enemyTemplates[18].wisdom = 2400;
		enemyTemplates[18].stamina = 900;
		// rate 2 makes runBattle add one extra slot that shares these stats, has -10000 HP and
		// acts every round while this enemy is awake and alive.
		enemyTemplates[18].rate = 2;
		enemyTemplates[19].name = "\u5996\u7cbe";
		enemyTemplates[19].description = "enm19.png";
		enemyTemplates[19].defense = 400;
		enemyTemplates[19].attack = 10;
		enemyTemplates[19].equipSlots[0] = game.typeOffsets[0] + 14;
		enemyTemplates[19].count = 150;
		enemyTemplates[19].gold = 0;
		enemyTemplates[19].experience = 9;
		
		enemyTemplates[19].agility = 20;
		enemyTemplates[19].wisdom = 300;
		enemyTemplates[19].stamina = 186;
		enemyTemplates[20].name = "\u5947\u7f8e\u62c9";
		enemyTemplates[20].description = "enm20.png";
		enemyTemplates[20].defense = 100;
		enemyTemplates[20].attack = 10;
		enemyTemplates[20].equipSlots[0] = game.typeOffsets[1] + 17;
		
		enemyTemplates[20].count = 155;
		enemyTemplates[20].gold = 200;
		enemyTemplates[20].experience = 120;
		
		// agility -50 gives resistance -50. An inflict roll of level -1 lands when nextInt() % 100
		// exceeds -50, about three times in four.
		enemyTemplates[20].agility = -50;
		enemyTemplates[20].luck = -1;
		enemyTemplates[20].magic = -1;
	
		enemyTemplates[20].wisdom = 300;
		enemyTemplates[20].stamina = 199;
		enemyTemplates[21].name = "\u98de\u72ee";
		enemyTemplates[21].description = "enm21.png";
		enemyTemplates[21].defense = 260;
		enemyTemplates[21].attack = 200;
		enemyTemplates[21].equipSlots[0] = game.typeOffsets[0] + 7;
		
		enemyTemplates[21].count = 160;
		enemyTemplates[21].gold = 10;
		enemyTemplates[21].experience = 200;
		
		enemyTemplates[21].agility = 10;
		enemyTemplates[21].wisdom = 342;
		enemyTemplates[21].stamina = 211;
		enemyTemplates[22].name = "\u86c7\u5973";
		enemyTemplates[22].description = "enm22.png";
		enemyTemplates[22].defense = 283;
		enemyTemplates[22].attack = 200;
		enemyTemplates[22].equipSlots[0] = game.typeOffsets[0] + 11;
		enemyTemplates[22].equipSlots[1]= game.typeOffsets[1] + 2;
		
		enemyTemplates[22].count = 165;
		enemyTemplates[22].gold = 20;
		enemyTemplates[22].experience = 40;
		
		enemyTemplates[22].agility = 80;
		enemyTemplates[22].wisdom = 378;
		enemyTemplates[22].stamina = 253;
		enemyTemplates[23].name = "\u77f3\u50cf\u5251\u58eb";
		enemyTemplates[23].description = "enm23.png";
		enemyTemplates[23].defense = 110;
		enemyTemplates[23].attack = 50;
		enemyTemplates[23].equipSlots[0] = game.typeOffsets[1] + 17;
		
		enemyTemplates[23].count = 170;
		// gold 9999 becomes defense 9999, so plain hits stay at 0 or below unless attack plus
		// attackBonus is near 5000. experience -999 puts this enemy last in turn order.
		enemyTemplates[23].gold = 9999;
		enemyTemplates[23].experience = -999;
	

		enemyTemplates[23].vitality = 2;
		enemyTemplates[23].strength = 2;
	
		enemyTemplates[23].wisdom = 381;
		enemyTemplates[23].stamina = 237;
		enemyTemplates[24].name = "\u725b\u5934\u602a";
		enemyTemplates[24].description = "enm24.png";
		enemyTemplates[24].defense = 340;
		enemyTemplates[24].attack = 20;
		enemyTemplates[24].equipSlots[0] = game.typeOffsets[0] + 14;
		enemyTemplates[24].equipSlots[1] = game.typeOffsets[3] + 2;
		
		enemyTemplates[24].count = 200;
		enemyTemplates[24].gold = 10;
		enemyTemplates[24].experience = 50;
	
		enemyTemplates[24].wisdom = 393;
		enemyTemplates[24].stamina = 278;
		enemyTemplates[25].name = "\u6b7b\u795e";
		enemyTemplates[25].description = "enm25.png";
		enemyTemplates[25].defense = 300;
		enemyTemplates[25].attack = 200;
		enemyTemplates[25].equipSlots[0] = game.typeOffsets[0] + 11;
		enemyTemplates[25].equipSlots[1] = game.typeOffsets[0] + 20;
		
		enemyTemplates[25].count = 185;
		enemyTemplates[25].gold = 10;
		enemyTemplates[25].experience = 78;
	
		enemyTemplates[25].agility = 60;
		enemyTemplates[25].wisdom = 426;
		enemyTemplates[25].stamina = 296;
		enemyTemplates[26].name = "\u6697\u9ed1\u6218\u58eb";
		enemyTemplates[26].description = "enm26.png";
		enemyTemplates[26].defense = 350;
		enemyTemplates[26].attack = 200;
		enemyTemplates[26].equipSlots[0] = game.typeOffsets[0] + 11;
		
		enemyTemplates[26].count = 170;
		enemyTemplates[26].gold = 100;
		enemyTemplates[26].experience = 100;
	
		enemyTemplates[26].agility = -50;
		
		enemyTemplates[26].wisdom = 447;
		enemyTemplates[26].stamina = 317;
		enemyTemplates[26].rate = 2;
		enemyTemplates[27].name = "\u706b\u9f99";
		enemyTemplates[27].description = "enm27.png";
		enemyTemplates[27].defense = 520;
		enemyTemplates[27].attack = 200;
		enemyTemplates[27].equipSlots[0] = game.typeOffsets[3] + 0;
		
		enemyTemplates[27].count = 210;
		enemyTemplates[27].gold = 150;
		enemyTemplates[27].experience = 10;
		
		enemyTemplates[27].agility = 25;
		enemyTemplates[27].magic = 2;
		enemyTemplates[27].vitality = 2;
		enemyTemplates[27].rank = 2;
		enemyTemplates[27].wisdom = 480;
		enemyTemplates[27].stamina = 400;
		enemyTemplates[27].rate = 2;
		enemyTemplates[28].name = "\u5de8\u5927\u9f99";
		enemyTemplates[28].description = "enm28.png";
		// 62000 HP, which the scan shows as ???.
		enemyTemplates[28].defense = 62000;
		enemyTemplates[28].attack = 200;
		enemyTemplates[28].equipSlots[0] = game.typeOffsets[3] + 4;
		enemyTemplates[28].equipSlots[1] = game.typeOffsets[0] + 8;
		enemyTemplates[28].equipSlots[2] = game.typeOffsets[1] + 14;
		
		enemyTemplates[28].count = 450;
		enemyTemplates[28].gold = 250;
		enemyTemplates[28].experience = 200;
		
		enemyTemplates[28].agility = 70;
		enemyTemplates[28].vitality = 2;
		enemyTemplates[28].rank = 2;
		// level becomes thunderResist, so 2 blocks thunderFlag damage.
		enemyTemplates[28].level = 2;
		
		// wisdom and stamina are 0, so defeating this enemy pays no gold or experience.
		enemyTemplates[28].wisdom = 0;
		enemyTemplates[28].stamina = 0;
		// rate 3 makes this enemy fill three slots: its own and two extra parts.
		enemyTemplates[28].rate = 3;
		enemyTemplates[29].name = "\u51b0\u9f99";
		enemyTemplates[29].description = "enm29.png";
		enemyTemplates[29].defense = 520;
		enemyTemplates[29].attack = 200;

		enemyTemplates[29].equipSlots[0] = game.typeOffsets[3] + 3;
		
		enemyTemplates[29].count = 210;
		enemyTemplates[29].gold = 150;
		enemyTemplates[29].experience = 10;
		
		enemyTemplates[29].agility = 25;
		enemyTemplates[29].luck = 2;
		
		enemyTemplates[29].vitality = 2;
		enemyTemplates[29].rank = 2;
		enemyTemplates[29].wisdom = 480;
		enemyTemplates[29].stamina = 400;
		enemyTemplates[29].rate = 2;
		enemyTemplates[30].name = "\u5bae\u5ef7\u9b54\u5bfc\u5e08";
		enemyTemplates[30].description = "enm30.png";
		enemyTemplates[30].defense = 6500;
		enemyTemplates[30].attack = 200;
		enemyTemplates[30].equipSlots[0] = game.typeOffsets[0] + 8;
		enemyTemplates[30].equipSlots[1] = game.typeOffsets[1] + 14;
		
		enemyTemplates[30].count = 220;
		enemyTemplates[30].gold = 150;
		enemyTemplates[30].experience = 100;
		
		enemyTemplates[30].agility = 25;
		
		enemyTemplates[30].vitality = 2;
		enemyTemplates[30].wisdom = 600;
		enemyTemplates[30].stamina = 1000;
		enemyTemplates[30].rate = 2;
		enemyTemplates[31].name = "\u4f2a\u738b";
		enemyTemplates[31].description = "enm31.png";
		enemyTemplates[31].defense = 10000;
		enemyTemplates[31].attack = 50;
		enemyTemplates[31].equipSlots[0] = game.typeOffsets[3] + 1;
		enemyTemplates[31].equipSlots[1] = game.typeOffsets[0] + 11;
		enemyTemplates[31].equipSlots[2] = game.typeOffsets[1] + 14;
		
		enemyTemplates[31].count = 250;
		enemyTemplates[31].gold = 150;
		enemyTemplates[31].experience = 50;
		
		enemyTemplates[31].agility = 25;
		enemyTemplates[31].vitality = 2;
		enemyTemplates[31].wisdom = 0;
		enemyTemplates[31].stamina = 0;
		enemyTemplates[31].rate = 3;
		enemyTemplates[32].name = "\u91d1\u5c5e\u5934";
		enemyTemplates[32].description = "enm32.png";
		enemyTemplates[32].defense = 10;
		enemyTemplates[32].attack = 9999;
		enemyTemplates[32].equipSlots[0] = game.typeOffsets[0] + 19;
		enemyTemplates[32].equipSlots[1] = game.typeOffsets[0] + 21;
		
		enemyTemplates[32].count = 50;
		// speed 1 sets fixedDamage, so plain hits on this enemy deal varyStat(1), 0 to 2, and
		// physical skills deal varyStat(0), -1 to 1, whatever its defense.
		enemyTemplates[32].gold = 9999999;
		enemyTemplates[32].experience = 10;
		
		enemyTemplates[32].agility=25;
		enemyTemplates[32].magic = 2;
		enemyTemplates[32].luck = 2;
		enemyTemplates[32].level = 2;
		enemyTemplates[32].vitality = 2;
		enemyTemplates[32].strength = 2;
		enemyTemplates[32].speed = 1;
	
		enemyTemplates[32].wisdom = 1;
		// One gold but 5000 experience, each times settings.level + 1.
		enemyTemplates[32].stamina = 5000;
		enemyTemplates[33].name = "\u5175";
		enemyTemplates[33].description = "enm33.png";
		enemyTemplates[33].defense = 35;
		enemyTemplates[33].count = 23;
		
		enemyTemplates[33].experience = 78;
		
		enemyTemplates[33].wisdom = 7;
		enemyTemplates[33].stamina = 15;
		enemyTemplates[34].name = "\u738b";
		enemyTemplates[34].description = "enm34.png";
		enemyTemplates[34].defense = 35;
		enemyTemplates[34].count = 23;
		enemyTemplates[34].experience = 78;
	
		enemyTemplates[34].wisdom = 7;
		enemyTemplates[34].stamina = 15;
		enemyTemplates[35].name = "\u53d8\u5f02\u53f2\u83b1\u59c6";
		enemyTemplates[35].description = "enm35.png";
		enemyTemplates[35].defense = 500;
		enemyTemplates[35].count = 70;
		enemyTemplates[35].experience = 0;
		
		enemyTemplates[35].wisdom = 0;
		enemyTemplates[35].stamina = 250;
		enemyTemplates[36].name = "\u88ab\u68c0\u4f53";
		enemyTemplates[36].description = "enm36.png";
		enemyTemplates[36].defense = 300;
		enemyTemplates[36].count = 125;
		enemyTemplates[36].gold = 30;
		enemyTemplates[36].experience = 177;

		enemyTemplates[36].wisdom = 210;
		enemyTemplates[36].stamina = 116;
		enemyTemplates[37].name = "\u88ab\u68c0\u4f53\uff45\uff53193";
		enemyTemplates[37].description = "enm37.png";
		enemyTemplates[37].defense = 950;
		// attack 99999 gives 99999 MP.
		enemyTemplates[37].attack = 99999;
		
		enemyTemplates[37].count = 180;
		enemyTemplates[37].gold = 40;
		enemyTemplates[37].experience = 78;
		
		enemyTemplates[37].equipSlots[0] = game.typeOffsets[1] + 1;
		
		enemyTemplates[37].vitality = 2;
		// No reward is paid for this enemy.
		enemyTemplates[37].wisdom = 0;
		enemyTemplates[37].stamina = 0;
		
		// Templates 38 to 41 share name and defense but differ in count, gold, stamina and
		// picture. They are spawned only by rows 103 and 120 to 122.
		enemyTemplates[38].name = "\u5b88\u62a4\u8005";
		enemyTemplates[38].description = "enm38.png";
		enemyTemplates[38].defense = 1050;
		
		enemyTemplates[38].count = 93;
		enemyTemplates[38].experience = 28;
		
		enemyTemplates[38].wisdom = 70;
		enemyTemplates[38].stamina = 150;

		enemyTemplates[39].name = "\u5b88\u62a4\u8005";
		enemyTemplates[39].description = "enm39.png";
		enemyTemplates[39].defense = 1050;
		
		enemyTemplates[39].count = 200;
		enemyTemplates[39].gold = 100;
		enemyTemplates[39].experience = 28;

		enemyTemplates[39].wisdom = 70;
		enemyTemplates[39].stamina = 150;
		
		enemyTemplates[40].name = "\u5b88\u62a4\u8005";
		enemyTemplates[40].description = "enm40.png";
		enemyTemplates[40].defense = 1050;
		
		enemyTemplates[40].count = 200;
		enemyTemplates[40].gold = 100;
		enemyTemplates[40].experience = 28;

		enemyTemplates[40].wisdom = 70;
		enemyTemplates[40].stamina = 50;
		
		enemyTemplates[41].name = "\u5b88\u62a4\u8005";
		enemyTemplates[41].description = "enm41.png";
		enemyTemplates[41].defense = 1050;
		
		enemyTemplates[41].count = 200;
		enemyTemplates[41].gold = 100;
		enemyTemplates[41].experience = 28;

		enemyTemplates[41].wisdom = 70;
		enemyTemplates[41].stamina = 50;
	}

	
	/**
	 * Returns base plus up to about a tenth of it either way, plus -1, 0 or 1. nextInt() % 1000
	 * lies in -999..999, so for base 100 a roll of 500 gives delta 5 and a result of 104 to 106.
	 * Bases of 10 or less get delta 0, so varyStat(1) is 0 to 2 and varyStat(0) is -1 to 1.
	 */
	int varyStat(int base) {
		int delta = (game.random.nextInt() % 1000) * base/10000;
		return base + delta+game.random.nextInt()%2;
	}
	/**
	 * Adds one level's worth of random growth to bonusStats[0..5], which runBattle applies as
	 * maxHp, maxMp, attack, defense, speed and magicPower in that order. Each stat gets min + rnd
	 * % (max + 1 - min) from its class row, so class 0 HP {7,15} adds 7 to 15, and rnd % 9 = 4
	 * adds 11. Calls add up, so several levels at once sum their rolls. classIndex must be 0, 1 or
	 * 2.
	 */
	void rollGrowth(int playerLevel, int classIndex, int[] bonusStats) {
		// Rows are classIndex 0 to 2; each pair is the {min, max} gain for one stat.
		int[][][] growthTable = new int[][][] {
			{{7,15},{2,5},{2,6},{1,4},{0,2},{0,0}},
			{{6,12},{4,8},{1,6},{1,3},{0,3},{0,2}},
			{{4,10},{5,10},{1,4},{0,2},{0,4},{0,3}} };

		for (int s = 0; s < 6; s++) {
			int rnd = Math.abs(game.random.nextInt()) % 1000 ;
			// Every span in the table is positive. A {0,0} pair gives span 1 and rnd % 1 = 0, so
			// it adds only its minimum, 0.
			if((growthTable[classIndex][s][1]+1-growthTable[classIndex][s][0])>0)
				bonusStats[s] += rnd % (growthTable[classIndex][s][1] + 1 - growthTable[classIndex][s][0]) ;
			else bonusStats[s]+=0;
						// The minimum is added after the random part in every case.
						bonusStats[s] += growthTable[classIndex][s][0];
			
		}
	}

	/**
	 * Plays a blocking animation over the current screen, presenting each frame with
	 * limitFrameRate(30) between frames before it returns. Kinds -6..-1 flash the whole screen in
	 * a tint. Kind 0 plays the four-cell strike sheet bon01.png moving diagonally, and kinds 1..12
	 * fade one picture in and out. Other kinds only redraw the snapshot. cellX and cellY are
	 * half-scale: the picture lands at twice their value.
	 */
	void playEffect(Canvas displayCanvas, int effectKind, int cellX, int cellY) {
		SpriteImage effectSprite = null;
		// Full-screen holder for the snapshot; it is recycled before the method returns.
		SpriteImage effectBuffer = game.imageLoader.createBitmapHolder(game.getWidth(), game.getHeight());
		Canvas effectCanvas = new Canvas(effectBuffer.bitmap);

		// Snapshot of game.screen taken before any overlay, so redrawing it at the start of each
		// frame erases the previous one.
		game.canvasView.drawSpriteAt(effectCanvas, game.screen, 0, 0);

		// 11 frames with alpha (5 - |5 - frame|) * 255 / 5: 0, 51, 102 and so on, 255 at frame 5,
		// then back to 0 at frame 10, so the tint fades in and out.
		if (-6 <= effectKind && effectKind <= -1) {
			int frame;
			for (frame = 0; frame <= 10; frame++) {
				game.canvasView.drawSpriteAt(displayCanvas, effectBuffer, 0, 0);
				if (effectKind == -1)
					game.canvasView.setColor(
						game.canvasView.argbSwapped(0, 0, 0, ((5 - Math.abs(5 - frame)) * 0xFF) / 5));
				if (effectKind == -2)
					game.canvasView.setColor(
						game.canvasView.argbSwapped(0xFF, 0, 0xC6, ((5 - Math.abs(5 - frame)) * 0xFF) / 5));
				if (effectKind == -3)
					game.canvasView.setColor(
						game.canvasView.argbSwapped(0xFF, 0xFF, 0, ((5 - Math.abs(5 - frame)) * 0xFF) / 5));
				if (effectKind == -4)
					game.canvasView.setColor(
						game.canvasView.argbSwapped(0, 0xFF, 0, ((5 - Math.abs(5 - frame)) * 0xFF) / 5));
				if (effectKind == -5)
					game.canvasView.setColor(
						game.canvasView.argbSwapped(0xFF, 0xFF, 0xFF, ((5 - Math.abs(5 - frame)) * 0xFF) / 5));
				if (effectKind == -6)
					game.canvasView.setColor(
						game.canvasView.argbSwapped(0xFF, 0xFF, 0xC6, ((5 - Math.abs(5 - frame)) * 0xFF) / 5));

				// Covers a fixed 480 by 480 area with the color set just above.
				game.canvasView.fillRect(displayCanvas, 0, 0, 480, 480);

				game.present();
				game.imageLoader.limitFrameRate(30);
			}
		}
		else if (effectKind == 0) {
			// Kind 0 is the plain-attack effect in runBattle and uses bon01.png, while kind 1 uses
			// bon00.png.
			effectSprite = game.imageLoader.loadDrawable("bon01.png");
			if (effectSprite != null) {
				int frame;
				frame = 0;
				for (frame = 0; frame < 5; frame++) {
					game.canvasView.drawSpriteAt(displayCanvas, effectBuffer, 0, 0);
					// Frames 0 to 3 draw sheet cell frame * 120, 118 wide, offset from -20 to +10
					// half-units around the cell point minus 30. With cellX 120, frame 0 draws at
					// (120 - 30 - 20) * 2 = 140. Frame 4 shows only the snapshot, clearing the
					// last cell.
					if (frame < 4)
						game.canvasView.drawSpriteRegion(displayCanvas, effectSprite,
							((cellX - (100*6)/20) + (frame - 2) * 10) * 2,
							((cellY - (100*6)/20) + (frame - 2) * 10) * 2,
							118, 118,  (frame % 4) * 60 * 2, 0, 118, 118);
					game.present();
					game.imageLoader.limitFrameRate(30);
				}
			}
			game.imageLoader.recycleBitmap(effectSprite);
		}
		else if (effectKind <= 100) {
			// Kinds 1 to 12 each pick one picture. Kinds 13 to 100 leave effectSprite null and
			// skip the frames.
			if (effectKind == 1)
				effectSprite = game.imageLoader.loadDrawable("bon00.png");
			if (effectKind == 2)
				effectSprite = game.imageLoader.loadDrawable("bon02.png");
			if (effectKind == 3)
				effectSprite = game.imageLoader.loadDrawable("bon03.png");
			if (effectKind == 4)
				effectSprite = game.imageLoader.loadDrawable("bon04.png");
			if (effectKind == 5)
				effectSprite = game.imageLoader.loadDrawable("bon05.png");
			if (effectKind == 6)
				effectSprite = game.imageLoader.loadDrawable("bon06.png");
			if (effectKind == 7)
				effectSprite = game.imageLoader.loadDrawable("bon07.png");
			if (effectKind == 8)
				effectSprite = game.imageLoader.loadDrawable("bon08.png");
			if (effectKind == 9)
				effectSprite = game.imageLoader.loadDrawable("bon09.png");
			if (effectKind == 10)
				effectSprite = game.imageLoader.loadDrawable("bon10.png");
			if (effectKind == 11)
				effectSprite = game.imageLoader.loadDrawable("bon11.png");
			if (effectKind == 12)
				effectSprite = game.imageLoader.loadDrawable("bon12.png");
			if (effectSprite != null) {
				int frame;
		
				// Ten frames with alpha 0, 51, 102, 153, 204, 255 at frame 5, then 204 down to 51
				// at frame 9. The clamps below never change these values.
				for (frame = 0; frame < 10; frame++) {
					game.canvasView.drawSpriteAt(displayCanvas, effectBuffer, 0, 0);
					int blendAlpha = ((5 - Math.abs(frame - 5)) * 0xFF) / 5;
					if (blendAlpha > 0xFF)
						blendAlpha = 0xFF;
					if (blendAlpha < 0)
						blendAlpha = 0;
		
					// Drawn 30 half-units up and left of the cell point at double scale, which
					// centres the 118-pixel picture on it.
					game.canvasView.drawSpriteRegionAlpha(displayCanvas, effectSprite,
						(cellX - (100*6)/20) * 2, (cellY - (100*6)/20) * 2,
						118, 118,
						0, 0, 118, 118, blendAlpha);
					game.present();
					game.imageLoader.limitFrameRate(30);
				}
			}
		
			game.imageLoader.recycleBitmap(effectSprite);
		}

		// Leaves the bare snapshot on displayCanvas, so the screen ends as it was before the
		// effect.
		game.canvasView.drawSpriteAt(displayCanvas, effectBuffer, 0, 0);
		game.imageLoader.recycleBitmap(effectBuffer);
	}

	// Expands area commands into one action per living target and sorts all actions by initiative.
	void buildTurnOrder(GameState[] units, GameState[] actions, int[] turnOrder, int partyCnt,
			GameState[] partyStates, int eez, GameState[] enemyStates) {
		// entries pairs an action index with its initiative for the sort. 50 is also the size of
		// units, actions and turnOrder.
		TurnEntry[] entries = new TurnEntry[50];
		TurnEntry swap = new TurnEntry();
		// units gets one copy per slot: the party at 0..partyCnt-1 and enemies at partyCnt + e.
		// runBattle resolves actions against these copies and writes them back to the paired
		// states afterwards.
		for (int i = 0; i < 50; i++) {
			units[i] = null;
		}
		for (int i = 0; i < partyCnt; i++) {
			units[i] = new GameState();
			units[i].copyFrom(partyStates[i]);
		}
		for (int i = 0; i < eez; i++) {
			units[partyCnt + i] = new GameState();
			units[partyCnt + i].copyFrom(enemyStates[i]);
		}
		// Cleared so that the first null after the last action marks the end, both for runBattle's
		// count and for the taunt loop.
		for (int i = 0; i < 50; i++) {
			actions[i] = null;
		}
		int count = 0;
		for (int p = 0; p < partyCnt; p++) {
			// A target of 100 or more stands for the enemy side as a whole, and -100 or less for
			// the party, whichever side the actor is on. One action is made per living unit there,
			// each with its own target slot. A party spell with target 1000 against three enemies,
			// one of them down, gives two actions targeting partyCnt + 0 and partyCnt + 2.
			if (partyStates[p].target >= 100) {
				for (int t = 0; t < eez; t++) {
					if (enemyStates[t].hp > 0) {
						actions[count] = new GameState();
						actions[count].copyFrom(partyStates[p]);
						actions[count].target = t + partyCnt;
						count++;
					}
				}
			} else if (partyStates[p].target <= -100) {
				for (int t = 0; t < partyCnt; t++) {
					if (partyStates[t].hp > 0) {
						actions[count] = new GameState();
						actions[count].copyFrom(partyStates[p]);
						actions[count].target = t;
						count++;
					}
				}
			} else {
				// Single targets and the escape marker -1 pass through unchanged as one action.
				actions[count] = new GameState();
				actions[count].copyFrom(partyStates[p]);
				count++;
			}
		}
		// Enemies follow the same rules, so their actions come after every party action in the
		// list before sorting.
		for (int e = 0; e < eez; e++) {
			if (enemyStates[e].target >= 100) {
				for (int t = 0; t < eez; t++) {
					if (enemyStates[t].hp > 0) {
						actions[count] = new GameState();
						actions[count].copyFrom(enemyStates[e]);
						actions[count].target = t + partyCnt;
						count++;
					}
				}
			} else if (enemyStates[e].target <= -100) {
				for (int t = 0; t < partyCnt; t++) {
					if (partyStates[t].hp > 0) {
						actions[count] = new GameState();
						actions[count].copyFrom(enemyStates[e]);
						actions[count].target = t;
						count++;
					}
				}
			} else {
				actions[count] = new GameState();
				actions[count].copyFrom(enemyStates[e]);
				count++;
			}
		}
		// The sort key is the actor's initiative as copied: speed plus any lockValue added during
		// command selection.
		for (int i = 0; i < count; i++) {
			entries[i] = new TurnEntry();
			entries[i].index = i;
			entries[i].speed = actions[i].initiative;
		}
		// Bubble sort, highest initiative first. It swaps only on a strictly higher value, so ties
		// keep list order: party before enemies, and an area action's copies stay together.
		for (int i = 0; i < count; i++) {
			for (int j = count - 1; j > i; j--) {
				if (entries[j].speed > entries[j - 1].speed) {
					swap.index = entries[j - 1].index;
					entries[j - 1].index = entries[j].index;
					entries[j].index = swap.index;
					swap.speed = entries[j - 1].speed;
					entries[j - 1].speed = entries[j].speed;
					entries[j].speed = swap.speed;
				}
			}
		}
		for (int i = 0; i < count; i++) {
			turnOrder[i] = entries[i].index;
		}
		// -1 ends the order, and runBattle closes the round when it reads it.
		turnOrder[count] = -1;
	}

	/**
	 * Runs one whole battle and returns game.state when it ends: 0 after the party is wiped, 1
	 * after a win or escape, or whatever other value stopped the loop. battleFlag picks the
	 * encounterTable row; 100 or more also forbids escape, and negative values are read as row 0.
	 * Each pass of the loop reads input, advances the phase machine, redraws the whole screen and
	 * presents it.
	 */
	int runBattle(int battleFlag) {
		// cursor[0] is the command menu row, cursor[1] the target row and cursor[2] the skill or
		// item index.
		int[] cursor = new int[5];
		// Holds game.actionTemplates indices. It lists the current member's usable skills during
		// selection and is reused by the enemy AI for each enemy's candidates.
		int[] skillList = new int[150];
		// items holds game.itemTemplates indices for the item menu, with -1 for empty places.
		// itemUsed counts how many of each item earlier members already chose this round.
		int[] items = new int[150];
		int[] itemUsed = new int[150];
		// lastTurnIndex is the turnIndex of the action whose message is showing; phase 51 uses it
		// to find that action's turnOrder entry.
		int lastTurnIndex = 0;
		// effectPending asks the drawing code to run playEffect once with effectKind at
		// effectTarget, a unit slot.
		int effectPending = 0;
		int effectTarget = -1;
		int effectKind = -1;
		// levelUpInfo layout: 0..5 hold growth from rollGrowth, 8 the learned skill and 9 the
		// replaced skill from checkSkillLearn. 10 holds the levels gained, 11 the level before the
		// gains, and 12 how many of those levels have been checked for skills.
		int[] levelUpInfo = new int[15];
		Canvas mCanvas = new Canvas(game.screen.bitmap);
		SpriteImage[] backgrounds = new SpriteImage[20];
		// partyCommand remembers the top-menu choice so the next round opens with the cursor on
		// it. Once auto is chosen, this keeps auto battle going round after round.
		int partyCommand = 0;
		int autoBattle = 0;
		game.screen.bitmap.eraseColor(0);
		int goldTot = 0;
		int exprTot = 0;
		// isAttacked is kept per enemy slot. It makes the picture blink after a hit and hides it
		// at 50; the picture shows only while the value is below 10 and value / 2 is even.
		int[] isAttacked = new int[20];
		SpriteImage[] enPics = new SpriteImage[20];

		// Battle-time copies of the party and enemies, 10 each. Changes last for the battle only,
		// except HP, MP and poison, which are written back at the end.
		GameState[] pairedPlayerState = new GameState[10];
		GameState[] pairedEnemyState = new GameState[10];
		GameState[] units = new GameState[50];
		GameState[] actions = new GameState[50];
		int[] turnOrder = new int[50];
		for (int p = 0; p < 10; p++) {
			pairedPlayerState[p] = new GameState();
			pairedEnemyState[p] = new GameState();
		}

		int partyCnt = game.world.partySize;
		int pp;
		for (pp = 0; pp < game.world.partySize; pp++) {
			pairedPlayerState[pp].copyFrom(game.world.party[pp]);
			// displayIndex is negative for party members (-1, -2, and so on) and the slot number
			// for enemies.
			pairedPlayerState[pp].displayIndex = -pp - 1;
		}
		for (pp = 0; pp < game.world.partySize; pp++) {
			// Each of the five equipment entries with a code from 0 to 128 adds its item's stats
			// to the battle copy only; the world party keeps its base values.
			for (int eq = 0; eq < 5; eq++) {
				char eqType = game.world.party[pp].equipment[eq];
				if ((0 <= eqType) && (eqType<= 128)) {
					pairedPlayerState[pp].attack += game.itemTemplates[eqType].attackPower;
					pairedPlayerState[pp].defense += game.itemTemplates[eqType].defensePower;
					pairedPlayerState[pp].speed += game.itemTemplates[eqType].statBonus;
					pairedPlayerState[pp].fireResist += game.itemTemplates[eqType].fireFlag;
					pairedPlayerState[pp].waterResist += game.itemTemplates[eqType].iceFlag;
					pairedPlayerState[pp].thunderResist += game.itemTemplates[eqType].thunderFlag;
					// The item fields that hold cure, wake and revive levels also give a guard
					// when above 1, and each such item adds one. A guard above 0 stops poison,
					// sleep or death from landing.
					if (game.itemTemplates[eqType].cureFlag > 1)
						pairedPlayerState[pp].poisonGuard++;
					if (game.itemTemplates[eqType].tier > 1)
						pairedPlayerState[pp].sleepGuard++;
					if (game.itemTemplates[eqType].reviveFlag > 1)
						pairedPlayerState[pp].deathGuard++;
				}
			}
			// defenseBonus from earlier battles is not carried in.
			pairedPlayerState[pp].defenseBonus = 0;
		}

		boolean canEscape = true;
		// For rows 100 and above, running away by menu or by skill always fails.
		if (battleFlag >= 100)
			canEscape = false;

		if (battleFlag < 0)
			battleFlag = 0;
		
		int[] enemyCount = new int[10];
		// rowIndex[slot] is the slot's place in the encounter row; a multi-part enemy's parts take
		// slots of their own, so later slots run ahead of the row.
		int[] rowIndex = new int[10];
		int duplicateCount = 0;

		int countLimit;
		// countLimit ends at the row's entry count, the index of its -1, looking at no more than
		// six entries.
		for (countLimit = 0; (countLimit <= 5) && (encounterTable[battleFlag][countLimit] >= 0); countLimit++)
			;

		// Gives each position its occurrence number among equal templates up to it. Counting from
		// the end back, position i is bumped once for every position at or before it that holds
		// its template, so row {3,3,2} gives 1, 2, 1.
		for (; countLimit >= 0; countLimit--) {
			for (int i = countLimit; (i <= 5) && (encounterTable[battleFlag][i] >= 0); i++) {
				if (encounterTable[battleFlag][i] == encounterTable[battleFlag][countLimit]) {
					enemyCount[i]++;
				}
			}
		}

		// If any template repeats, every enemy in the battle gets its number appended, even those
		// that appear once: {3,3,2} gives suffixes 1, 2 and 1.
		for (int i = 0; i <= 5; i++) {
			if (enemyCount[i] > 1) {
				duplicateCount = 1;
			}
		}

		// eez counts enemy slots, not row entries; a template with rate 2 or 3 takes that many
		// slots.
		int eez = 0;

		for (int i = 0; (i <= 5) && (encounterTable[battleFlag][i] >= 0); i++) {
			UnitData template = enemyTemplates[encounterTable[battleFlag][i]];
			String enemyName = template.name;
			if ((enemyCount[i] > 0) && (duplicateCount > 0)) {
				enemyName = enemyName + enemyCount[i];
			}
			// Rewards are summed once per row entry, not per extra part.
			goldTot += template.wisdom;
			exprTot += template.stamina;
			// Only the first slot of each enemy gets a picture. The parts' enPics stay null, so
			// they take no width on screen and no effect is drawn on them.
			enPics[eez] = game.imageLoader.loadDrawable(template.description);
			
			pairedEnemyState[eez].attack = template.count;
			pairedEnemyState[eez].defense = template.gold;
			pairedEnemyState[eez].defenseBonus = 0;
			pairedEnemyState[eez].speed = template.experience;
			pairedEnemyState[eez].resistance = template.agility;
			pairedEnemyState[eez].fireResist = template.magic;
			pairedEnemyState[eez].waterResist = template.luck;
			pairedEnemyState[eez].thunderResist = template.level;
			pairedEnemyState[eez].poisonGuard = template.strength;
			pairedEnemyState[eez].sleepGuard = template.rank;
			pairedEnemyState[eez].deathGuard = template.vitality;
			pairedEnemyState[eez].fixedDamage = template.speed;
			pairedEnemyState[eez].magicPower = template.hp;
			// Stops at the first negative equipSlots entry.
			for (int k = 0; k < 10 && template.equipSlots[k] >= 0; k++) {
				pairedEnemyState[eez].setFlag(template.equipSlots[k]);
			}
			pairedEnemyState[eez].maxHp = pairedEnemyState[eez].hp = template.defense;
			pairedEnemyState[eez].maxMp = pairedEnemyState[eez].mp = template.attack;
			pairedEnemyState[eez].name = enemyName;
			pairedEnemyState[eez].displayIndex = eez;
			// unitIndex is the slot in the units array built by buildTurnOrder, where enemies come
			// after the partyCnt party slots.
			pairedEnemyState[eez].unitIndex = partyCnt + eez;
			rowIndex[eez] = i;

			// Extra parts of a multi-part enemy share the first part's stats but have no HP of their own.
			int part = eez + 1;
			for (int j = 1; j < template.rate; j++) {
				pairedEnemyState[part].parentIndex = eez;
				pairedEnemyState[part].attack = template.count;
				pairedEnemyState[part].defense = template.gold;
				pairedEnemyState[part].defenseBonus = 0;
				pairedEnemyState[part].speed = template.experience;
				pairedEnemyState[part].resistance = template.agility;
				pairedEnemyState[part].fireResist = template.magic;
				pairedEnemyState[part].waterResist = template.luck;
				pairedEnemyState[part].thunderResist = template.level;
				pairedEnemyState[part].poisonGuard = template.strength;
				pairedEnemyState[part].sleepGuard = template.rank;
				pairedEnemyState[part].deathGuard = template.vitality;
				pairedEnemyState[part].fixedDamage = template.speed;
				pairedEnemyState[part].magicPower = template.hp;
				
				int k =0;
				while ( (k < 10 )&&(template.equipSlots[k] >= 0)) {
					pairedEnemyState[part].setFlag(template.equipSlots[k]);
					k++;
				}
			
				// -10000 HP keeps a part out of every "hp > 0" test. It is never listed in menus,
				// never counted as alive, and the battle is won once the real enemies are down.
				// The AI still lets it act through its maxHp test, and phase 50 never skips it as
				// fallen.
				pairedEnemyState[part].hp =-10000;
				pairedEnemyState[part].maxHp = -10000;
				pairedEnemyState[part].maxMp = pairedEnemyState[part].mp = template.attack;
			
				pairedEnemyState[part].name = enemyName;
				pairedEnemyState[part].displayIndex = part;
				pairedEnemyState[part].unitIndex = partyCnt + part;
				rowIndex[part] = i;
				part++;
			}
			// The next enemy starts after this one's parts.
			eez = part;
		}
		for (int i = 0; i < eez; i++) {
			isAttacked[i] = 0;
		}

		game.imageLoader.stopAndReleaseSound(game.scriptEngine.sounds[0]);
		game.scriptEngine.sounds[0]=null;
		// Row 106 gets bgm2.mid, rows 100 to 105 get bgm6.mid, and all others get bgm3.mid.
		if (battleFlag == 106) {
			game.scriptEngine.sounds[0] = game.imageLoader.createSoundHandle("bgm2.mid", 0);
		} else if (100 <= battleFlag && battleFlag <= 105) {
			game.scriptEngine.sounds[0] = game.imageLoader.createSoundHandle("bgm6.mid", 0);
		} else {
			game.scriptEngine.sounds[0] = game.imageLoader.createSoundHandle("bgm3.mid", 0);
		}
		game.imageLoader.releaseSound(game.scriptEngine.sounds[0]);
		if (game.scriptEngine.sounds[0] != null)
			game.scriptEngine.sounds[0].setVolume(game.bgmOn * 20);
		if (game.scriptEngine.sounds[0] != null)
			game.scriptEngine.sounds[0].start();

		// Black backdrop with game.battleBackground drawn over it, placed under every frame. Only
		// backgrounds[0] is used.
		backgrounds[0] = game.imageLoader.createBitmapHolder(game.screenWidth, game.screenHeight);
		if (backgrounds[0] != null) {
			game.canvasView.setColor(game.canvasView.rgb(0, 0, 0));
			game.canvasView.fillRect(new Canvas(backgrounds[0].bitmap), 0, 0, game.screenWidth, game.screenHeight);
			game.canvasView.drawSpriteAt(new Canvas(backgrounds[0].bitmap), game.battleBackground, 0, 0);
		}
		// Script flag 2 counts rounds: it starts at 0 here and rises by one each time the enemy
		// step runs.
		game.scriptEngine.flags[2] = 0;

		int shakeTarget = 0;
		int turnIndex = 0;
		int firstFrameDone = 0;
		int keyRepeat = 0;
		int shakeTimer = 0;
		int skillCount = 0;
		String message = "";
		int textTimer = 0;
		String subMessage = "";
		int actionCount = 0;
		int itemCount = 0;
		// phase drives the loop. -1 is the top menu and 0 to 9 a member's command selection. 50 to
		// 52 resolve and show actions. 99 to 110 and 204 to 210 cover defeat, victory and
		// level-ups, 777 the reward message and 999 the exit message.
		int phase = -1;
		System.gc();

		while (true) {
			game.pollInput();
			// The battle lasts only while game.state is 2; a change made elsewhere ends it at the
			// top of the next frame.
			if (game.state != 2) {
				break;
			}
			int repeat;
			// keyRepeat counts the frames the same non-zero axis is held, capped at 20. Menus move
			// once on a new press, then every frame once the count passes 10, which is from the
			// twelfth frame held.
			if (game.axisX == game.prevAxisX && game.axisX != 0) {
				repeat = keyRepeat + 1;
			} else if (game.axisY == game.prevAxisY && game.axisY != 0) {
				repeat = keyRepeat + 1;
			} else {
				repeat = 0;
			}
			if (repeat > 20) {
				repeat = 20;
			}
			keyRepeat = repeat;

			// break phaseLogic ends this frame's logic and goes on to drawing. continue skips
			// drawing and runs the next frame's logic at once.
			phaseLogic: {
				// A turnIndex below partyCnt means member turnIndex is choosing a command.
				if (turnIndex < partyCnt) {
					if (phase == -1) {
						game.setInputMode(1);
						if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[0]++;
						}
						if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[0]--;
						}
						// The three top-menu rows wrap around. Row 0 opens command selection, row
						// 1 tries to escape and row 2 starts auto battle.
						if (cursor[0] < 0) {
							cursor[0] = 2;
						}
						if (cursor[0] > 2) {
							cursor[0] = 0;
						}
						// With auto battle on, the remembered row is acted on every round without
						// a button press.
						if (game.buttonKind == 0 && game.buttonIndex == 1 || autoBattle == 1) {
							partyCommand = cursor[0];
							if (cursor[0] == 0) {
								phase = 0;
								break phaseLogic;
							}
							if (cursor[0] == 1) {
								// Escape: the first living member tries to run for the whole party.
								int p;
								// Every member gets target -999999999. buildTurnOrder still
								// expands these into actions, but phase 50 skips any actor whose
								// own target is below -1000, so only the runner acts.
								for (p = 0; p < partyCnt; p++) {
									pairedPlayerState[p].command = 0;
									pairedPlayerState[p].target = -999999999;
									pairedPlayerState[p].unitIndex = p;
								}
								// The first living member becomes the runner. Command -1 with
								// target -1 is the escape marker phase 50 looks for, and
								// initiative 99999999 puts it first.
								for (int q = 0; q < partyCnt; q++) {
									if (pairedPlayerState[q].hp > 0) {
										pairedPlayerState[q].target = -1;
										pairedPlayerState[q].command = -1;
										pairedPlayerState[q].initiative = 99999999;
										break;
									}
								}
								// p equals partyCnt here, so the enemy step runs next.
								turnIndex = p;
								break phaseLogic;
							}
							// Auto battle resets the per-round counters for all ten slots on both
							// sides here, because phase 0, which normally does it, is skipped.
							for (int k = 0; k < 10; k++) {
								// A poison value of 2 means damage was already shown this round.
								// It goes back to 1, so poison deals damage once each round.
								if (pairedPlayerState[k].poisoned >= 1) {
									pairedPlayerState[k].poisoned = 1;
								}
								if (pairedEnemyState[k].poisoned >= 1) {
									pairedEnemyState[k].poisoned = 1;
								}
								pairedPlayerState[k].useCount = 0;
								pairedEnemyState[k].useCount = 0;
								pairedPlayerState[k].guardBonus = 0;
								pairedEnemyState[k].guardBonus = 0;
								pairedPlayerState[k].initiative = pairedPlayerState[k].speed;
								pairedEnemyState[k].initiative = pairedEnemyState[k].speed;
							}
							// Every living member attacks slot partyCnt, the first enemy slot;
							// phase 50 moves the attack on to the next living enemy if that one is
							// down.
							for (int k = 0; k < partyCnt; k++) {
								if (pairedPlayerState[k].hp > 0) {
									pairedPlayerState[k].target = partyCnt;
									pairedPlayerState[k].command = 0;
									pairedPlayerState[k].unitIndex = k;
								}
							}
							turnIndex = partyCnt;
							autoBattle = 1;
							break phaseLogic;
						}
					} else if (phase == 0) {
						// Runs once per member to prepare the menus, then moves to phase 1 or
						// skips the member.
						game.setInputMode(3);
						for (int k = 0; k < 10; k++) {
							if (pairedPlayerState[k].poisoned >= 1) {
								pairedPlayerState[k].poisoned = 1;
							}
							if (pairedEnemyState[k].poisoned >= 1) {
								pairedEnemyState[k].poisoned = 1;
							}
							pairedPlayerState[k].useCount = 0;
							pairedEnemyState[k].useCount = 0;
							// Only this member's guard ends here, so a guard chosen earlier in the
							// round stays.
							pairedPlayerState[turnIndex].guardBonus = 0;
							pairedEnemyState[k].guardBonus = 0;
							pairedEnemyState[k].initiative = pairedEnemyState[k].speed;
						}
						// Initiative restarts from speed each time the member chooses, dropping
						// any lockValue added before a step back.
						pairedPlayerState[turnIndex].initiative = pairedPlayerState[turnIndex].speed;
						cursor[0] = 0;
						int skills = 0;
						// Lists skills whose flag bit is set for this member and whose usage is
						// below 2. flagBits holds one bit per action id, eight per byte.
						for (int s = 0; s < 150; s++) {
							if ((pairedPlayerState[turnIndex].flagBits[s / 8] & 1 << s % 8) != 0
									&& game.actionTemplates[s].usage < 2) {
								skillList[skills] = s;
								skills++;
							}
						}
						for (int s = 0; s < 150; s++) {
							items[s] = -1;
							itemUsed[s] = 0;
						}
						// itemOrder holds each listed item's itemCode, the sort key for the menu.
						int[] itemOrder = new int[250];
						int itemsFound = 0;
						// Offers items the party holds 1 to 99 of, with category 2 and effectKind
						// 5 or more.
						for (int it = 0; it < 150; it++) {
							if (game.world.itemCounts[it] > 0 && game.world.itemCounts[it] < 100
									&& game.itemTemplates[it].category == 2 && game.itemTemplates[it].effectKind >= 5) {
								// Items already picked by earlier members this turn are not offered again.
								for (int q = 0; q < turnIndex; q++) {
									if (pairedPlayerState[q].command == 2 && pairedPlayerState[q].actionId == it) {
										itemUsed[it]++;
									}
								}
								// With 2 in stock and one picked by an earlier member the item
								// stays listed; a second pick hides it.
								if (itemUsed[it] < game.world.itemCounts[it]) {
									items[itemsFound] = it;
									itemOrder[itemsFound] = game.itemTemplates[it].itemCode;
									itemsFound++;
								}
							}
						}
						// Bubble sort by itemCode, lowest first, swapping items and itemOrder
						// together.
						for (int a = 0; a < itemsFound; a++) {
							for (int b = itemsFound - 1; b > a; b--) {
								if (itemOrder[b] < itemOrder[b - 1]) {
									int tmpItem = items[b - 1];
									items[b - 1] = items[b];
									items[b] = tmpItem;
									int tmpOrder = itemOrder[b - 1];
									itemOrder[b - 1] = itemOrder[b];
									itemOrder[b] = tmpOrder;
								}
							}
						}
						itemCount = itemsFound;
						skillCount = skills;
						// Members who are down or asleep skip selection. They get command -1
						// targeting themselves, and turnIndex moves on without a frame being
						// drawn.
						if (pairedPlayerState[turnIndex].hp > 0 && pairedPlayerState[turnIndex].sleeping == 0) {
							shakeTarget = 0;
							phase = 1;
							break phaseLogic;
						}
						pairedPlayerState[turnIndex].command = -1;
						pairedPlayerState[turnIndex].target = turnIndex;
						pairedPlayerState[turnIndex].unitIndex = turnIndex;
						turnIndex++;
						phase = 0;
						shakeTarget = 0;
						continue;
					} else if (phase == 1) {
						// Confirm turns cursor rows 0..3 into phases 2..5: target an enemy, skill
						// list, item list or defend. command records the row.
						if (game.buttonKind == 0 && game.buttonIndex == 1) {
							int next = cursor[0] + 2;
							pairedPlayerState[turnIndex].command = cursor[0];
							phase = next;
							continue;
						}
						// Cancel on the first member returns to the top menu. Later members step
						// back to the previous member who can act, or to the top menu if there is
						// none.
						if (game.buttonKind == 0 && game.buttonIndex == 2 && turnIndex == 0) {
							phase = -1;
						} else if (game.buttonKind == 0 && game.buttonIndex == 2 && turnIndex > 0) {
							if (--turnIndex < 0) {
								turnIndex = 0;
							}
							for (; turnIndex >= 0 && (pairedPlayerState[turnIndex].hp <= 0
									|| pairedPlayerState[turnIndex].sleeping != 0); turnIndex--) {
							}
							if (turnIndex >= 0) {
								phase = 0;
								continue;
							}
							turnIndex = 0;
							phase = -1;
							continue;
						}
						if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[0]++;
							// Rows for skills or items are jumped over when those lists are empty;
							// with no skills, moving down from row 0 lands on row 2.
							if (cursor[0] == 1 && skillCount == 0) {
								cursor[0]++;
							}
							if (cursor[0] == 2 && itemCount == 0) {
								cursor[0]++;
							}
							if (cursor[0] > 3) {
								cursor[0] = 0;
							}
						}
						if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[0]--;
							if (cursor[0] == 2 && itemCount == 0) {
								cursor[0]--;
							}
							if (cursor[0] == 1 && skillCount == 0) {
								cursor[0]--;
							}
							if (cursor[0] < 0) {
								cursor[0] = 3;
							}
						}
					} else if (phase == 2 || phase == 6 || phase == 8) {
						// cursor[1] counts living enemies only, and confirm maps it back to a
						// slot. With enemy HP {0, 30, 20}, cursor[1] = 1 picks slot 2.
						if (game.buttonKind == 0 && game.buttonIndex == 1) {
							int alive = -1;
							int t;
							for (t = 0; t < eez; t++) {
								if (pairedEnemyState[t].hp > 0) {
									alive++;
								}
								if (alive == cursor[1]) {
									break;
								}
							}
							pairedPlayerState[turnIndex].target = t + partyCnt;
							pairedPlayerState[turnIndex].unitIndex = turnIndex;
							// A skill whose name begins with this prefix adds its lockValue to
							// initiative, so it acts earlier this round.
							if (pairedPlayerState[turnIndex].command == 1 && game.scriptEngine.startsWith(
									game.actionTemplates[pairedPlayerState[turnIndex].actionId].name,
									"\u5148\u53d1\u5236\u4eba") == 1) {
								pairedPlayerState[turnIndex].initiative +=
										game.actionTemplates[pairedPlayerState[turnIndex].actionId].lockValue;
							}
							turnIndex++;
							phase = 0;
							continue;
						}
						// Cancel returns to the screen this target list came from: phase 2 to
						// phase 0, which rebuilds the command menu, phase 6 to the skill list and
						// phase 8 to the item list.
						if (game.buttonKind == 0 && game.buttonIndex == 2) {
							if (phase == 2) {
								phase = 0;
							} else if (phase == 6) {
								phase = 3;
							} else if (phase == 8) {
								phase = 4;
							}
						}
						if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[1]++;
						}
						if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[1]--;
						}
						int alive = 0;
						for (int t = 0; t < eez; t++) {
							if (pairedEnemyState[t].hp > 0) {
								alive++;
							}
						}
						// The cursor wraps within the living enemies.
						if (cursor[1] > alive - 1) {
							cursor[1] = 0;
						}
						if (cursor[1] < 0) {
							cursor[1] = alive - 1;
						}
					} else if (phase == 3) {
						// Confirm works only on a skill the member has enough MP for.
						if (pairedPlayerState[turnIndex].mp - game.actionTemplates[skillList[cursor[2]]].mpCost >= 0
								&& game.buttonKind == 0 && game.buttonIndex == 1) {
							pairedPlayerState[turnIndex].actionId = skillList[cursor[2]];
							// target partyCnt is a placeholder until the skill's category sets it.
							pairedPlayerState[turnIndex].target = partyCnt;
							pairedPlayerState[turnIndex].unitIndex = turnIndex;
							// category 0 asks for an enemy (phase 6) and 2 for a party member
							// (phase 7). 4 targets the user and adds lockValue to initiative. 1
							// hits every enemy through target 1000, and any other category hits
							// every party member through -1000.
							int targetType = game.actionTemplates[pairedPlayerState[turnIndex].actionId].category;
							if (targetType == 0) {
								phase = 6;
								continue;
							}
							if (targetType == 2) {
								phase = 7;
								continue;
							}
							if (targetType == 4) {
								pairedPlayerState[turnIndex].target = turnIndex;
								pairedPlayerState[turnIndex].initiative +=
										game.actionTemplates[pairedPlayerState[turnIndex].actionId].lockValue;
							} else if (targetType == 1) {
								pairedPlayerState[turnIndex].target = 1000;
							} else {
								pairedPlayerState[turnIndex].target = -1000;
							}
							turnIndex++;
							phase = 0;
							continue;
						}
						if (game.buttonKind == 0 && game.buttonIndex == 2) {
							phase = 0;
						}
						// The list has two columns: up and down move by two entries and left and
						// right by one, clamped to the list ends.
						if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[2] += 2;
						}
						if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[2] -= 2;
						}
						if (game.axisX > 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
							cursor[2]++;
						}
						if (game.axisX < 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
							cursor[2]--;
						}
						if (cursor[2] > skillCount - 1) {
							cursor[2] = skillCount - 1;
						}
						if (cursor[2] < 0) {
							cursor[2] = 0;
						}
					} else if (phase == 4) {
						if (game.buttonKind == 0 && game.buttonIndex == 1) {
							pairedPlayerState[turnIndex].actionId = items[cursor[2]];
							pairedPlayerState[turnIndex].target = partyCnt;
							pairedPlayerState[turnIndex].unitIndex = turnIndex;
							// effectKind 6 asks for an enemy (phase 8) and 5 for a party member
							// (phase 9). 8 hits every enemy, and anything else hits every party
							// member.
							int useType = game.itemTemplates[pairedPlayerState[turnIndex].actionId].effectKind;
							if (useType == 6) {
								phase = 8;
								continue;
							}
							if (useType == 5) {
								phase = 9;
								continue;
							}
							if (useType == 8) {
								pairedPlayerState[turnIndex].target = 1000;
							} else {
								pairedPlayerState[turnIndex].target = -1000;
							}
							turnIndex++;
							phase = 0;
							continue;
						}
						if (game.buttonKind == 0 && game.buttonIndex == 2) {
							phase = 0;
						}
						if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[2] += 2;
						}
						if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[2] -= 2;
						}
						if (game.axisX > 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
							cursor[2]++;
						}
						if (game.axisX < 0 && (game.axisX != game.prevAxisX || repeat > 10)) {
							cursor[2]--;
						}
						if (cursor[2] > itemCount - 1) {
							cursor[2] = itemCount - 1;
						}
						if (cursor[2] < 0) {
							cursor[2] = 0;
						}
					} else if (phase == 5) {
						// Defend stores guardBonus at half of defense, which damage taken adds to
						// defense. Defense 80 makes the defense term (80 + 40) / 4 = 30 instead of
						// 20. Command 3 only shows a message when its turn comes.
						pairedPlayerState[turnIndex].guardBonus = pairedPlayerState[turnIndex].defense / 2;
						pairedPlayerState[turnIndex].target = turnIndex;
						pairedPlayerState[turnIndex].unitIndex = turnIndex;
						pairedPlayerState[turnIndex].command = 3;
						turnIndex++;
						phase = 0;
						continue;
					} else if (phase == 7 || phase == 9) {
						// cursor[1] is a party slot directly. Fallen members are listed too, so
						// revives can target them.
						if (game.buttonKind == 0 && game.buttonIndex == 1) {
							pairedPlayerState[turnIndex].target = cursor[1];
							pairedPlayerState[turnIndex].unitIndex = turnIndex;
							turnIndex++;
							phase = 0;
							continue;
						}
						if (game.buttonKind == 0 && game.buttonIndex == 2) {
							if (phase == 7) {
								phase = 3;
							} else if (phase == 9) {
								phase = 4;
							}
						}
						if (game.axisY > 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[1]++;
						}
						if (game.axisY < 0 && (game.axisY != game.prevAxisY || repeat > 10)) {
							cursor[1]--;
						}
						if (cursor[1] > partyCnt - 1) {
							cursor[1] = 0;
						}
						if (cursor[1] < 0) {
							cursor[1] = partyCnt - 1;
						}
					}
				} else if (turnIndex == partyCnt && phase < 50) {
					// Enemies choose their actions, then the round is resolved in initiative order.
					game.scriptEngine.flags[2]++;
					// Script flag 5 grows by 10 per round, except in battles 6 and 7, and is
					// capped at 9540.
					if (battleFlag != 6 && battleFlag != 7) {
						game.scriptEngine.flags[5] += 10;
					}
					if (game.scriptEngine.flags[5] >= 9540) {
						game.scriptEngine.flags[5] = 9540;
					}
					int u = 0;
					int skills = skillCount;
					// u walks the enemy slots; setting nextU = u - 1 makes the same enemy choose
					// again.
					while (u < eez) {
						int nextU;
						int nextSkills;
						GameState enemy = pairedEnemyState[u];
						// Living enemies and extra parts (maxHp -10000) choose an action; fallen
						// enemies are skipped.
						if (enemy.hp > 0 || enemy.maxHp <= -9999) {
							enemy.unitIndex = partyCnt + u;
							int roll = game.random.nextInt() % 100;
							if (roll < 0) {
								roll = -roll;
							}
							// Target weights: roll 0..50 picks member 0, 51..85 member 1, and
							// anything higher member 2. In a smaller party the last member takes
							// the rest of the rolls.
							int[] targetOdds = {50, 85, 100, 120, 200};
							// The k == partyCnt - 1 test stops the search at the last member, so
							// slots past the party are never chosen.
							for (int k = 0; k < partyCnt; k++) {
								if (roll <= targetOdds[k] || k == partyCnt - 1) {
									roll = k;
									break;
								}
							}
							// A fallen target makes this enemy roll again, until a living member
							// is drawn.
							if (pairedPlayerState[roll].hp <= 0) {
								nextU = u - 1;
								nextSkills = skills;
							} else {
								enemy.target = roll;
								nextSkills = 0;
								// Candidates are flagged skills the enemy has MP for. skillCount
								// ends up holding the last enemy's candidate count, and phase 0
								// rebuilds it before the menus use it.
								for (int s = 0; s < 150; s++) {
									if ((enemy.flagBits[s / 8] & 1 << s % 8) != 0
											&& enemy.mp - game.actionTemplates[s].mpCost >= 0) {
										skillList[nextSkills] = s;
										nextSkills++;
									}
								}
								// pick runs from 0 to nextSkills, and 0 means a plain attack. With
								// 3 candidates, each choice, the attack included, comes up about
								// one time in four.
								int pick = Math.abs(game.random.nextInt() % (nextSkills + 1));
								if (pick == 0) {
									enemy.command = 0;
									nextU = u;
								} else {
									enemy.command = 1;
									pick--;
									enemy.actionId = skillList[pick];
									// Ids typeOffsets[0]+12..14 fall back to a plain attack once
									// this enemy's attackUps reaches 2, and typeOffsets[1]+15..17
									// once its defenseUps does. Ids typeOffsets[1]+12..14 are used
									// only when one of party slots 0 to 2 has a positive attackUps
									// or defenseUps; otherwise the enemy attacks instead.
									if (enemy.attackUps >= 2 && game.typeOffsets[0] + 12 <= enemy.actionId
											&& enemy.actionId <= game.typeOffsets[0] + 14) {
										enemy.actionId = 0;
										enemy.command = 0;
										nextU = u;
									} else if (enemy.defenseUps >= 2 && game.typeOffsets[1] + 15 <= enemy.actionId
											&& enemy.actionId <= game.typeOffsets[1] + 17) {
										enemy.actionId = 0;
										enemy.command = 0;
										nextU = u;
									} else if (pairedPlayerState[0].defenseUps <= 0 && pairedPlayerState[1].defenseUps <= 0
											&& pairedPlayerState[2].defenseUps <= 0 && pairedPlayerState[0].attackUps <= 0
											&& pairedPlayerState[1].attackUps <= 0 && pairedPlayerState[2].attackUps <= 0
											|| game.typeOffsets[1] + 12 > enemy.actionId
											|| enemy.actionId > game.typeOffsets[1] + 14) {
										// category 4 targets the enemy itself.
										if (game.actionTemplates[enemy.actionId].category == 4) {
											enemy.target = enemy.unitIndex;
											nextU = u;
										} else if (game.actionTemplates[enemy.actionId].category == 2) {
											// Ids typeOffsets[1]+0..2 aim at the living enemy with
											// the lowest HP. If that one is unhurt, the enemy
											// attacks instead.
											if (game.typeOffsets[1] + 0 <= enemy.actionId
													&& enemy.actionId <= game.typeOffsets[1] + 2) {
												int weakest = 0;
												for (int w = 1; w < eez; w++) {
													if (pairedEnemyState[weakest].hp > pairedEnemyState[w].hp
															&& pairedEnemyState[w].hp > 0) {
														weakest = w;
													}
												}
												if (pairedEnemyState[weakest].hp == pairedEnemyState[weakest].maxHp) {
													enemy.actionId = 0;
													enemy.command = 0;
													nextU = u;
												} else {
													enemy.target = weakest + partyCnt;
													nextU = u;
												}
											} else {
												// Other category-2 skills target the caster.
												enemy.target = enemy.unitIndex;
												nextU = u;
											}
										} else if (game.actionTemplates[enemy.actionId].category == 3) {
											// target 1000 covers the enemy's own side and -1000
											// the whole party. Other categories keep the rolled
											// party target.
											enemy.target = 1000;
											nextU = u;
										} else {
											if (game.actionTemplates[enemy.actionId].category == 1) {
												enemy.target = -1000;
											}
											nextU = u;
										}
									} else {
										enemy.actionId = 0;
										enemy.command = 0;
										nextU = u;
									}
								}
							}
						} else {
							nextSkills = skills;
							nextU = u;
						}
						u = nextU + 1;
						skills = nextSkills;
					}
					buildTurnOrder(units, actions, turnOrder, partyCnt, pairedPlayerState, eez, pairedEnemyState);
					int actionsQueued;
					for (actionsQueued = 0; actionsQueued < 50 && actions[actionsQueued] != null; actionsQueued++) {
					}
					// actionCount bounds the order index checked in phase 50. turnIndex restarts
					// at partyCnt + 1, so order = turnIndex - (partyCnt + 1) starts at 0 and no
					// party status box is highlighted while actions resolve.
					actionCount = actionsQueued + partyCnt + 1;
					shakeTarget = 0;
					turnIndex = partyCnt + 1;
					skillCount = skills;
					phase = 50;
					subMessage = "";
					message = "";
					break phaseLogic;
				} else if (phase == 50) {
					if (autoBattle == 0) {
						game.setInputMode(2);
					} else {
						game.setInputMode(4);
					}
					int hit = 0;
					// order is this action's position in turnOrder.
					int order = turnIndex - (partyCnt + 1);
					if (turnOrder[order] >= 0 && order <= actionCount) {
						// Fallen actors are passed over without a message; parts, at exactly
						// -10000, are not.
						if (actions[turnOrder[order]].hp <= 0 && actions[turnOrder[order]].hp > -10000) {
							lastTurnIndex = turnIndex;
							shakeTarget = 0;
							turnIndex++;
							continue;
						}
						int actionSlot = turnOrder[order];
						int targetSlot = actions[actionSlot].target;
						int showText = 1;
						int actorSlot = actions[actionSlot].unitIndex;
						int effect = -1;
						// This is the escape marker from the top menu. escapeChance is 0, so
						// escape succeeds when nextInt() % 100 is 0 or below, about half the
						// rolls, and only where canEscape allows it.
						if (units[actorSlot] != null && units[actorSlot].command == -1 && units[actorSlot].target == -1) {
							// The message names the party's first unit, whoever ran.
							String escapeText = units[0].name + "\u9003\u51fa\u6765\u4e86\uff01\uff01\r\n";
							int escapeChance = 0 / partyCnt;
							if (game.random.nextInt() % 100 <= escapeChance && canEscape) {
								effectPending = 0;
								lastTurnIndex = turnIndex;
								phase = 999;
								subMessage = "";
								message = escapeText;
								effectKind = -1;
								effectTarget = targetSlot;
								shakeTarget = 0;
								continue;
							}
							effectPending = 0;
							lastTurnIndex = turnIndex;
							phase = 51;
							subMessage = "\u4f46\u662f\uff0c\u9003\u8dd1\u5931\u8d25\u4e86\uff01";
							message = escapeText;
							effectKind = -1;
							effectTarget = targetSlot;
							shakeTarget = 0;
							continue;
						}
						// A poison value of 1 means damage is still due this round: hp / 25, at
						// least 1. 130 HP loses 5, and 20 HP loses 1. Setting the value to 2 stops
						// a second hit this round.
						if (units[actorSlot] != null && units[actorSlot].poisoned == 1 && units[actorSlot].hp > 0) {
							String poisonText = units[actorSlot].name + "\u4e2d\u6bd2\u4e86\uff01\r\n";
							int damage = units[actorSlot].hp / 25;
							if (damage < 1) {
								damage = 1;
							}
							units[actorSlot].hp -= damage;
							String damageText = units[actorSlot].name + damage + "\u7684\u4f24\u5bb3\u3002\r\n";
							units[actorSlot].poisoned = 2;
							// The poisoned unit still gets its real action after the damage message.
							int back = turnIndex - 1;
							if (back < 0) {
								back = 0;
							}
							// units holds copies, so the new HP is mirrored into the paired state
							// when that state's unitIndex still points at this slot.
							if (actorSlot < partyCnt && pairedPlayerState[actorSlot].unitIndex == actorSlot) {
								pairedPlayerState[actorSlot].hp = units[actorSlot].hp;
							}
							if (actorSlot >= partyCnt && pairedEnemyState[actorSlot - partyCnt].unitIndex == actorSlot) {
								pairedEnemyState[actorSlot - partyCnt].hp = units[actorSlot].hp;
							}
							textTimer = 0;
							phase = 51;
							subMessage = damageText;
							message = poisonText;
							shakeTarget = 0;
							effectTarget = actorSlot;
							effectPending = 1;
							lastTurnIndex = turnIndex;
							// turnIndex goes back one. Phase 51 adds one after the message, which
							// lands on the same action again.
							turnIndex = back;
							effectKind = 7;
							continue;
						}
						// A part whose parent is asleep or down loses its action; the marker
						// target below -1000 is skipped further on.
						if (units[actorSlot] != null && units[actorSlot].maxHp <= -10000 && units[actorSlot].parentIndex >= 0) {
							int parent = units[actorSlot].parentIndex;
							if (pairedEnemyState[parent].sleeping >= 1 || pairedEnemyState[parent].hp <= 0) {
								units[actorSlot].target = -999999999;
							}
						}
						int targetIdx;
						// Only single-target attacks retarget: a plain attack, a category-0 skill
						// or an effectKind-6 item.
						if (units[actorSlot].command == 0
								|| units[actorSlot].command == 1 && game.actionTemplates[units[actorSlot].actionId].category == 0
								|| units[actorSlot].command == 2 && game.itemTemplates[units[actorSlot].actionId].effectKind == 6) {
							// Single-target attacks move on to the next living opponent.
							int t = targetSlot;
							// The loop stops at a living unit or at a part slot, whose maxHp is
							// negative. Party actors step through enemy slots in a circle: with
							// partyCnt 3, eez 3 and slot 5 down, (5 + 1 - 3) % 3 + 3 = 3. Enemy
							// actors step through party slots with (t + 1) % partyCnt.
							while (units[t].hp <= 0 && units[t].maxHp > 0) {
								if (actorSlot < partyCnt && pairedPlayerState[actorSlot].unitIndex == actorSlot) {
									targetSlot = (t + 1 - partyCnt) % eez + partyCnt;
									t = targetSlot;
									continue;
								}
								if (actorSlot < partyCnt || pairedEnemyState[actorSlot - partyCnt].unitIndex != actorSlot) {
									break;
								}
								targetSlot = (t + 1) % partyCnt;
								t = targetSlot;
							}
							targetIdx = t;
						} else {
							targetIdx = targetSlot;
						}
						int nextTurn;
						if (units[actorSlot] != null) {
							GameState actor = units[actorSlot];
							GameState victim = units[targetIdx];
							// A sleeping actor does nothing but has a one-in-three chance each
							// turn to wake, and a message is shown either way. A sleeping actor
							// that is down shows no new text, with textTimer set to 20.
							if (actor.sleeping == 1) {
								showText = 0;
								if (actor.hp > 0) {
									int wake = game.random.nextInt() % 3;
									if (wake < 0) {
										wake = -wake;
									}
									if (wake == 0) {
										actor.sleeping = 0;
										message = actor.name + "\u6e05\u9192\u4e86\uff01\r\n";
										subMessage = "";
										phase = 51;
										textTimer = 0;
										nextTurn = turnIndex;
									} else {
										message = actor.name + "\u88ab\u50ac\u7720\u4e86\uff01\r\n";
										subMessage = "";
										phase = 51;
										textTimer = 0;
										nextTurn = turnIndex;
									}
								} else {
									phase = 51;
									textTimer = 20;
									nextTurn = turnIndex;
								}
							} else {
								// Actors marked with a target below -1000 are passed over: party
								// members during an escape, and parts of a sleeping or fallen
								// enemy.
								if (actor.target < -1000) {
									effectKind = -1;
									effectTarget = targetSlot;
									effectPending = 0;
									lastTurnIndex = turnIndex;
									shakeTarget = 0;
									turnIndex++;
									continue;
								}
								// A fallen actor never acts. A fallen victim stops only attacks
								// and defends, so skills and items such as revives still reach it.
								if ((victim.hp <= 0 || actor.hp <= 0 && actor.maxHp > -10000) && (actor.command != 1
										&& actor.command != 2 || actor.hp <= 0 && actor.maxHp > -10000)) {
									effectKind = -1;
									effectTarget = targetSlot;
									effectPending = 0;
									lastTurnIndex = turnIndex;
									shakeTarget = 0;
									turnIndex++;
									continue;
								}
								// actorText is the first message line. Its form depends on the
								// command and, for skills, on whether tier is 0.
								String actorText;
								if (actor.command == 0) {
									actorText = actor.name + "\u7684\u653b\u51fb\uff01";
								} else if (actor.command == 1 && game.actionTemplates[actor.actionId].tier == 0) {
									actorText = actor.name + "\u7684" + game.actionTemplates[actor.actionId].name + "\uff01";
								} else if (actor.command == 1 && game.actionTemplates[actor.actionId].tier != 0) {
									actorText = actor.name + game.actionTemplates[actor.actionId].name + "\u548f\u5531\u5b8c\u6210\uff01";
								} else if (actor.command == 2) {
									actorText = actor.name + game.itemTemplates[actor.actionId].name + "\u4f7f\u7528\u4e86\uff01";
								} else {
									actorText = actor.name + "\u6b63\u5728\u5168\u529b\u9632\u5b88\uff01";
								}
								String resultText = "";
								int effectId = 0;
								if (actor.command == 1) {
									effectId = game.actionTemplates[actor.actionId].elementKind;
								}
								if (actor.command == 2) {
									effectId = game.itemTemplates[actor.actionId].effectCode;
								}
								// The item is taken from stock once per action group. An area
								// item's copies share the actor's useCount, so one use on three
								// targets costs one item. Stock never goes below 0.
								if (actor.command == 2) {
									for (int it = 0; it < 150; it++) {
										if (it == actor.actionId) {
											if (actor.useCount == 0) {
												game.world.itemCounts[it]--;
												if (game.world.itemCounts[it] < 0) {
													game.world.itemCounts[it] = 0;
												}
											}
											actor.useCount++;
											break;
										}
									}
								}
								nextTurn = turnIndex;
								showText = 1;
								effect = effectId;
								int newPhase = phase;
								resolve: {
									// For commands other than skills and items, 0 or below is a
									// plain attack, and a value above 0 (defend) only shows its
									// message.
									if (actor.command != 1 && actor.command != 2) {
										if (actor.command <= 0) {
											// Physical damage is half of attack plus attackBonus,
											// minus a quarter of defense plus defenseBonus and
											// guardBonus, then varied. Attack 100 against defense
											// 80 gives varyStat(30), about 27 to 33.
											int damage = varyStat((actor.attack + actor.attackBonus) / 2
													- (victim.defense + victim.defenseBonus + victim.guardBonus) / 4);
											// fixedDamage replaces the result with varyStat(1),
											// which is 0 to 2.
											if (victim.fixedDamage > 0) {
												damage = varyStat(1);
											}
											String damageText;
											if (damage > 0) {
												hit = 1;
												victim.hp -= damage;
												damageText = victim.name + damage + "\u7684\u4f24\u5bb3\u3002\r\n";
											} else {
												damageText = "\u5931\u8bef\uff01\r\n" + victim.name
														+ "\u6ca1\u6709\u53d7\u5230\u4f24\u5bb3\u3002\r\n";
											}
											if (victim.hp <= 0) {
												victim.hp = 0;
												damageText = damageText + "\r\n" + victim.name + "\u88ab\u6253\u5012\u4e86\uff01";
											}
											subMessage = damageText;
											message = actorText;
											effect = 0;
										} else {
											subMessage = "";
											message = actorText;
											hit = 0;
											showText = 0;
										}
									} else {
										// MP is paid once per action group, like item stock, since
										// the copies share useCount.
										if (actor.command == 1 && actor.useCount == 0) {
											actor.mp -= game.actionTemplates[actor.actionId].mpCost;
											actor.useCount++;
										}
										// If the actor and its target are on the same side (party
										// on party or enemy on enemy), the support effects below
										// apply; otherwise the hostile ones do. Effects are chosen
										// by the start of the skill or item name, so renaming a
										// template changes what it does.
										if (actor.unitIndex < partyCnt && actor.target < partyCnt
												|| actor.unitIndex >= partyCnt && actor.target >= partyCnt) {
											if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
													"\u8fdb\u653b\u7684\u53f7\u89d2") == 1 || actor.command == 2
													&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u529b\u4e4b") == 1) {
												// Buffs stack up to twice, and each adds attack *
												// rate / 100 / stacks. Attack 200 with rate 30 gains
												// 60, then 30, and a third use has no effect.
												victim.attackUps++;
												if (victim.attackUps > 2) {
													victim.attackUps = 2;
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												} else {
													int rate;
													if (actor.command == 1) {
														rate = game.actionTemplates[actor.actionId].attackBonus;
													} else {
														rate = game.itemTemplates[actor.actionId].attackPower;
													}
													victim.attackBonus += victim.attack * rate / 100 / victim.attackUps;
													subMessage = victim.name + "\u7684\u653b\u51fb\u529b" + rate + "\uff05\u4e0a\u5347\r\n";
												}
												message = actorText;
											} else if (actor.command == 1
													&& game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u94c1\u58c1") == 1
													|| actor.command == 2 && game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
													"\u5b88\u62a4\u4e4b") == 1) {
												// A fallen victim gets no defense buff; the action
												// ends with only the actor's line.
												if (victim.hp <= 0) {
													effectPending = 0;
													lastTurnIndex = turnIndex;
													subMessage = "";
													message = actorText;
													turnIndex++;
													effectKind = effectId;
													effectTarget = targetSlot;
													shakeTarget = 0;
													continue;
												}
												victim.defenseUps++;
												if (victim.defenseUps > 2) {
													victim.defenseUps = 2;
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												} else {
													int rate;
													if (actor.command == 1) {
														rate = game.actionTemplates[actor.actionId].defenseBonus;
													} else {
														rate = game.itemTemplates[actor.actionId].defensePower;
													}
													// Stacking works as for attack: defense 100 with
													// rate 20 gains 20, then 10.
													victim.defenseBonus += victim.defense * rate / 100 / victim.defenseUps;
													subMessage = victim.name + "\u7684\u9632\u5fa1\u529b" + rate + "\uff05\u4e0a\u5347\r\n";
												}
												message = actorText;
											} else if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
													"\u56de\u590d\u672f") == 1 || actor.command == 2
													&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u836f\u8349") == 1
													|| actor.command == 2 && game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
													"\u4e0a\u7ea7\u836f\u8349") == 1 || actor.command == 2
													&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u8d85\u836f\u8349")
													== 1) {
												// Heals only living units below maxHp: skills
												// restore price + magicPower and items healHp,
												// capped at maxHp. With maxHp 100, hp 70 and a
												// 50-point heal, the message shows 30.
												if (victim.hp > 0 && victim.hp < victim.maxHp) {
													int before = victim.hp;
													if (actor.command == 1) {
														victim.hp += game.actionTemplates[actor.actionId].price + actor.magicPower;
													} else {
														victim.hp += game.itemTemplates[actor.actionId].healHp;
													}
													if (victim.hp > victim.maxHp) {
														victim.hp = victim.maxHp;
													}
													subMessage = victim.name + "\u7684HP" + (victim.hp - before) + "\u56de\u590d\u4e86\u3002\r\n";
												} else {
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												}
												message = actorText;
											} else if (actor.command == 2 && game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
													"\u9b54\u6cd5\u7684\u5723\u6c34") == 1) {
												// MP items work the same way; the message says TP
												// for classIndex 0 and MP otherwise.
												if (victim.hp > 0 && victim.mp < victim.maxMp) {
													int before = victim.mp;
													victim.mp += game.itemTemplates[actor.actionId].healMp;
													if (victim.mp > victim.maxMp) {
														victim.mp = victim.maxMp;
													}
													if (victim.classIndex == 0) {
														subMessage = victim.name + "\u7684TP" + (victim.mp - before) + "\u56de\u590d\u4e86\u3002\r\n";
													} else {
														subMessage = victim.name + "\u7684MP" + (victim.mp - before) + "\u56de\u590d\u4e86\u3002\r\n";
													}
												} else {
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												}
												message = actorText;
											} else {
												if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
														"\u89e3\u6bd2\u672f") == 1 || actor.command == 2
														&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
														"\u89e3\u6bd2\u5242") == 1) {
													// Cure level 1 succeeds when nextInt() % 100, which
													// lies in -99..99, is below the victim's resistance.
													// Level 2 or more always succeeds, and 0 or less
													// never does.
													int success = 0;
													int chance;
													if (actor.command == 1) {
														chance = game.actionTemplates[actor.actionId].poisonLevel;
													} else {
														chance = game.itemTemplates[actor.actionId].cureFlag;
													}
													if (chance == 1 && game.random.nextInt() % 100 < victim.resistance || chance > 1) {
														success = 1;
													}
													// A failed cure falls through to the shared lines at
													// the end with the failure text.
													if (success == 0) {
														resultText = victim.name + "\u7684\u89e3\u6bd2\u5931\u8d25\u3002\r\n";
													} else if (victim.poisoned == 0) {
														resultText = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
													} else {
														resultText = victim.name + "\u7684\u6548\u679c\u6d88\u5931\u4e86\u3002\r\n";
													}
													if (success == 1) {
														victim.poisoned = 0;
														subMessage = resultText;
														message = actorText;
														break resolve;
													}
												} else if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
														"\u590d\u6d3b\u672f") == 1 || actor.command == 2
														&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
														"\u53cd\u9b42\u9999") == 1) {
													// Revive uses the same level rule. On success HP
													// rises by the heal amount, which also heals a unit
													// still standing, and HP above maxHp is cut back.
													int success = 0;
													int chance;
													if (actor.command == 1) {
														chance = game.actionTemplates[actor.actionId].deathLevel;
													} else {
														chance = game.itemTemplates[actor.actionId].reviveFlag;
													}
													if (chance == 1 && game.random.nextInt() % 100 < victim.resistance || chance > 1) {
														success = 1;
													}
													if (success == 0) {
														resultText = victim.name + "\u7684\u590d\u6d3b\u5931\u8d25\u3002\r\n";
													} else if (victim.hp > 0) {
														resultText = victim.name + "\u7684\u72b6\u6001\u6062\u590d\u4e86\u3002\r\n";
													} else {
														resultText = victim.name + "\u590d\u6d3b\u4e86\u3002\r\n";
													}
													if (success == 1) {
														if (actor.command == 1) {
															victim.hp += game.actionTemplates[actor.actionId].price + actor.magicPower;
														} else {
															victim.hp += game.itemTemplates[actor.actionId].healHp;
														}
													}
													if (victim.hp > victim.maxHp) {
														victim.hp = victim.maxHp;
														subMessage = resultText;
														message = actorText;
														break resolve;
													}
												} else if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
														"\u590d\u82cf\u672f") == 1 || actor.command == 2
														&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
														"\u9192\u795e\u836f") == 1) {
													// Waking uses the same level rule and clears
													// sleeping.
													int success = 0;
													int chance;
													if (actor.command == 1) {
														chance = game.actionTemplates[actor.actionId].statusLevel;
													} else {
														chance = game.itemTemplates[actor.actionId].tier;
													}
													if (chance == 1 && game.random.nextInt() % 100 < victim.resistance || chance > 1) {
														success = 1;
													}
													if (success == 0) {
														resultText = victim.name + "\u5e76\u6ca1\u6709\u88ab\u5524\u9192\u3002\r\n";
													} else if (victim.sleeping == 0) {
														resultText = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
													} else {
														resultText = victim.name + "\u6e05\u9192\u4e86\u3002\r\n";
													}
													if (success == 1) {
														victim.sleeping = 0;
														subMessage = resultText;
														message = actorText;
														break resolve;
													}
												} else {
													// This prefix heals the actor itself by half its
													// maxHp: maxHp 200 at 50 HP goes to 150.
													if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
															"\u4fe1\u4ef0") == 1) {
														int before = actor.hp;
														actor.hp += actor.maxHp / 2;
														if (actor.hp > actor.maxHp) {
															actor.hp = actor.maxHp;
														}
														subMessage = actor.name + "\u7684HP" + (actor.hp - before) + "\u56de\u590d\u4e86\u3002\r\n";
														message = actorText;
														break resolve;
													}
													if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
															"\u6311\u62e8") == 1) {
														subMessage = actor.name + "\u6210\u4e3a\u4e86\u653b\u51fb\u76ee\u6807\u3002\r\n";
														// Every enemy aiming at the party switches to the taunting unit.
														for (int k = 0; actions[k] != null; k++) {
															if (actions[k].unitIndex >= partyCnt && actions[k].target < partyCnt) {
																// The order is not rebuilt. Each enemy action not
																// yet resolved reads this new target when its turn
																// comes.
																actions[k].target = actor.unitIndex;
															}
														}
														message = actorText;
														break resolve;
													}
												}
												subMessage = resultText;
												message = actorText;
											}
										} else {
											// A hostile effect on a fallen victim ends with only
											// the actor's line and its effect.
											if (victim.hp <= 0) {
												effectPending = 0;
												lastTurnIndex = turnIndex;
												subMessage = "";
												message = actorText;
												turnIndex++;
												effectKind = effectId;
												effectTarget = targetSlot;
												shakeTarget = 0;
												continue;
											}
											// Elemental damage by name prefix: skills deal
											// varyStat(price + magicPower) and items
											// varyStat(healHp).
											if (actor.command == 1 && (game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
													"\u706b\u7403\u672f") == 1
													|| game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u51b0\u68f1\u672f") == 1
													|| game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u96f7\u66b4\u672f") == 1
													|| game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u706b\u7130") == 1
													|| game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
													"\u53ef\u6015\u7684\u706b\u7130") == 1
													|| game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u51b0\u51bb") == 1
													|| game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u7a81\u51fb") == 1)
													|| actor.command == 2 && (game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
													"\u706b\u708e\u4e4b") == 1
													|| game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u5439\u96ea\u4e4b") == 1
													|| game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u7535\u51fb\u4e4b") == 1)) {
												int damage;
												if (actor.command == 1) {
													damage = varyStat(game.actionTemplates[actor.actionId].price + actor.magicPower);
												} else {
													damage = varyStat(game.itemTemplates[actor.actionId].healHp);
												}
												// Resistance 2+ blocks, 1 halves, negative doubles the element's damage.
												if (actor.command == 1) {
													if (game.actionTemplates[actor.actionId].fireFlag > 0 && victim.fireResist >= 2) {
														damage = 0;
													}
													if (game.actionTemplates[actor.actionId].fireFlag > 0 && victim.fireResist == 1) {
														damage /= 2;
													}
													if (game.actionTemplates[actor.actionId].fireFlag > 0 && victim.fireResist < 0) {
														damage *= 2;
													}
													if (game.actionTemplates[actor.actionId].iceFlag > 0 && victim.waterResist >= 2) {
														damage = 0;
													}
													if (game.actionTemplates[actor.actionId].iceFlag > 0 && victim.waterResist == 1) {
														damage /= 2;
													}
													if (game.actionTemplates[actor.actionId].iceFlag > 0 && victim.waterResist < 0) {
														damage *= 2;
													}
													if (game.actionTemplates[actor.actionId].thunderFlag > 0 && victim.thunderResist >= 2) {
														damage = 0;
													}
													if (game.actionTemplates[actor.actionId].thunderFlag > 0 && victim.thunderResist == 1) {
														damage /= 2;
													}
													if (game.actionTemplates[actor.actionId].thunderFlag > 0 && victim.thunderResist < 0) {
														damage *= 2;
													}
												} else if (actor.command == 2) {
													if (game.itemTemplates[actor.actionId].fireFlag > 0 && victim.fireResist >= 2) {
														damage = 0;
													}
													if (game.itemTemplates[actor.actionId].fireFlag > 0 && victim.fireResist == 1) {
														damage /= 2;
													}
													if (game.itemTemplates[actor.actionId].fireFlag > 0 && victim.fireResist < 0) {
														damage *= 2;
													}
													if (game.itemTemplates[actor.actionId].iceFlag > 0 && victim.waterResist >= 2) {
														damage = 0;
													}
													if (game.itemTemplates[actor.actionId].iceFlag > 0 && victim.waterResist == 1) {
														damage /= 2;
													}
													if (game.itemTemplates[actor.actionId].iceFlag > 0 && victim.waterResist < 0) {
														damage *= 2;
													}
													if (game.itemTemplates[actor.actionId].thunderFlag > 0 && victim.thunderResist >= 2) {
														damage = 0;
													}
													if (game.itemTemplates[actor.actionId].thunderFlag > 0 && victim.thunderResist == 1) {
														damage /= 2;
													}
													if (game.itemTemplates[actor.actionId].thunderFlag > 0 && victim.thunderResist < 0) {
														damage *= 2;
													}
												}
												// A quarter of the victim's magicPower is taken off,
												// and the result is kept at 0 or more. 80 damage
												// against magicPower 40 deals 70.
												int dealt = damage - victim.magicPower / 4;
												if (dealt < 0) {
													dealt = 0;
												}
												victim.hp -= dealt;
												String damageText = victim.name + dealt + "\u7684\u4f24\u5bb3\u3002\r\n";
												// Written to the paired state at once; phase 50
												// copies it again after the action.
												if (victim.unitIndex >= partyCnt) {
													pairedEnemyState[victim.unitIndex - partyCnt].copyFrom(victim);
												} else {
													pairedPlayerState[victim.unitIndex].copyFrom(victim);
												}
												if (victim.hp <= 0) {
													victim.hp = 0;
													damageText = damageText + "\r\n" + victim.name + "\u88ab\u6253\u5012\u4e86\uff01";
												}
												subMessage = damageText;
												message = actorText;
												hit = 1;
											} else if (actor.command == 1
													&& game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u50ac\u7720") == 1
													|| actor.command == 2 && game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
													"\u7761\u7720\u836f") == 1) {
												int chance;
												if (actor.command == 1) {
													chance = game.actionTemplates[actor.actionId].statusLevel;
												} else {
													chance = game.itemTemplates[actor.actionId].tier;
												}
												// Inflict levels are negative. Level -1 lands when
												// nextInt() % 100 (-99..99) beats resistance; lower
												// levels land when its absolute value (0..99) does;
												// 0 or above never lands. With resistance 50, level
												// -1 lands about one time in four and -2 about one
												// time in two. Any sleepGuard above 0 blocks it.
												if (victim.sleepGuard <= 0 && (chance == -1
														&& game.random.nextInt() % 100 > victim.resistance || chance < -1
														&& Math.abs(game.random.nextInt() % 100) > victim.resistance)) {
													victim.sleeping = 1;
												}
												if (victim.sleeping == 0) {
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												} else if (victim.unitIndex < partyCnt) {
													subMessage = victim.name + "\u88ab\u50ac\u7720\u4e86\u3002\r\n";
												} else {
													subMessage = victim.name + "\u7761\u7720\u4e2d\u3002\r\n";
												}
												message = actorText;
												hit = 1;
											} else if (actor.command == 1
													&& game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u5267\u6bd2") == 1
													|| actor.command == 2
													&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u6bd2\u836f") == 1) {
												int chance;
												if (actor.command == 1) {
													chance = game.actionTemplates[actor.actionId].poisonLevel;
												} else {
													chance = game.itemTemplates[actor.actionId].cureFlag;
												}
												// Poison follows the same rule, blocked by
												// poisonGuard.
												if (victim.poisonGuard <= 0 && (chance == -1
														&& game.random.nextInt() % 100 > victim.resistance || chance < -1
														&& Math.abs(game.random.nextInt() % 100) > victim.resistance)) {
													victim.poisoned = 1;
												}
												if (victim.poisoned == 0) {
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												} else {
													subMessage = victim.name + "\u4e2d\u6bd2\u4e86\u3002\r\n";
												}
												message = actorText;
												hit = 1;
											} else if (actor.command == 1
													&& game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u6b7b\u4ea1") == 1
													|| actor.command == 2 && game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name,
													"\u5373\u6b7b\u7684\u8f89\u77f3") == 1) {
												int chance;
												if (actor.command == 1) {
													chance = game.actionTemplates[actor.actionId].deathLevel;
												} else {
													chance = game.itemTemplates[actor.actionId].reviveFlag;
												}
												// Death follows the same rule, blocked by
												// deathGuard, and sets HP to 0.
												if (victim.deathGuard <= 0 && (chance == -1
														&& game.random.nextInt() % 100 > victim.resistance || chance < -1
														&& Math.abs(game.random.nextInt() % 100) > victim.resistance)) {
													victim.hp = 0;
												}
												if (victim.hp != 0) {
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												} else if (victim.unitIndex < partyCnt) {
													subMessage = victim.name + "\u6b7b\u4ea1\u4e86\u3002\r\n";
												} else {
													subMessage = victim.name + "\u6b7b\u6389\u4e86\u3002\r\n";
												}
												message = actorText;
												hit = 1;
											} else if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
													"\u6d88\u9664\u672f") == 1 || actor.command == 2
													&& game.scriptEngine.startsWith(game.itemTemplates[actor.actionId].name, "\u6d44\u5316\u7684\u7c89")
													== 1) {
												// Clears both buff counts and bonuses, but reports
												// success only if a stack was present.
												if (victim.defenseUps == 0 && victim.attackUps == 0) {
													subMessage = victim.name + "\u6ca1\u6709\u6548\u679c\u3002\r\n";
												} else {
													victim.defenseUps = 0;
													victim.attackUps = 0;
													victim.attackBonus = 0;
													victim.defenseBonus = 0;
													subMessage = victim.name + "\u56de\u5230\u4e86\u539f\u6765\u7684\u72b6\u6001\u3002\r\n";
												}
												message = actorText;
											} else if (actor.command == 1
													&& game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u75be\u6b65") == 1) {
												// For the party this skill is an escape for
												// everyone, which fails where canEscape is false.
												// For an enemy it means leaving the battle: its
												// rewards are taken off the totals through rowIndex,
												// its HP goes to 0 and isAttacked 50 hides its
												// picture.
												if (actor.unitIndex < partyCnt) {
													String fleeText;
													if (partyCnt == 1) {
														fleeText = units[0].name + "\u9003\u4e86\u51fa\u6765\uff01\uff01\r\n";
													} else {
														fleeText = units[0].name + "\u9003\u51fa\u6765\u4e86\uff01\uff01\r\n";
													}
													if (!canEscape) {
														subMessage = "\u4f46\u662f\uff0c\u9003\u8dd1\u5931\u8d25\u4e86\uff01";
														message = fleeText;
														newPhase = 51;
													} else {
														subMessage = "";
														message = fleeText;
														newPhase = 999;
													}
												} else {
													String fleeText = actor.name + "\u9003\u4e86\u51fa\u6765\uff01\uff01\r\n";
													goldTot -= enemyTemplates[encounterTable[battleFlag][rowIndex[actor.unitIndex - partyCnt]]].wisdom;
													exprTot -= enemyTemplates[encounterTable[battleFlag][rowIndex[actor.unitIndex - partyCnt]]].stamina;
													actor.hp = 0;
													isAttacked[actor.unitIndex - partyCnt] = 50;
													subMessage = fleeText;
													message = actorText;
												}
											} else if (actor.command == 1
													&& game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name, "\u8c03\u67e5") == 1) {
												String scan = actorText + "\r\n";
												// The scan hides HP when maxHp is above 999, and
												// hides attack, defense and speed at 999 or more.
												// Resistance marks cover fire and water only.
												if (victim.maxHp <= 999) {
													scan = scan + victim.name + "  HP=" + victim.hp + "  MP=" + victim.mp + "\r\n";
												} else {
													scan = scan + victim.name + "  HP=???  MP=" + victim.mp + "\r\n";
												}
												scan = scan + "\u653b\u51fb\u529b=";
												if (victim.attack < 999) {
													scan = scan + victim.attack;
												} else {
													scan = scan + "???";
												}
												scan = scan + "  \u9632\u5fa1\u529b=";
												if (victim.defense < 999) {
													scan = scan + victim.defense;
												} else {
													scan = scan + "???";
												}
												scan = scan + "  \u901f\u5ea6=";
												if (victim.speed < 999) {
													scan = scan + victim.speed;
												} else {
													scan = scan + "???";
												}
												scan = scan + "\r\n";
												scan = scan + "\u708e\u8010\u6027 ";
												if (victim.fireResist == 1) {
													scan = scan + "\u25cb  ";
												} else if (victim.fireResist >= 2) {
													scan = scan + "\u25ce  ";
												} else if (victim.fireResist == -1) {
													scan = scan + "\u00d7  ";
												} else {
													scan = scan + "-  ";
												}
												scan = scan + "\u6c34\u8010\u6027 ";
												if (victim.waterResist == 1) {
													scan = scan + "\u25cb  ";
												} else if (victim.waterResist >= 2) {
													scan = scan + "\u25ce  ";
												} else if (victim.waterResist == -1) {
													scan = scan + "\u00d7  ";
												} else {
													scan = scan + "-  ";
												}
												subMessage = "\r\n";
												message = scan;
											} else {
												// Any other skill or item is a physical hit. One
												// name prefix ignores the victim's defense, buffs
												// and guard.
												int damage;
												if (actor.command == 1 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
														"\u795e\u5723\u4e4b\u529b") == 1) {
													damage = varyStat((actor.attack + actor.attackBonus) / 2);
												} else {
													damage = varyStat((actor.attack + actor.attackBonus) / 2
															- (victim.defense + victim.defenseBonus + victim.guardBonus) / 4);
												}
												if (victim.fixedDamage > 0) {
													// fixedDamage gives varyStat(0), -1 to 1, so such a
													// hit deals 1 at most.
													damage = varyStat(0);
												}
												String damageText;
												if (damage > 0) {
													hit = 1;
													victim.hp -= damage;
													damageText = victim.name + damage + "\u7684\u4f24\u5bb3\u3002\r\n";
												} else {
													damageText = "\u5931\u8bef\uff01\r\n" + victim.name
															+ "\u6ca1\u6709\u53d7\u5230\u4f24\u5bb3\u3002\r\n";
												}
												// A double attack repeats the same turn slot once more.
												int next;
												// useCount is 1 here on the first hit of a skill,
												// since MP was paid above, and 2 on the second. A
												// double attack therefore hits twice and pays once.
												if (victim.hp > 0 && game.scriptEngine.startsWith(game.actionTemplates[actor.actionId].name,
														"\u53cc\u91cd\u653b\u51fb") == 1 && actor.useCount <= 1) {
													next = turnIndex - 1;
												} else {
													next = turnIndex;
												}
												actor.useCount++;
												if (victim.hp <= 0) {
													victim.hp = 0;
													damageText = damageText + "\r\n" + victim.name + "\u88ab\u6253\u5012\u4e86\uff01";
												}
												subMessage = damageText;
												message = actorText;
												nextTurn = next;
											}
										}
									}
								}
								// Everything except a successful escape shows its message in phase
								// 51.
								if (newPhase < 999) {
									newPhase = 51;
								}
								textTimer = 0;
								phase = newPhase;
							}
						} else {
							nextTurn = turnIndex;
						}
						// The actor and target copies go back to the paired states, which the
						// menus, the win checks and the drawing read.
						if (units[actorSlot].unitIndex >= partyCnt) {
							pairedEnemyState[units[actorSlot].unitIndex - partyCnt].copyFrom(units[actorSlot]);
						} else {
							pairedPlayerState[units[actorSlot].unitIndex].copyFrom(units[actorSlot]);
						}
						if (units[targetIdx].unitIndex >= partyCnt) {
							pairedEnemyState[units[targetIdx].unitIndex - partyCnt].copyFrom(units[targetIdx]);
						} else {
							pairedPlayerState[units[targetIdx].unitIndex].copyFrom(units[targetIdx]);
						}
						effectKind = effect;
						effectTarget = targetSlot;
						effectPending = showText;
						lastTurnIndex = turnIndex;
						// hit 1 starts the shake or blink in phase 51 when damage or a status
						// effect landed.
						shakeTarget = hit;
						shakeTimer = 0;
						turnIndex = nextTurn;
						break phaseLogic;
					}
					// The order is used up, so the round ends: the top menu opens on the last
					// choice and the other cursors reset.
					cursor[0] = partyCommand;
					cursor[2] = 0;
					cursor[1] = 0;
					lastTurnIndex = turnIndex;
					phase = -1;
					turnIndex = 0;
					shakeTarget = 0;
					continue;
				} else if (phase == 51 || phase == 52) {
					// Confirm held during a message stops auto battle; the tap that chose auto is
					// let go by then.
					if (game.buttonIndex == 1 && autoBattle == 1) {
						autoBattle = 0;
						game.setInputMode(2);
					}
					// For the first ten text frames, a hit enemy's isAttacked counts up and makes
					// its picture blink, or a hit member's box shakes. shakeTarget becomes the
					// member slot plus 100, which the status drawing compares against.
					if (shakeTarget != 0) {
						if (textTimer < 10) {
							int order = lastTurnIndex - (partyCnt + 1);
							if (turnOrder[order] >= 0) {
								if (effectTarget >= partyCnt) {
									isAttacked[effectTarget - partyCnt]++;
								} else {
									shakeTarget = effectTarget + 100;
									shakeTimer += 2;
								}
							}
						} else {
							// After that, fallen enemies are hidden with 50 and the rest shown
							// with 0.
							for (int k = 0; k < eez; k++) {
								if (pairedEnemyState[k].hp <= 0) {
									isAttacked[k] = 50;
								} else {
									isAttacked[k] = 0;
								}
							}
						}
					}
					// textTimer counts up and then cycles through 10..19, which keeps the prompt
					// marker bouncing; each message waits at least five frames.
					int timer = textTimer + 1;
					if (timer >= 20) {
						timer = 10;
					}
					textTimer = timer;
					if (timer >= 5) {
						int nextPhase = 52;
						// The next action starts on confirm or cancel, or at once in auto battle.
						// Until then, phase 52 shows the prompt marker.
						if (autoBattle == 0 && (game.buttonKind == 0 && game.buttonIndex == 1 || game.buttonIndex == 2) || autoBattle == 1) {
							for (int k = 0; k < eez; k++) {
								if (pairedEnemyState[k].hp <= 0) {
									isAttacked[k] = 50;
								} else {
									isAttacked[k] = 0;
								}
							}
							turnIndex++;
							nextPhase = 50;
							int partyAlive = 0;
							for (int k = 0; k < partyCnt; k++) {
								if (pairedPlayerState[k].hp > 0) {
									partyAlive++;
								}
							}
							// A party wipe is checked before an enemy wipe, so if both sides fall
							// together the battle is lost.
							if (partyAlive == 0) {
								shakeTimer = 0;
								phase = 100;
								continue;
							}
							int enemiesAlive = 0;
							for (int k = 0; k < eez; k++) {
								if (pairedEnemyState[k].hp > 0) {
									enemiesAlive++;
								}
							}
							if (enemiesAlive == 0) {
								shakeTimer = 0;
								phase = 101;
								continue;
							}
						}
						shakeTimer = 0;
						phase = nextPhase;
					}
				}
			}

			// On defeat the music stops, and confirm switches to phase 99 with a new message. The
			// next confirm sets game.state to 0.
			if (phase == 100) {
				game.setInputMode(1);
				if (game.scriptEngine.sounds[0] != null) {
					game.scriptEngine.sounds[0].stop();
				}
				message = pairedPlayerState[0].name + "\u5168\u706d\u3002";
				subMessage = "";
				if (game.buttonKind == 0 && game.buttonIndex == 1) {
					phase = 99;
					message = "\u3000\r\n\u3000\u3000\r\n\u3000\u3000\u3000\u3000\u3000 \uff27\uff21\uff2d\uff25\u3000\uff2f\uff36\uff25\uff32\r\n";
				}
			} else if (phase == 99 && game.buttonKind == 0 && game.buttonIndex == 1) {
				game.state = 0;
				break;
			}
			// The reward message is showing; confirm or a buttonKind 2 press starts the level-up
			// checks.
			if (phase == 777) {
				if (++textTimer >= 20) {
					textTimer = 10;
				}
				if (game.buttonKind == 0 && game.buttonIndex == 1 || game.buttonKind == 2) {
					phase = 102;
				}
			}
			if (phase == 101) {
				game.setInputMode(1);
				if (game.scriptEngine.sounds[0] != null) {
					game.scriptEngine.sounds[0].stop();
				}
				if (++textTimer >= 20) {
					textTimer = 10;
				}
				if (game.buttonKind == 0 && game.buttonIndex == 1 || game.buttonKind == 2) {
					String winText = "" + pairedPlayerState[0].name;
					if (partyCnt > 1) {
						winText = winText + "\u4eec";
					}
					// The payout multiplies both totals by settings.level + 1, so 30 gold at level
					// 1 pays 60. Gold is capped at 99,999,999, and experience goes only to members
					// still standing, with the same cap.
					winText = winText + "\u83b7\u5f97\u4e86" + (game.settings.level + 1) * exprTot
							+ "\u7684\u7ecf\u9a8c\u503c\uff01" + (game.settings.level + 1) * goldTot + "G\uff01";
					game.world.gold += (game.settings.level + 1) * goldTot;
					if (game.world.gold > 99999999) {
						game.world.gold = 99999999;
					}
					for (int k = 0; k < partyCnt; k++) {
						if (pairedPlayerState[k].hp > 0) {
							game.world.party[k].exp += (game.settings.level + 1) * exprTot;
							if (game.world.party[k].exp >= 99999999) {
								game.world.party[k].exp = 99999999;
							}
						}
					}
					phase = 777;
					subMessage = "";
					message = winText;
					continue;
				}
				// Before confirm the defeat line names only the first enemy, with different
				// wording when there is a single slot.
				message = eez <= 1 ? "\r\n" + pairedEnemyState[0].name + "\u88ab\u6253\u8d25\u4e86\u3002"
						: "\r\n" + pairedEnemyState[0].name + "\u88ab\u51fb\u8d25\u4e86\u3002";
				subMessage = "";
			} else if (phase == 102 || phase == 105 || phase == 108) {
				// Level-up check for one party member per phase step.
				if (++textTimer >= 20) {
					textTimer = 10;
				}
				int canLevel = 0;
				// Phases 102, 105 and 108 check members 0, 1 and 2. Members at or past partyCnt
				// never level.
				int member = (phase - 102) / 3;
				// A member can level while level * level * 100 <= experience, so level 5 needs
				// 2500.
				if (pairedPlayerState[member].level < 99 && member < partyCnt
						&& pairedPlayerState[member].level * pairedPlayerState[member].level * 100 <= game.world.party[member].exp) {
					canLevel = 1;
				}
				// Moves on when no level is due, on confirm, or when both message lines are empty.
				if (canLevel == 0 || game.buttonKind == 0 && game.buttonIndex == 1
						|| message.length() == 0 && subMessage.length() == 0 || levelUpInfo[11] > levelUpInfo[12]) {
					String levelText;
					String levelSub;
					int leveled;
					if (canLevel == 1) {
						for (int k = 0; k < 15; k++) {
							levelUpInfo[k] = 0;
						}
						levelUpInfo[11] = pairedPlayerState[member].level;
						// Levels are gained one at a time up to 99, each adding a rollGrowth roll,
						// so a large experience gain can raise several levels at once.
						for (int k = 0; k < 100 && pairedPlayerState[member].level < 99 && member < partyCnt
								&& pairedPlayerState[member].level * pairedPlayerState[member].level * 100
								<= game.world.party[member].exp; k++) {
							rollGrowth(pairedPlayerState[member].level, pairedPlayerState[member].classIndex, levelUpInfo);
							pairedPlayerState[member].level++;
							game.world.party[member].level++;
							levelUpInfo[10]++;
						}
						// Attack, defense, speed and magicPower gains are trimmed so the world
						// stat stays at 999 or below; HP and MP have no cap.
						if (game.world.party[member].attack + levelUpInfo[2] > 999) {
							levelUpInfo[2] = 999 - game.world.party[member].attack;
						}
						if (game.world.party[member].defense + levelUpInfo[3] > 999) {
							levelUpInfo[3] = 999 - game.world.party[member].defense;
						}
						if (game.world.party[member].speed + levelUpInfo[4] > 999) {
							levelUpInfo[4] = 999 - game.world.party[member].speed;
						}
						if (game.world.party[member].magicPower + levelUpInfo[5] > 999) {
							levelUpInfo[5] = 999 - game.world.party[member].magicPower;
						}
						if (levelUpInfo[2] < 0) {
							levelUpInfo[2] = 0;
						}
						if (levelUpInfo[3] < 0) {
							levelUpInfo[3] = 0;
						}
						if (levelUpInfo[4] < 0) {
							levelUpInfo[4] = 0;
						}
						if (levelUpInfo[5] < 0) {
							levelUpInfo[5] = 0;
						}
						if (levelUpInfo[0] > 0) {
							game.world.party[member].maxHp += levelUpInfo[0];
						}
						if (levelUpInfo[0] > 0) {
							// HP and MP grow in both the world party and the battle copy, because
							// the battle copy is what gets written back at the end.
							game.world.party[member].hp = pairedPlayerState[member].hp += levelUpInfo[0];
						}
						if (levelUpInfo[1] > 0) {
							game.world.party[member].maxMp += levelUpInfo[1];
						}
						if (levelUpInfo[1] > 0) {
							game.world.party[member].mp = pairedPlayerState[member].mp += levelUpInfo[1];
						}
						if (levelUpInfo[2] > 0) {
							game.world.party[member].attack += levelUpInfo[2];
						}
						if (levelUpInfo[3] > 0) {
							game.world.party[member].defense += levelUpInfo[3];
						}
						if (levelUpInfo[4] > 0) {
							game.world.party[member].speed += levelUpInfo[4];
						}
						if (levelUpInfo[5] > 0) {
							game.world.party[member].magicPower += levelUpInfo[5];
						}
						levelText = pairedPlayerState[member].name + "\u7b49\u7ea7" + pairedPlayerState[member].level + "\u63d0\u5347\u4e86\uff01";
						levelSub = "";
						textTimer = 0;
						leveled = 1;
					} else {
						levelText = message;
						leveled = 0;
						levelSub = subMessage;
					}
					// After a level-up, the skill check for the same member follows at phase + 1.
					// Otherwise the next member's check follows at phase + 3, and after member 2
					// the exit.
					if (leveled == 1) {
						phase = phase + 1;
						subMessage = levelSub;
						message = levelText;
						continue;
					}
					int nextPhase = phase + 3;
					if (nextPhase <= 108) {
						phase = nextPhase;
						subMessage = levelSub;
						message = levelText;
						continue;
					}
					phase = 999;
					subMessage = levelSub;
					message = levelText;
				}
			} else if (phase == 103 || phase == 106 || phase == 109) {
				// Skills learned or upgraded at each level gained.
				if (++textTimer >= 20) {
					textTimer = 10;
				}
				// On confirm, scans the levels not yet checked, levelUpInfo[11] + levelUpInfo[12],
				// for the next skill learned; start level 5 with 2 levels gained checks 5, then 6.
				// A skill found is set in the world party, and the one it replaces is cleared.
				if (game.buttonKind == 0 && game.buttonIndex == 1) {
					int member = (phase - 103) / 3;
					levelUpInfo[9] = -1;
					levelUpInfo[8] = -1;
					while (levelUpInfo[12] < levelUpInfo[10]) {
						if (checkSkillLearn(levelUpInfo[11] + levelUpInfo[12], pairedPlayerState[member].classIndex, levelUpInfo) == 0) {
							levelUpInfo[12]++;
							continue;
						}
						if (levelUpInfo[9] >= 0) {
							game.world.party[member].clearFlag(levelUpInfo[9]);
						}
						if (levelUpInfo[8] >= 0) {
							game.world.party[member].setFlag(levelUpInfo[8]);
						}
						levelUpInfo[12]++;
						break;
					}
					// A learned skill goes to phase + 1 for its message. When none is left, phase
					// + 101 shows the level-up summary.
					if (levelUpInfo[8] >= 0) {
						phase = phase + 1;
					} else {
						phase = phase + 101;
					}
					textTimer = 0;
					subMessage = "";
					message = "";
					continue;
				}
			} else if (phase == 104 || phase == 107 || phase == 110) {
				int member = (phase - 104) / 3;
				String learnText = levelUpInfo[9] < 0
						? pairedPlayerState[member].name + "\u65b0\u7684\u6280\u80fd\r\n\u300c" + game.actionTemplates[levelUpInfo[8]].name
						+ "\u300d\u4e60\u5f97\u4e86\u3002\r\n"
						: pairedPlayerState[member].name + "\u7684\u300c" + game.actionTemplates[levelUpInfo[9]].name + "\u300d\u548c\r\n\u300c"
						+ game.actionTemplates[levelUpInfo[8]].name + "\u300d\u63d0\u5347\u4e86\u3002\r\n";
				// Goes back to the skill scan, which resumes after the level just handled.
				phase = phase - 1;
				textTimer = 0;
				subMessage = "";
				message = learnText;
				continue;
			} else if (phase == 204 || phase == 207 || phase == 210) {
				if (++textTimer >= 20) {
					textTimer = 10;
				}
				subMessage = "";
				int member = (phase - 204) / 3;
				// Shows the stat screen for the levels gained, then returns to this member's level
				// check, which finds nothing due and moves on to the next member.
				game.showLevelUp(game.world.party[member], levelUpInfo[10]);
				phase -= 102;
				message = "";
			} else if (phase == 999) {
				if (++textTimer >= 20) {
					textTimer = 10;
				}
				// Leaves with game.state 1 on confirm, or at once when there is no message.
				if (game.buttonKind == 0 && game.buttonIndex == 1 || message.length() == 0 && subMessage.length() == 0) {
					game.state = 1;
					break;
				}
			}

			game.canvasView.setColor(game.canvasView.rgb(0, 0, 0));
			game.canvasView.fillRect(mCanvas, 0, 0, 480, 800);
			if (backgrounds[0] != null) {
				game.canvasView.drawSpriteAt(mCanvas, backgrounds[0], 0, 0);
			}
			// Enemy pictures sit side by side, centred on x 240 with their bottoms on y 320. Three
			// 200-wide pictures total 600, are squeezed to 540 and start at x -30, each advancing
			// 180.
			int totalWidth = 0;
			for (int k = 0; k < eez; k++) {
				if (enPics[k] != null) {
					totalWidth += enPics[k].getWidth();
				}
			}
			// Enemy pictures are squeezed to 90% when they don't fit the screen width.
			int drawWidth;
			int squeeze;
			if (totalWidth > 480) {
				drawWidth = totalWidth * 90 / 100;
				squeeze = 1;
			} else {
				drawWidth = totalWidth;
				squeeze = 0;
			}
			int offsetX = 0;
			for (int k = 0; k < eez; k++) {
				if (enPics[k] != null) {
					// A blinking picture shows while isAttacked is 0, 1, 4, 5, 8 or 9 and is
					// hidden from 10 on, which includes fallen enemies at 50.
					if (isAttacked[k] < 10 && isAttacked[k] / 2 % 2 == 0) {
						int top = 320 - enPics[k].getHeight();
						if (top < 0) {
							top = 0;
						}
						game.canvasView.drawSprite(mCanvas, enPics[k], 240 - drawWidth / 2 + offsetX, top);
					}
					offsetX = squeeze == 1 ? enPics[k].getWidth() * 90 / 100 + offsetX : enPics[k].getWidth() + offsetX;
				}
			}
			// Once the first full battle frame has been presented, fadeOutScreen runs a single
			// time.
			if (firstFrameDone == 0) {
				game.needsRedraw = true;
				game.present();
				game.scriptEngine.fadeOutScreen(0);
				firstFrameDone = 1;
			}
			if (phase == -1 || phase == 1 || phase == 2) {
				game.ui.drawDarkPanel(mCanvas, 4, 320, 142, 152, 128, 119, 255, 5, 33, 163);
				game.ui.drawDarkPanel(mCanvas, 156, 320, 320, 152, 128, 119, 255, 5, 33, 163);
				if (phase == -1 || phase == 1) {
					game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
					// Rows sit 32 pixels apart from y 330, matching the text at 334, 366, 398 and
					// 430.
					game.canvasView.fillRect(mCanvas, 7, (cursor[0] * 16 + 165) * 2, 137, 30);
				}
				if (phase == -1) {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					game.canvasView.drawTextLeft(mCanvas, "\u884c\u52a8", 37, 334);
					game.canvasView.drawTextLeft(mCanvas, "\u9003\u8dd1", 37, 366);
					game.canvasView.drawTextLeft(mCanvas, "\u81ea\u52a8", 37, 398);
				} else {
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					game.canvasView.drawTextLeft(mCanvas, "\u653b\u51fb", 37, 334);
					if (skillCount != 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
					}
					if (pairedPlayerState[turnIndex].classIndex == 0) {
						game.canvasView.drawTextLeft(mCanvas, "\u6280", 37, 366);
					} else {
						game.canvasView.drawTextLeft(mCanvas, "\u9b54\u6cd5", 37, 366);
					}
					if (itemCount != 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
					}
					game.canvasView.drawTextLeft(mCanvas, "\u9053\u5177", 37, 398);
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					game.canvasView.drawTextLeft(mCanvas, "\u9632\u5fa1", 37, 430);
				}
				if (phase == 2) {
					game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
					game.canvasView.fillRect(mCanvas, 160, (cursor[1] * 16 + 165) * 2, 312, 30);
				}
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				int row = 0;
				// Only living enemies are listed, in slot order, so the row number matches
				// cursor[1] as counted in phase 2.
				for (int k = 0; k < eez; k++) {
					if (pairedEnemyState[k].hp > 0) {
						game.canvasView.drawTextLeft(mCanvas, pairedEnemyState[k].name, 176, (row * 16 + 165 + 2) * 2);
						row++;
					}
				}
			}
			if (phase == 3 || phase == 6 || phase == 7) {
				game.ui.drawDarkPanel(mCanvas, 2, 320, 316, 150, 128, 119, 255, 5, 33, 163);
				game.ui.drawDarkPanel(mCanvas, 322, 320, 156, 150, 128, 119, 255, 5, 33, 163);
				// The highlight uses cursor[2] modulo 8, its place on an eight-entry page laid out
				// in two columns.
				int selected = cursor[2] % 8;
				if (selected < 0) {
					selected = 0;
				}
				if (selected >= 7) {
					selected = 7;
				}
				game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
				game.canvasView.fillRect(mCanvas, (selected % 2 * 75 + 4) * 2, (selected / 2 * 16 + 165) * 2, 156, 30);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				for (int k = 0; k < skillCount; k++) {
					if (k >= 0 && k < 8) {
						if (pairedPlayerState[turnIndex].mp - game.actionTemplates[skillList[k]].mpCost >= 0) {
							game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
						} else {
							game.canvasView.setColor(game.canvasView.rgb(128, 128, 128));
						}
						game.canvasView.drawTextLeft(mCanvas, game.actionTemplates[skillList[k]].name, (k % 2 * 78 + 10) * 2,
								(k / 2 * 16 + 165 + 2) * 2);
					}
				}
				int skill = skillList[cursor[2]];
				String costText = "\u6d88\u8d39" + game.actionTemplates[skill].mpCost;
				game.scriptEngine.drawWrappedText(mCanvas, game.actionTemplates[skill].description + costText,
						game.actionTemplates[skill].description.length() + costText.length(), 330, 326);
				message = costText;
			}
			if (phase == 4 || phase == 8 || phase == 9) {
				game.ui.drawDarkPanel(mCanvas, 2, 320, 316, 150, 128, 119, 255, 5, 33, 163);
				game.ui.drawDarkPanel(mCanvas, 322, 320, 156, 150, 128, 119, 255, 5, 33, 163);
				int selected = cursor[2] % 8;
				if (selected < 0) {
					selected = 0;
				}
				if (selected >= 7) {
					selected = 7;
				}
				game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
				game.canvasView.fillRect(mCanvas, (selected % 2 * 75 + 4) * 2, (selected / 2 * 16 + 165) * 2, 156, 30);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				// listPos is the first item of the page that holds cursor[2].
				int listPos = cursor[2] / 8 * 8;
				int k = 0;
				while (k < itemCount) {
					if (k >= 0 && k < 8 && items[listPos] > 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
						game.canvasView.drawTextLeft(mCanvas, game.itemTemplates[items[listPos]].name, (k % 2 * 78 + 10) * 2,
								(k / 2 * 16 + 165 + 2) * 2);
					}
					k++;
					listPos++;
				}
				int item = items[cursor[2]];
				game.scriptEngine.drawWrappedText(mCanvas, game.itemTemplates[item].description,
						game.itemTemplates[item].description.length(), 330, 326);
			}
			if (phase == 6 || phase == 8) {
				game.ui.drawDarkPanel(mCanvas, 156, 320, 320, 152, 128, 119, 255, 5, 33, 163);
				game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
				game.canvasView.fillRect(mCanvas, 160, (cursor[1] * 16 + 165) * 2, 312, 30);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				int row = 0;
				for (int k = 0; k < eez; k++) {
					if (pairedEnemyState[k].hp > 0) {
						game.canvasView.drawTextLeft(mCanvas, pairedEnemyState[k].name, 176, (row * 16 + 165 + 2) * 2);
						row++;
					}
				}
			}
			if (phase == 7 || phase == 9) {
				game.ui.drawDarkPanel(mCanvas, 156, 320, 320, 152, 128, 119, 255, 5, 33, 163);
				game.canvasView.setColor(game.canvasView.argb(100, 187, 187, 255));
				game.canvasView.fillRect(mCanvas, 160, (cursor[1] * 16 + 165) * 2, 312, 30);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				int row = 0;
				for (int k = 0; k < partyCnt; k++) {
					game.canvasView.drawTextLeft(mCanvas, pairedPlayerState[k].name, 176, (row * 16 + 165 + 2) * 2);
					row++;
				}
			}
			// The message box shows message at full length and subMessage up to textTimer * 5
			// characters, 50 to 95 once textTimer cycles. shakeTimer 0 gives an offset of -1 on
			// both axes, and each rise by 2 shifts the box.
			if (phase >= 50 && (message.length() != 0 || subMessage.length() != 0)) {
				int shakeX = shakeTimer / 2 % 2 * 2 - 1;
				int shakeY = shakeTimer / 3 % 2 * 2 - 1;
				game.ui.drawDarkPanel(mCanvas, (shakeX + 2 + 1) * 2, (shakeY + 162 + 1) * 2, 470, 152, 128, 119, 255, 5, 33, 163);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				int lines = game.scriptEngine.drawWrappedText(mCanvas, message, message.length(), (shakeX + 10) * 2,
						(shakeY + 165 - 10) * 2 + 10);
				// The second line is revealed a few characters per frame.
				game.scriptEngine.drawWrappedText(mCanvas, subMessage, textTimer * 5, (shakeX + 10) * 2,
						(lines + 165 + shakeY - 30) * 2 + 10);
			}
			if ((phase == 52 || phase >= 101 || phase == 999) && (message.length() != 0 || subMessage.length() != 0)) {
				game.canvasView.selectPaint(1);
				game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				game.canvasView.drawTextLeft(mCanvas, "\u25bc", 436, (Math.abs(5 - (textTimer - 10)) + 216) * 2);
				game.canvasView.selectPaint(0);
			}
			if (phase >= 0) {
				for (int k = 0; k < partyCnt; k++) {
					int dx;
					int dy;
					// The member hit last is shaken by the same offsets as the message box.
					if (shakeTarget - 100 == k) {
						dx = shakeTimer / 2 % 2 * 2 - 1;
						dy = shakeTimer / 3 % 2 * 2 - 1;
					} else {
						dy = 0;
						dx = 0;
					}
					// The member choosing a command gets the highlighted box; fallen members are
					// drawn in a red tint.
					if (turnIndex != k) {
						game.ui.drawFramedBox(mCanvas, (80 * k + dx + 1) * 2, (dy + 1) * 2, 156, 64, 0, 0, 0, 128, 2, 16, 81,
								128);
					} else {
						game.ui.drawFramedBox(mCanvas, (80 * k + dx + 1) * 2, (dy + 1) * 2, 156, 64, 187, 187, 255, 100, 5, 33,
								163, 128);
					}
					if (turnIndex != k && turnIndex < partyCnt && phase >= 0) {
						if (pairedPlayerState[k].hp <= 0) {
							game.canvasView.setColor(game.canvasView.rgb(170, 133, 133));
						} else {
							game.canvasView.setColor(game.canvasView.rgb(170, 170, 170));
						}
					} else if (pairedPlayerState[k].hp <= 0) {
						game.canvasView.setColor(game.canvasView.rgb(255, 200, 200));
					} else {
						game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
					}
					game.canvasView.drawTextLeft(mCanvas, pairedPlayerState[k].name, (80 * k + 5 + dx) * 2, (dy + 2) * 2);
					game.canvasView.drawTextLeft(mCanvas, "H" + pairedPlayerState[k].hp, (80 * k + 5 + dx) * 2, (dy + 22) * 2);
					if (pairedPlayerState[k].classIndex == 0) {
						game.canvasView.drawTextLeft(mCanvas, "T" + pairedPlayerState[k].mp, (80 * k + 5 + dx + 38) * 2, (dy + 22) * 2);
					} else {
						game.canvasView.drawTextLeft(mCanvas, "M" + pairedPlayerState[k].mp, (80 * k + 5 + dx + 38) * 2, (dy + 22) * 2);
					}
					int badges = 0;
					if (pairedPlayerState[k].sleeping > 0) {
						badges = 1;
						game.canvasView.drawTextLeft(mCanvas, "\u7720", (80 * k + dx + 80 - 14) * 2, (dy + 1) * 2);
					}
					if (pairedPlayerState[k].poisoned > 0) {
						badges++;
						game.canvasView.drawTextLeft(mCanvas, "", (dx + 80 * k + 80 - badges * 14) * 2, (dy + 2) * 2);
					}
					game.canvasView.setColor(game.canvasView.rgb(255, 255, 255));
				}
			}
			// Runs the pending effect once. On an enemy it is centred on that picture, using the
			// layout above halved to playEffect's units; on a member it is centred on the status
			// box.
			if (effectPending > 0) {
				if (effectTarget >= partyCnt) {
					int picsWidth = 0;
					for (int k = 0; k < eez; k++) {
						if (enPics[k] != null) {
							picsWidth += enPics[k].getWidth();
						}
					}
					int span;
					int squeezed;
					if (picsWidth > 480) {
						span = picsWidth * 90 / 100;
						squeezed = 1;
					} else {
						span = picsWidth;
						squeezed = 0;
					}
					int x = 0;
					for (int k = 0; k < eez; k++) {
						if (enPics[k] != null) {
							if (k == effectTarget - partyCnt) {
								int height = enPics[k].getHeight();
								if (height > 320) {
									height = 320;
								}
								playEffect(mCanvas, effectKind, (240 - span / 2 + x + enPics[k].getWidth() / 2) / 2, (320 - height / 2) / 2);
								break;
							}
							if (squeezed == 1) {
								x += enPics[k].getWidth() * 90 / 100;
							} else {
								x += enPics[k].getWidth();
							}
						}
					}
				} else {
					// Box k spans 80 half-units from 80 * k, so + 2 + 40 is its middle.
					playEffect(mCanvas, effectKind, effectTarget * 80 + 2 + 40, 25);
				}
				effectPending = 0;
			}
			game.drawControls();
			game.present();
			game.imageLoader.limitFrameRate(20L);
		}
		// Leaves the backdrop on screen for the script engine's fadeInScreen.
		game.canvasView.drawSpriteAt(mCanvas, backgrounds[0], 0, 0);
		game.needsRedraw = true;
		game.present();
		game.scriptEngine.fadeInScreen(0);
		for (int k = 0; k < 20; k++) {
			game.imageLoader.recycleBitmap(backgrounds[k]);
			backgrounds[k] = null;
		}
		for (int k = 0; k < 20; k++) {
			game.imageLoader.recycleBitmap(enPics[k]);
			enPics[k] = null;
		}
		// Only HP, MP and poison return to the world party. Equipment bonuses, buffs and sleep
		// stay in the battle copies.
		for (int k = 0; k < game.world.partySize; k++) {
			game.world.party[k].hp = pairedPlayerState[k].hp;
			game.world.party[k].mp = pairedPlayerState[k].mp;
			game.world.party[k].poisoned = pairedPlayerState[k].poisoned;
		}
		game.imageLoader.stopAndReleaseSound(game.scriptEngine.sounds[0]);
		game.scriptEngine.sounds[0] = null;
		System.gc();
		game.screen.bitmap.eraseColor(0);
		return game.state;
	}

	// Looks up the skill learned (info[8]) and the skill it replaces (info[9]) at the given level.
	int checkSkillLearn(int level, int classType, int[] info) {
		int learned = 0;
		// Scans from typeOffsets[2 - classType] up to the next section start: classType 0 scans
		// section 2, 1 scans section 1 and 2 scans section 0. If several skills match a level, the
		// last one in the section wins.
		for (int s = game.typeOffsets[2 - classType]; s < game.typeOffsets[2 - classType + 1]; s++) {
			if (game.actionTemplates[s].levelMin == level) {
				info[8] = s;
				learned = 1;
			}
			// A levelMax equal to the level marks the skill as replaced, whether or not one is
			// learned; only the return value reports a learned skill.
			if (game.actionTemplates[s].levelMax == level) {
				info[9] = s;
			}
		}
		return learned;
	}
}
