package com.telrozo.dungeondive;

class DungeonWorld
{
/**
 * Indexed by floor, then two coordinates: 50 floors of 40 by 40 tiles.
 */
boolean[][][] tileVisited;
int currentFloor;    // -1 = no floor loaded
int dirX, dirY, partySize;
GameState party[];
int[] itemCounts;
int gold;
int savedDirX, savedDirY, savedScrollOffset;
int moveStep, turnDir, turnStep, turnCount, scrollOffset;
/** Script flag 19, read by TextScene's scenes; nothing sets it yet, and saves do not keep it. */
int companionFlag;
/**
 * Saved with the run by MenuScreen.saveGame: counter (meaning unknown, only saved and loaded),
 * mapPage (0 or 1, the area map page the field menu toggles), mapOption (only saved and loaded).
 * floatTurns: steps left without floor damage, set to 30 by the item 浮游果实; not saved.
 */
int counter, mapPage, mapOption, floatTurns;

DungeonWorld()
{
	this.tileVisited=new boolean[50][40][40];
	this.currentFloor=-1;
	this.dirX=1;
	this.dirY=1;
	// Five slots exist, but partySize limits how many are in use.
	this.party=new GameState[5];
	for (int i=0;i<5;i++) this.party[i]=new GameState();
	this.itemCounts=new int[250];
	for (int i=0;i<250;i++) this.itemCounts[i]=0;
	this.partySize=3;  // Starting 3 characters (Fighter, Priest, Mage)
	this.moveStep=1;
	this.turnDir=-1;
	this.turnStep=1;
	this.turnCount=0;
}

/**
 * Only slots 0..2 are replaced; slots 3 and 4 keep their previous state.
 */
void resetGame()
{
	for (int i=0;i<50;i++)
		for (int j=0;j<40;j++)
			for (int k=0;k<40;k++)
				this.tileVisited[i][j][k]=false;
	this.party[0]=new GameState();
	this.party[1]=new GameState();
	this.party[2]=new GameState();
	this.partySize=3;
	this.currentFloor=-1;
	this.dirX=1;
	this.dirY=1;
    this.gold=5000;
    for (int i=0;i<250;i++) this.itemCounts[i]=0;
	this.party[0].name="战士";
	this.party[0].level=1;
	this.party[0].mode=0;
	this.party[0].maxEnergy=1000;
	this.party[0].classIndex=0;
	this.party[1].name="僧侣";
	this.party[1].level=1;
	this.party[1].maxEnergy=1000;
	this.party[1].classIndex=1;
	this.party[2].name="魔法使";
	this.party[2].level=1;
	this.party[2].maxEnergy=1000;
	this.party[2].classIndex=2;
	this.savedDirX=this.dirX;
	this.savedDirY=this.dirY;
	// The saved values come from the direction just reset and the current scrollOffset, which is
	// never reset here.
	this.savedScrollOffset=this.scrollOffset;
}

}
