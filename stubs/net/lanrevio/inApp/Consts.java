// Stand-in for the store's in-app billing client (the store's billing service is not rebuilt).
package net.lanrevio.inApp;

public class Consts {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}

	public enum PurchaseState {
		PURCHASED
	}
}
