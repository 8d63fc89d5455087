// Stand-in for Google Play Billing (not served here): a paid purchase of one product.
package com.android.billingclient.api;

public class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final String sku;
	private final String purchaseToken;

	Purchase(String sku, String purchaseToken) {
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	/**
	 * Always PURCHASED, unlike the library, which can report PENDING.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
