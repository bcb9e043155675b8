/*
 * Mirrors the fourth check box into options[3] on each click, 1 when checked and 0 when not,
 * without touching any other option.
 */
package com.telrozo.dungeondive;

import android.view.View;

class FourthToggleListener implements View.OnClickListener{
    final OptionsMenuBuilder owner;
    
    FourthToggleListener(OptionsMenuBuilder menu){
        super();
        this.owner=menu;
    }

    public void onClick(View view){
        if (this.owner.screen.checkBoxes[3].isChecked() == false)
            this.owner.screen.options[3] = 0;

        else
            this.owner.screen.options[3] = 1;
    }

}
