/* Stand-in for the billing service's consume callback; the game calls none of it. */
package com.telrozo.dungeondive.a;

public interface ConsumeListener {
}
