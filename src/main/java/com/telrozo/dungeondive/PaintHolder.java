/*
 * Wraps one Paint that starts opaque black, serif, 14 pixels, without anti-aliasing;
 * GameCanvasView reuses it for all text.
 */
package com.telrozo.dungeondive;

import android.graphics.Paint;
import android.graphics.Typeface;

class PaintHolder
{

Paint paint = null;

PaintHolder()
{
	this.paint = new Paint();
	this.paint = new Paint();
	this.paint.setARGB(255, 0, 0, 0);
	this.paint.setTypeface(Typeface.SERIF);
	this.paint.setTextSize(14f);
	this.paint.setAntiAlias(false);
}

}
