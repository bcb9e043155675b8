/* Stand-in for the billing service's purchase record. */
package com.telrozo.dungeondive.a;

public class Purchase {
	final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
