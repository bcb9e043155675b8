/*
 * Holder for four integer rectangle edges, all starting at zero.
 */
package com.telrozo.dungeondive;

class Bounds
{
int left, top, right, bottom;

Bounds()
{
	this.left=0;
	this.top=0;
	this.right=0;
	this.bottom=0;
}

}
