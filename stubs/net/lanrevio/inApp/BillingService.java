// Stand-in for the store's in-app billing client (the store's billing service is not rebuilt).
// Billing is reported as supported, and every purchase request is answered unpaid: no purchase
// state ever follows from it.
package net.lanrevio.inApp;

import android.content.Context;

import net.lanrevio.inApp.Consts.ResponseCode;

public class BillingService {

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId), ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public void unbind() {
		context = null;
	}
}
