/*
 * Receives the inventory query that SetupHandler starts and copies ownership into
 * GameMainActivity.slotFilled, slot by slot.
 */
package com.telrozo.dungeondive;

import com.telrozo.dungeondive.a.BillingResult;
import com.telrozo.dungeondive.a.Inventory;
import com.telrozo.dungeondive.a.InventoryListener;
import com.telrozo.dungeondive.a.Purchase;

// Listener that's called when we finish querying the items and subscriptions we own
class InventoryHandler implements InventoryListener {
	final GameMainActivity activity;
	InventoryHandler(GameMainActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onQueryInventoryFinished(BillingResult b_result, Inventory inventory) {
        // On failure slotFilled is left as it was, which is all false after initBilling.
        if (b_result.isFailure()) {
            return;
        }
        // 所持しているかを判定するコード
        else {
            // Google Mobile Services から帰ってきたデータから商品IDを使って「その商品を所持しているか」の情報を取得する
        	for (int i = 0; i < 10; i++) {
        		// The first empty product id ends the scan, so ids must fill the array from slot 0
        		// without gaps. After initBilling only slot 0 is checked.
        		if (activity.productIds[i].length() <= 0) {
        			break;
        		}
                Purchase purchase = inventory.getPurchase(activity.productIds[i]);
                // A purchase record for the id marks the slot owned, and no record clears it.
                if( purchase != null ) {
                    // 該当商品を所持していれば「所持」とする
                    activity.slotFilled[i] = true;
                } else {
                	activity.slotFilled[i] = false;
                }
        	}
        }
    }
}
