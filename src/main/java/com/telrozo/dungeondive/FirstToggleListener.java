/*
 * Keeps options[0] in step with the first check box, storing 1 when a click leaves it checked and
 * 0 otherwise.
 */
package com.telrozo.dungeondive;

import android.view.View;

class FirstToggleListener implements View.OnClickListener{
    final OptionsMenuBuilder owner;
    
    FirstToggleListener(OptionsMenuBuilder menu){
        super();
        this.owner=menu;
    }

    public void onClick(View view){
        if (this.owner.screen.checkBoxes[0].isChecked() == false)
            this.owner.screen.options[0] = 0;

        else
            this.owner.screen.options[0] = 1;
    }

}
