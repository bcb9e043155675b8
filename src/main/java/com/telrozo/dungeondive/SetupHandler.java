/*
 * Continues billing start-up: once setup succeeds it queries owned items, and the result goes to
 * the activity's InventoryHandler.
 */
package com.telrozo.dungeondive;

import com.telrozo.dungeondive.a.BillingResult;
import com.telrozo.dungeondive.a.SetupListener;

class SetupHandler implements SetupListener {
	final GameMainActivity activity;
	SetupHandler(GameMainActivity activity) {
		this.activity = activity;
	}
	
    /**
     * On a failed setup no query runs, so slotFilled stays all false.
     */
    @Override
    public void onSetupFinished(BillingResult result) {
    	// Setup が完了したら所持している商品へ「所持」を追加しておく
        if (result.isSuccess()) {
            // Query the items we own
            activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
        }
    }
}
