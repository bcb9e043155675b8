/* Stand-in for the billing service's inventory: it holds the purchase only when paid. */
package com.telrozo.dungeondive.a;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return BillingHelper.paid ? new Purchase(sku) : null;
	}
}
