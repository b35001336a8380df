// Stand-in for the store's in-app billing client (the store's billing service is not rebuilt):
// hands the answers to the registered observer. The stand-in service never reports a purchase,
// nor billing unsupported: only a test's own call of purchaseResponse or
// checkBillingSupportedResponse does.
package net.lanrevio.inApp;

import net.lanrevio.inApp.BillingService.RequestPurchase;
import net.lanrevio.inApp.Consts.PurchaseState;
import net.lanrevio.inApp.Consts.ResponseCode;

public class ResponseHandler {

	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	public static synchronized void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onBillingSupported(supported);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final RequestPurchase request, final ResponseCode responseCode) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static synchronized void purchaseResponse(final PurchaseState purchaseState, final String productId, final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver o = observer;
		if (o != null) {
			o.post(new Runnable() {
				public void run() {
					o.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}
