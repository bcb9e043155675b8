/*
 * Plain record of unit stats. The constructor empties both strings, zeroes most numbers, starts
 * rate at 1 and fills all ten equipSlots with -1; level and speed keep Java's default 0.
 */
package com.telrozo.dungeondive;

class UnitData
{
	String name;
	String description;
	int rank;
	int level;
	int agility;
	int vitality;
	int wisdom;
	int luck;
	int gold;
	int count;
	int hp;
	int experience;
	int attack;
	int speed;
	int strength;
	int magic;
	int rate;
	int[] equipSlots;
	int defense;
	int stamina;
	UnitData()
	{
		name = "";
		description = "";
		attack = 0;
		defense = 0;
		agility = 0;
		experience = 0;
		gold = 0;
		count = 0;
		luck = 0;
		magic = 0;
		rank = 0;
		strength = 0;
		vitality = 0;
		stamina = 0;
		wisdom = 0;
		rate = 1;
		equipSlots = new int[10];
		for ( int i = 0; i < 10; i++ ) equipSlots[i] = -1;
		hp = 0;
	}
}
