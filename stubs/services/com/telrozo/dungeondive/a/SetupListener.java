/* Stand-in for the billing service's setup callback. */
package com.telrozo.dungeondive.a;

public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
