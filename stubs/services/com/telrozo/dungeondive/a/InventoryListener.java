/* Stand-in for the billing service's inventory callback. */
package com.telrozo.dungeondive.a;

public interface InventoryListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
