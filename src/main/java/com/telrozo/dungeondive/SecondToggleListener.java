/*
 * Syncs box 1 into options[1] on each click. Unchecking it also clears box 2 and options[2], so
 * this listener never leaves options[2] at 1 while options[1] is 0.
 */
package com.telrozo.dungeondive;

import android.view.View;

class SecondToggleListener implements View.OnClickListener{
    final OptionsMenuBuilder owner;
    
    SecondToggleListener(OptionsMenuBuilder menu){
        super();
        this.owner=menu;
    }

    public void onClick(View view){
        if (this.owner.screen.checkBoxes[1].isChecked() == false){
            this.owner.screen.options[1] = 0;
            // setChecked does not fire box 2's OnClickListener, so options[2] has to be cleared
            // here by hand.
            this.owner.screen.checkBoxes[2].setChecked(false);
            this.owner.screen.options[2] = 0;
        }

        else{
            this.owner.screen.options[1] = 1;
        }
    }
}
