/* Stand-in for the billing service's result: success or failure. */
package com.telrozo.dungeondive.a;

public class BillingResult {
	final boolean success;

	public BillingResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
