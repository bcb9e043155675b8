/*
 * Marks a slot owned when a purchase completes, by finding the slot whose product id equals the
 * purchased SKU.
 */
package com.telrozo.dungeondive;

import com.telrozo.dungeondive.a.BillingResult;
import com.telrozo.dungeondive.a.Purchase;
import com.telrozo.dungeondive.a.PurchaseListener;

// Callback for when a purchase is finished
class PurchaseHandler implements PurchaseListener {
	final GameMainActivity activity;
	PurchaseHandler(GameMainActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onPurchaseFinished(BillingResult b_result, Purchase purchase) {
        // 支払いが終わった後に呼び出されるリスナー。
        // 購入した商品の商品IDが Purchase に入っている
        if ( b_result.isFailure() ) { // 失敗したのでなにもしない
            // A failed purchase changes no slot.
            return;
        }
        else {
            // 支払い完了
        	for (int i = 0; i < 10; i++) {
        		// Only the first matching slot is set, and a SKU that matches no slot changes
        		// nothing.
        		if (purchase.getSku().equals(activity.productIds[i])) {
        			activity.slotFilled[i] = true;
        			break;
        		}
        	}
        }
    }
}
