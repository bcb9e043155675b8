/*
 * Runnable that stretches the activity's window to fill its parent in both dimensions, ignoring
 * any exception.
 */
package com.telrozo.dungeondive;

import android.view.ViewGroup.LayoutParams;

class WindowLayoutTask implements Runnable
{
    final GameActivity game;

    WindowLayoutTask(GameActivity game)
    {
        this.game = game;
    }

    public void run()
    {
        try {
            game.activity.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        } catch(Exception e) {}
    }
}
