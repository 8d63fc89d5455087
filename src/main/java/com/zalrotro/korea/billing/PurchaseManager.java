/*
 * Wraps the Play Billing client for two in-app point products. The constructor connects, and on a
 * successful setup it queries product details into `purchases`. A caller passes one of those
 * details to launchPurchaseFlow, and the outcome arrives later in onPurchasesUpdated. That method
 * consumes each completed purchase and credits relay points through AppPrefs and SecurityStore. It
 * also uses the buy_coin flag and buy code kept in GamePrefs. All connection and query steps are
 * asynchronous, so connectionState and `purchases` change on callbacks rather than on return.
 */
package com.zalrotro.korea.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalrotro.korea.App;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityStore;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager<consumeResponseListener> implements PurchasesUpdatedListener {

    /**
     * Holds the product details from the last successful query, not completed purchases; it stays
     * null until that query answers OK with a list.
     */
    public List<SkuDetails> purchases;
    public enum ConnectionState { waiting, connected, fail, disconnected };
    /**
     * Starts at waiting and changes only in the connection callbacks. It becomes connected on an
     * OK setup, fail on any other setup code, and disconnected if the service drops.
     * startConnection is only called from the constructor, so a disconnected state stays as it is.
     */
    public ConnectionState connectionState = ConnectionState.waiting;

    private Activity activity;
    private BillingClient billingClient;
    private ConsumeResponseListener consumeListener;
    /**
     * queryProducts reads exactly indexes 0 and 1, so this array must keep at least two entries.
     */
    private String[] productIds = {"point_100","point_300"}; // 상품리스트

    public PurchaseManager(Activity activity) {
        this.activity = activity;

        // BillingClient를 통해 IAP 상태 확인.
        // 서비스 가입 상태 및 서비스 유효성 확인하고 purchases를 Update
        BillingClient.Builder builder = BillingClient.newBuilder(this.activity);
        builder.setListener(this);
        // The library requires this before build(). Purchases that are still pending later reach
        // onPurchasesUpdated with a non-PURCHASED state and are skipped there.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connectionState = ConnectionState.disconnected;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connectionState = ConnectionState.connected;
                    // Products are only queried once setup has answered OK, so `purchases` stays
                    // null on a failed connection.
                    queryProducts(); // 구매가능한 상품 질의
                } else {
                    connectionState = ConnectionState.fail;
                }
            }
        });

        // 상품을 사용한 후에는 소비해야 함.
        // 안드로이드 서버로부터 Consume Listener에서 정보 업데이트를 받음.
        consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // The consume outcome is read and not acted on, so nothing here depends on whether
                // consumption succeeded.
                billingResult.getResponseCode();
            }
        };
    }

    /**
     * Returns only the code for launching the checkout UI; the purchase result itself is delivered
     * later to onPurchasesUpdated. The SkuDetails is expected to come from `purchases`, so this
     * needs the connection and query to have finished.
     */
    public int launchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams flowParams = builder.build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        return responseCode;
    }

    public void queryProducts() {
        List<String> skuList = new ArrayList<>();
        skuList.add(productIds[0]);
        skuList.add(productIds[1]);

        // 구글 서버에 구매상품 리스트 질의(Query)
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);
        // On a non-OK code or a null list, the callback returns early and the previous `purchases`
        // value is kept.
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuList) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                if(skuList == null) {
                    return;
                }
                purchases = skuList;
            }
        });
    }

    // Implements PurchasesUpdatedListener
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // 결제 완료 후 자동으로 호출되는 메소드
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Each purchase is handled in list order, but the buy_coin check below can end the
            // whole method partway through the list.
            for (Purchase purchase : purchases) {
                // 결제가 완료된(PURCHASED) 상품만 소비 및 보상처리
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;

                // Consumption happens before the reward check, so a completed purchase is consumed
                // even when no points are granted for it.
                consumePurchase(purchase);

                // 상품구입 보상처리 - 이미 보상했으면 중단
                if (GamePrefs.getBuyCoin())
                    return;

                // The flag is set before the amount is chosen, so it is stored as true even when
                // the buy code matches neither case below.
                GamePrefs.setBuyCoin(true);

                // 변경된 릴레이 point를 저장
                int point = AppPrefs.getRelayPoint();
                // The buy code picks the amount. For example, with no relay point stored (default
                // 20), code 0 gives 220 and code 1 gives 520. The stored default buy code of 10
                // takes the default branch.
                switch (GamePrefs.getBuyCode()) {
                    case 0:
                        point += 200;
                        break;
                    case 1:
                        point += 500;
                        break;
                    default:
                        // Skips both saves below, so the relay point stays unchanged while
                        // buy_coin has already been set.
                        continue;
                }
                AppPrefs.setRelayPoint(point);
                // The new total is written twice: to the preference store and to SecurityStore.
                SecurityStore.saveSecurityState(point);
            }
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
            // 사용자 취소가 아닌 경우 오류 코드 표시
            String message = "Error Code=" + billingResult.getResponseCode();
            // This branch also runs when the code is OK but the list is null, which shows "Error
            // Code=0". A user cancel shows nothing.
            Context context = App.getContext();
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams params = builder.build();
        billingClient.consumeAsync(params, consumeListener);
    }
}
