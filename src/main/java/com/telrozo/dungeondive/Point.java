/*
 * Pair of integer coordinates, posY and posX, both starting at zero.
 */
package com.telrozo.dungeondive;

class Point
{
int posY,posX;

Point()
{
	this.posY=0;
	this.posX=0;
}

}
