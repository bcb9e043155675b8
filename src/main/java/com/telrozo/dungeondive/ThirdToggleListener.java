/*
 * Syncs box 2 into options[2]. Checking it also checks box 1 and sets options[1], the reverse side
 * of the link the second listener keeps.
 */
package com.telrozo.dungeondive;

import android.view.View;

class ThirdToggleListener implements View.OnClickListener{
    final OptionsMenuBuilder owner;
    
    ThirdToggleListener(OptionsMenuBuilder menu){
        super();
        this.owner=menu;
    }

    public void onClick(View view){
        if (this.owner.screen.checkBoxes[2].isChecked() == false)
            this.owner.screen.options[2] = 0;

        else{
            // setChecked fires no click on box 1, so options[1] is set directly on the next line.
            this.owner.screen.checkBoxes[1].setChecked(true);
            this.owner.screen.options[1] = 1;
            this.owner.screen.options[2] = 1;
        }
    }

}
