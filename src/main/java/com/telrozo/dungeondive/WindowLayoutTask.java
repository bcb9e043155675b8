package com.telrozo.dungeondive;

import android.view.ViewGroup.LayoutParams;

class WindowLayoutTask implements Runnable
{
    final GameView game;

    WindowLayoutTask(GameView game)
    {
        this.game = game;
    }

    /**
     * Forces the activity window to fill the screen; any failure is ignored.
     */
    public void run()
    {
        try {
            game.activity.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        } catch(Exception e) {}
    }
}
