/*
 * Checked exception for game errors, with or without a message.
 */
package com.telrozo.dungeondive.a;

public class GameException extends Exception {
    public GameException() { super(); }
    public GameException(String message) { super(message); }
}
