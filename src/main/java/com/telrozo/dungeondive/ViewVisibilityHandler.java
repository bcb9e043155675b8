/*
 * Handles messages on the thread whose Looper was current when it was created, and drives
 * controller.overlay by msg.what. A value of -1 tears the overlay down and drops it, 0 hides and
 * disables it, and 1 shows and enables it.
 */
package com.telrozo.dungeondive;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

class ViewVisibilityHandler extends Handler{
    final GameController controller;

    ViewVisibilityHandler(GameController controller){
        super();
        this.controller=controller;
    }

    @Override 
    public void handleMessage(Message msg){
        // After -1 the overlay is null, so later 0 or 1 messages find nothing to change.
        if (msg.what == -1) {
            if (this.controller.overlay != null) {
                this.controller.overlay.setEnabled(false);
                this.controller.overlay.removeAllViews();
                this.controller.overlay.removeCallbacks(this.controller.pollTask);
                this.controller.overlay.setVisibility(View.INVISIBLE);
                this.controller.overlay.destroyDrawingCache();
            }
            this.controller.overlay = null;
            System.gc();
        }

        if (msg.what == 0 && this.controller.overlay != null) {
            this.controller.overlay.setEnabled(false);
            this.controller.overlay.setGravity(Gravity.CENTER_HORIZONTAL);
            this.controller.overlay.setVisibility(View.INVISIBLE);
        }

        if (msg.what == 1 && this.controller.overlay != null) {
            this.controller.overlay.setEnabled(true);
            this.controller.overlay.setGravity(Gravity.CENTER_HORIZONTAL);
            this.controller.overlay.setVisibility(View.VISIBLE);
        }
        // Any other what value changes nothing here before the base class sees it.
        super.handleMessage(msg);
    }
}
