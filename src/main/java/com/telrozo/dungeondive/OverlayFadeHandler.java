/*
 * Handler that fades or removes the controller's overlay view: message.what -1 hides and drops the
 * view, and any other value sets a black background with that alpha.
 */
package com.telrozo.dungeondive;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class OverlayFadeHandler extends Handler
{
final GameController host;

OverlayFadeHandler(GameController host)
{
	super();
	this.host = host;
}

@Override
public void handleMessage(Message message)
{
	// what == -1 removes the overlay, any other value is used as its alpha
	if (message.what==-1)
    {
        if (this.host.overlayView!=null)
        {
            this.host.overlayView.setEnabled(false);
            this.host.overlayView.setVisibility(View.INVISIBLE);
            this.host.overlayView.destroyDrawingCache();
        }
        this.host.overlayView=null;
        System.gc();
    }
    else
    if (this.host.overlayView!=null)
    {
        int a=message.what;
        if (a<0) a=0;
        // Values above 255 fall to 0, not 255, so 300 gives a fully transparent overlay.
        if (a>255) a=0;
        this.host.overlayView.setBackgroundColor(Color.argb(a,0,0,0));
    }
	super.handleMessage(message);
}

}
