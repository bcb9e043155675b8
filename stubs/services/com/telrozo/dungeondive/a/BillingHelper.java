/*
 * Stand-in for the store's billing service, which this machine does not have: setup succeeds,
 * the inventory holds no purchase and every purchase fails, so the game stays unpaid. Only code
 * among the tests sets paid, which makes the purchase succeed and the inventory hold it.
 */
package com.telrozo.dungeondive.a;

import android.app.Activity;
import android.content.Intent;

public class BillingHelper {
	public static boolean paid;

	public BillingHelper(Activity activity, String publicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(SetupListener listener) {
		listener.onSetupFinished(new BillingResult(true));
	}

	public void queryInventoryAsync(InventoryListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(true), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String payload) {
		listener.onPurchaseFinished(new BillingResult(paid), paid ? new Purchase(sku) : null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
