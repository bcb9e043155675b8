/*
 * Handles the OK button. It hides and empties the options scroll view and its inner layout,
 * cancels the pending dismissTask on each, sets done to 1 and clears the screen's view fields,
 * with no purchase call.
 */
package com.telrozo.dungeondive;

import android.view.View;

class CloseClickListener implements View.OnClickListener{
    final OptionsMenuBuilder owner;
    
    CloseClickListener(OptionsMenuBuilder menu){
        super();
        this.owner=menu;
    }

    public void onClick(View view){
        // Both listeners null these fields below, so the null checks let either one run after the
        // other has already closed the menu.
        if (this.owner.screen.container != null){
            this.owner.screen.container.setEnabled(false);
            this.owner.screen.container.removeAllViews();
            this.owner.screen.container.removeCallbacks(this.owner.screen.dismissTask);
            this.owner.screen.container.setVisibility(View.INVISIBLE);
            this.owner.screen.container.destroyDrawingCache();
        }
        if (this.owner.screen.scrollView != null){
            this.owner.screen.scrollView.setEnabled(false);
            this.owner.screen.scrollView.removeAllViews();
            this.owner.screen.scrollView.removeCallbacks(this.owner.screen.dismissTask);
            this.owner.screen.scrollView.setVisibility(View.INVISIBLE);
            this.owner.screen.scrollView.destroyDrawingCache();
        }
        // The checkBoxes array is not cleared here, only the single view fields; System.gc()
        // merely asks the runtime to collect.
        this.owner.screen.done = 1;
        this.owner.screen.label = null;
        this.owner.screen.button = null;
        this.owner.screen.infoText = null;
        this.owner.screen.nameField = null;
        this.owner.screen.spinner = null;
        this.owner.screen.container = null;
        this.owner.screen.scrollView = null;
        System.gc();
    }

}
