/*
 * Runnable that, when run, hands its thread to the game's gameLoop method.
 */
package com.telrozo.dungeondive;

class GameLoopTask implements Runnable
{
    final GameActivity game;

    GameLoopTask(GameActivity game)
    {
        this.game = game;
    }

    public void run()
    {
        game.gameLoop();
    }
}
