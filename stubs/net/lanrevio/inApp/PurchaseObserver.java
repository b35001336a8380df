// Stand-in for the store's in-app billing client (the store's billing service is not rebuilt):
// the observer an activity registers; every answer reaches it on the activity's handler.
package net.lanrevio.inApp;

import android.app.Activity;
import android.os.Handler;

import net.lanrevio.inApp.BillingService.RequestPurchase;
import net.lanrevio.inApp.BillingService.RestoreTransactions;
import net.lanrevio.inApp.Consts.PurchaseState;
import net.lanrevio.inApp.Consts.ResponseCode;

public abstract class PurchaseObserver {

	private final Activity activity;
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void post(Runnable answer) {
		if (!activity.isFinishing()) {
			handler.post(answer);
		}
	}
}
