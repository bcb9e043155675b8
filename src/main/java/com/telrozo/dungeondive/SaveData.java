/*
 * Plain mutable record of a character's stats, equipment, counters and item-like attributes, with
 * only constructor defaults.
 */
package com.telrozo.dungeondive;

class SaveData{

    String name;
    String title;// 稱號
    int hp;// HP
    int mp;// MP
    int attack;// 攻撃力
    int defense;// 防禦力
    int speed;// 速度
    int magic;// 魔力
    int luck;// 運氣
    int gold;// 黄金
    int exp;// 経験值
    int level;// 等級
    int weapon;// 武器
    int armor;// 鎧
    int shield;// 盾
    int potions;

    int keys;
    int bombs;// 炸弹
    
    int maxHp;
    int score;
    int playTime;
    int id;
    String description;
    int category, price, usage, effectKind, effectCode, sellable, attackPower, weaponRank;
    int defensePower, statBonus, fireFlag, iceFlag, thunderFlag, reviveFlag, healMp, healHp, tier;
    int cureFlag, hungerAmount, itemCode;
    
    SaveData(){
        super();
        this.name = "";
        this.title = "";
        this.hp = 0;
        this.mp = 0;
        this.attack = 0;
        this.defense = 0;
        this.speed = 0;
        this.magic = 0;
        this.luck = 0;
        this.gold = 0;
        this.exp = 0;
        this.level = 0;
        this.weapon = 0;
        this.armor = 0;
        this.shield = 0;
        this.potions = 0;
        this.keys = 0;
        this.bombs = 0;
        // Only maxHp starts nonzero, at 100, while hp starts at 0. Fields after bombs other than
        // maxHp keep Java defaults, so description is null, not empty.
        this.maxHp = 100;
    }
}
