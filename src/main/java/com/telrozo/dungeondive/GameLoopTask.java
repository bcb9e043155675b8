package com.telrozo.dungeondive;

/**
 * Runnable wrapper so gameLoop can be posted to a thread or handler.
 */
class GameLoopTask implements Runnable
{
    final GameView game;

    GameLoopTask(GameView game)
    {
        this.game = game;
    }

    public void run()
    {
        game.gameLoop();
    }
}
