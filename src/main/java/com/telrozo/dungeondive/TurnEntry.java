package com.telrozo.dungeondive;

/**
 * One action in BattleManager's turn order: the action's index and its initiative, the sort key.
 */
class TurnEntry
{
int index;
int speed;

TurnEntry()
{
	this.index=0;
	this.speed=0;
}

}
