// Stand-in for Google Play Billing (not served here): connects at once and lists the products asked for;
// a launched purchase stays unpaid. Only a test's own call to completeLaunchedPurchase() pays it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	private static BillingClient launched;
	private final PurchasesUpdatedListener listener;
	private SkuDetails launchedSku;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
		List<SkuDetails> list = new ArrayList<>();
		// Any id asked for is listed, unlike the store, which lists only known products.
		for (String sku : params.skus) list.add(new SkuDetails(sku));
		responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
	}

	/** Opens the purchase; nothing is paid and nothing is reported until a test pays it. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		launchedSku = params.skuDetails;
		launched = this;
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
		consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
	}

	/** For tests only: pays the last launched purchase, as the store reports a paid one. */
	public static boolean completeLaunchedPurchase() {
		BillingClient client = launched;
		launched = null;
		if (client == null) return false;
		Purchase purchase = new Purchase(client.launchedSku.getSku(), "token-" + client.launchedSku.getSku());
		client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
		return true;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds without a listener, where the library's build() throws.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
