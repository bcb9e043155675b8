/*
 * Consume listener for GameMainActivity's billing helper; it only keeps a reference to the
 * activity.
 */
package com.telrozo.dungeondive;

import com.telrozo.dungeondive.a.ConsumeListener;

// Listener for consumption results
class ConsumeHandler implements ConsumeListener {
	final GameMainActivity activity;
	ConsumeHandler(GameMainActivity activity) {
		this.activity = activity;
	}
}
