package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.zalrotro.korea.billing.PurchaseManager;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;

/**
 * Buys points: product 0 (point_100) gives 200 points, product 1 (point_300) gives 500.
 * PurchaseManager adds the points and sets buy_coin; the caller reads both on return.
 */
public class BuyCoin_Activity extends Activity {

	/**
	 * The index is the buy code the buttons pass: 0 must stay point_100 and 1 point_300.
	 */
	private static final String[] productIds = { "point_100", "point_300" };
	private PurchaseManager<?> purchaseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buycoin_activity);
		// Until product details arrive, purchases stays null and taps are ignored.
		purchaseManager = new PurchaseManager<>(this);

		findViewById(R.id.btn_point_100).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy(0);
			}
		});
		findViewById(R.id.btn_point_300).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy(1);
			}
		});
		findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** PurchaseManager rewards by buy_code, so it is set before the flow starts. */
	private void buy(int code) {
		if (purchaseManager.purchases == null) return; // products not answered yet
		for (SkuDetails sku : purchaseManager.purchases) {
			// Only the product with the tapped id starts a flow. If the list lacks it, the tap
			// does nothing and buy_code is left as it was.
			if (sku.getSku().equals(productIds[code])) {
				GamePrefs.setBuyCode(code);
				purchaseManager.launchPurchaseFlow(sku);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The transition must come right after finish() to apply to this close.
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.translate_disrightm);
	}
}
