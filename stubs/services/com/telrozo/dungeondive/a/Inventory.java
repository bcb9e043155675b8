/* Stand-in for the billing service's inventory: it holds no purchase. */
package com.telrozo.dungeondive.a;

public class Inventory {
	public Purchase getPurchase(String sku) {
		return null;
	}
}
