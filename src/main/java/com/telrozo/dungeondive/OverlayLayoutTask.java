/*
 * Runnable that builds a transparent full-screen vertical layout, centred horizontally, adds it
 * over the activity's content and stores it in host.overlay. A spacer text view comes first, then
 * host.adView if present, sized to the screen width by width/6.4. The layout ends disabled and
 * invisible.
 */
package com.telrozo.dungeondive;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class OverlayLayoutTask implements Runnable
{
final GameController host;

OverlayLayoutTask(GameController host)
{
	this.host = host;
}

public void run()
{
	int w=this.host.game.screenWidth;
	// For a 1280-pixel-wide screen this gives an ad area 200 pixels high.
	int h=(int)(w/6.4f);
	this.host.overlay = new LinearLayout(this.host.game.activity);
	this.host.overlay.setBackgroundColor(Color.argb(0,0,0,0));
	this.host.overlay.setOrientation(LinearLayout.VERTICAL);
	this.host.overlay.setGravity(Gravity.CENTER_HORIZONTAL);
	this.host.game.activity.addContentView(this.host.overlay,new LinearLayout.LayoutParams(this.host.game.screenWidth,this.host.game.screenHeight));
	TextView tv = new TextView(this.host.game.activity);
	tv.setText(" ");
	tv.setTextSize(10);
	// Multiplying by zero makes the spacer zero pixels high.
	tv.setHeight((this.host.game.screenHeight-h)*0);
	tv.setTextColor(Color.rgb(255,255,255));
	tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	this.host.overlay.addView(tv);
	if (this.host.adView!=null)
	{
		this.host.adView.setBackgroundColor(Color.argb(0,0,0,0));
		this.host.adView.setLayoutParams(new LinearLayout.LayoutParams(w,h));
		this.host.overlay.addView(this.host.adView);
	}
	this.host.overlay.setEnabled(false);
	this.host.overlay.setVisibility(View.INVISIBLE);
}

}
