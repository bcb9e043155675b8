/* Stand-in for the billing service's purchase callback. */
package com.telrozo.dungeondive.a;

public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
