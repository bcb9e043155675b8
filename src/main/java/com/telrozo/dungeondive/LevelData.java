/*
 * Plain mutable record for a level's layout counts, start and end points, best records and
 * item-like attributes, with only constructor defaults.
 */
package com.telrozo.dungeondive;

class LevelData{

    String description;// 描述
    String title;// 階層名
    int width;// 幅
    int height;// 高
    int floor;
    int spawnCount;// 出生點数
    int trapCount;// 陷阱的数量
    int itemCount;// 物品的数量
    int enemyCount;// 敵人数
    int chestCount;// 寶物箱
    int doorCount;// 門的数量
    int stairCount;
    int wallCount;// 牆的数量
    int floorCount;
    int startX,startY;// 開始点
    int endX,endY;// 結束点
    int flagCount;// 旗数
    int bestTime;
    int bestScore;
    String name;
    int category, mpCost, usage, levelMin, levelMax, elementKind, price;
    int fireFlag, iceFlag, thunderFlag, statusLevel, attackBonus, poisonLevel, deathLevel, tier;
    int defenseBonus, hungerRestore, lockValue;

    LevelData(){
        super();
        this.description="";
        this.title="";
        this.spawnCount=0;
        this.trapCount=0;
        this.itemCount=0;
        this.enemyCount=0;
        this.chestCount=0;
        this.doorCount=0;
        this.stairCount=0;
        this.wallCount=0;
        this.floorCount=0;
        this.startX=0;
        this.startY=0;
        this.endX=0;
        this.endY=0;
        this.flagCount=0;
        // bestTime and bestScore start at 9999 while the counts start at 0. width, height, floor,
        // name and the attribute fields are never assigned and keep Java's defaults of 0 or null.
        this.bestTime=9999;
        this.bestScore=9999;
    }
}
