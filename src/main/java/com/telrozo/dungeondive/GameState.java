/*
 * Per-character record of stats, levels, limits, status counters and equipment, plus a 160-bit
 * flag set packed into 20 chars. The constructor gives fixed defaults. copyFrom overwrites every
 * scalar field from another record and copies all 20 flag chars and equipment slots 0 to 4.
 * setFlag and clearFlag edit one flag bit at a time.
 */
package com.telrozo.dungeondive;

class GameState
{
/**
 * Bit n lives in flagBits[n/8] at position n%8; setFlag and clearFlag only touch the low 8 bits of
 * each char.
 */
char[] flagBits=new char[20];
/**
 * Ten slots; the constructor fills, and copyFrom copies, slots 0 to 4.
 */
char[] equipment=new char[10];
String name="noname";
int level,mode,viewWidth,deathCount,viewHeight,killCount,exp,spawnRate,goldAmount,maxEnergy,
	classIndex,subClass;
int dropChance;
int armorLevel, weaponLevel, shieldLevel, potionCount;
int scrollCount, keyCount, bombCount;
int speedLimit, attackLimit, defenseLimit, magicLimit;
int rank, strength, dexterity, intelligence, vitality, luck, agility, ammo;
int targetIndex, selectedIndex;
int extraFlags;
int hp, maxHp, mp, maxMp, attack, defense, speed, magicPower, food;
int poisoned, sleeping, target, command, actionId, initiative, unitIndex, displayIndex, parentIndex;
int attackBonus, defenseBonus, guardBonus, attackUps, defenseUps, useCount, resistance;
int fireResist, waterResist, thunderResist, poisonGuard, sleepGuard, deathGuard, fixedDamage;

GameState()
{
	level=1;
	mode=0;
	viewWidth=1280;
	viewHeight=1100;
	speedLimit=1500;
	attackLimit=1500;
	defenseLimit=1500;
	magicLimit=1500;
	spawnRate=30;
	goldAmount=0;
	exp=0;
	killCount=0;
	deathCount=0;
	dropChance=0;
	armorLevel=0;
	weaponLevel=0;
	shieldLevel=0;
	potionCount=0;
	scrollCount=0;
	keyCount=0;
	bombCount=0;
	maxEnergy=1000;
	classIndex=4;
	subClass=0;
	extraFlags=0;
	for (int i=0;i<20;i++) flagBits[i]=0;
	// Slots 0 to 4 start at 0xffff, the largest char value.
	for (int i=0;i<5;i++) equipment[i]=0xffff;
	rank=0;
	ammo=0;
	strength=0;
	dexterity=0;
	vitality=0;
	intelligence=0;
	agility=0;
	luck=0;
	targetIndex=-1;    // No target by default
	selectedIndex=-1;  // No selection by default
}

void copyFrom(GameState gameState)
{
	// The name String is shared by reference, while the arrays below are copied element by element
	// so the two records never share an array.
	this.name=gameState.name;
	this.level=gameState.level;
	this.mode=gameState.mode;
	this.viewWidth=gameState.viewWidth;
	this.deathCount=gameState.deathCount;
	this.viewHeight=gameState.viewHeight;
	this.killCount=gameState.killCount;
	this.exp=gameState.exp;
	this.spawnRate=gameState.spawnRate;
	this.goldAmount=gameState.goldAmount;
	this.dropChance=gameState.dropChance;
	this.armorLevel=gameState.armorLevel;
	this.weaponLevel=gameState.weaponLevel;
	this.shieldLevel=gameState.shieldLevel;
	this.potionCount=gameState.potionCount;
	this.scrollCount=gameState.scrollCount;
	this.keyCount=gameState.keyCount;
	this.bombCount=gameState.bombCount;
	this.maxEnergy=gameState.maxEnergy;
	this.classIndex=gameState.classIndex;
	this.subClass=gameState.subClass;
	this.attackLimit=gameState.attackLimit;
	this.speedLimit=gameState.speedLimit;
	this.magicLimit=gameState.magicLimit;
	this.defenseLimit=gameState.defenseLimit;
	for (int i=0;i<20;i++) this.flagBits[i]=gameState.flagBits[i];
	for (int i=0;i<5;i++) this.equipment[i]=gameState.equipment[i];
	this.rank=gameState.rank;
	this.ammo=gameState.ammo;
	this.strength=gameState.strength;
	this.dexterity=gameState.dexterity;
	this.vitality=gameState.vitality;
	this.intelligence=gameState.intelligence;
	this.agility=gameState.agility;
	this.luck=gameState.luck;
	this.targetIndex=gameState.targetIndex;
	this.selectedIndex=gameState.selectedIndex;
	this.extraFlags=gameState.extraFlags;
	this.hp=gameState.hp;
	this.maxHp=gameState.maxHp;
	this.mp=gameState.mp;
	this.maxMp=gameState.maxMp;
	this.attack=gameState.attack;
	this.defense=gameState.defense;
	this.speed=gameState.speed;
	this.magicPower=gameState.magicPower;
	this.food=gameState.food;
	this.poisoned=gameState.poisoned;
	this.sleeping=gameState.sleeping;
	this.target=gameState.target;
	this.command=gameState.command;
	this.actionId=gameState.actionId;
	this.initiative=gameState.initiative;
	this.unitIndex=gameState.unitIndex;
	this.displayIndex=gameState.displayIndex;
	this.parentIndex=gameState.parentIndex;
	this.attackBonus=gameState.attackBonus;
	this.defenseBonus=gameState.defenseBonus;
	this.guardBonus=gameState.guardBonus;
	this.attackUps=gameState.attackUps;
	this.defenseUps=gameState.defenseUps;
	this.useCount=gameState.useCount;
	this.resistance=gameState.resistance;
	this.fireResist=gameState.fireResist;
	this.waterResist=gameState.waterResist;
	this.thunderResist=gameState.thunderResist;
	this.poisonGuard=gameState.poisonGuard;
	this.sleepGuard=gameState.sleepGuard;
	this.deathGuard=gameState.deathGuard;
	this.fixedDamage=gameState.fixedDamage;
}

void setFlag(int bit)
{
	// Example: bit 11 sets bit 3 (value 8) of flagBits[1]; the compound assignment narrows the int
	// result back to char.
	this.flagBits[bit/8] |= 1<<(bit%8);
}

void clearFlag(int bit)
{
	// Masking with the current char first makes the subtraction remove only a set bit: bit 11 on
	// flagBits[1]=8 gives 0, and on 0 it subtracts 0.
	int mask=1<<(bit%8);
	int current=this.flagBits[bit/8];
	mask&=current;
	this.flagBits[bit/8]-=mask;
}

}
