/*
 * Links Google Play Billing to the game's Lua layer through static calls, with results posted to
 * AppActivity.callLuaScript under id 4099. init builds one shared BillingClient and connects it.
 * Once setup succeeds, it loads details for the fixed SKU list, filling productList for
 * getProducts and detailsMap for iapPay, then checks owned purchases. Purchases from the update
 * listener, queryPurchase and iapCheck all pass through processPurchases, which stores them in
 * purchaseMap and reports one to Lua; iapClear consumes a stored purchase. iapPay, iapClear and
 * iapCheck use billingClient, which only init sets.
 */
package com.sdk.googlebill;

import android.content.Context;
import android.util.Log;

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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.AppActivity;
import org.cocos2dx.lib.LuaInterface;
import org.cocos2dx.lib.service.SDKClass;
import org.json.JSONObject;

public class SDKGBill extends SDKClass {
    private static String TAG = "SDKGBill";
    /**
     * Shared by every static method; null until init runs, and replaced by a new client on each
     * init call.
     */
    private static BillingClient billingClient;
    /**
     * Product ids requested in querySkuDetails; its size is the count the details reply is checked
     * against.
     */
    private static final List<String> LIST_OF_SKUS = new ArrayList<>(Arrays.asList(
            "yypoker_60_diamond", "yypoker_300_diamond", "yypoker_788_diamond",
            "yypoker_1218_diamond", "yypoker_2048_diamond", "yypoker_2988_diamond",
            "yypoker_4488_diamond", "yypoker_6468_diamond"));
    /**
     * One map per product with pId, price, priceSymbol and formatPrice; replaced whole on each OK
     * details reply, and null before the first one, which makes getProducts return an empty
     * string.
     */
    private static List<HashMap> productList;
    /**
     * Keyed by SKU so iapPay can find the SkuDetails needed to launch a purchase; a pId missing
     * here fails the purchase at once.
     */
    private static Map<String, SkuDetails> detailsMap = new HashMap<>();
    /**
     * Keyed by the profile id each purchase carries, which is the dId given to iapPay. It is
     * rebuilt on every non-empty processPurchases call; if two purchases share a key, the later
     * one in the list wins.
     */
    private static Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Handles the async reply to querySkuDetails. Only an OK reply with a non-null list changes
     * state, and it swaps in new productList and detailsMap objects instead of changing the old
     * ones.
     */
    private static SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            if (billingResult == null) {
                Log.e(TAG, "onSkuDetailsResponse: null BillingResult");
                return;
            }

            Log.e(TAG, "skuDetailsList" + skuDetailsList);
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    int expectedSkuDetailsCount = LIST_OF_SKUS.size();
                    if (skuDetailsList == null) {
                        Log.e(TAG, "onSkuDetailsResponse: skuDetailsList = null." + "Expected " + expectedSkuDetailsCount + ", Found null SkuDetails. " + "Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                    } else {
                        // price and formatPrice both get the formatted price text, while
                        // priceSymbol gets the ISO currency code, such as USD.
                        List<HashMap> productList1 = new ArrayList<>();
                        for (SkuDetails skuDetail : skuDetailsList) {
                            HashMap productOne = new HashMap();
                            productOne.put("pId", skuDetail.getSku());
                            productOne.put("price", skuDetail.getPrice());
                            productOne.put("priceSymbol", skuDetail.getPriceCurrencyCode());
                            productOne.put("formatPrice", skuDetail.getPrice());
                            productList1.add(productOne);
                        }
                        productList = productList1;
                        Log.e(TAG, "productList--" + productList);
                        Map<String, SkuDetails> newMaps = new HashMap<>();
                        for (SkuDetails detail : skuDetailsList) {
                            newMaps.put(detail.getSku(), detail);
                        }
                        detailsMap = newMaps;
                        int skuDetailsCount = skuDetailsList.size();
                        // A count mismatch, such as 6 found out of 8, is only logged; those 6 can
                        // still be bought, and the other 2 fail in iapPay.
                        if (skuDetailsCount == expectedSkuDetailsCount) {
                            Log.i(TAG, "onSkuDetailsResponse: Found " + skuDetailsCount + " SkuDetails");
                        } else {
                            Log.e(TAG, "onSkuDetailsResponse: " + "Expected " + expectedSkuDetailsCount + ", Found " + skuDetailsCount + " SkuDetails. " + "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.");
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                    Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                    break;
                default:
                    Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }
        }
    };

    /**
     * Receives the result of each billing flow started by iapPay. An OK code passes the list to
     * processPurchases; cancel, already-owned and developer-error codes each send payStatus 2 to
     * Lua. Other codes match no case and send nothing.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult == null) {
                Log.e(TAG, "onPurchasesUpdated: null BillingResult");
                return;
            }
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage");
            HashMap<String, Object> resultMap = new HashMap<>();
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                        processPurchases(null);
                    } else {
                        processPurchases(purchases);
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                    resultMap.put("payStatus", 2);
                    AppActivity.getInstance().callLuaScript(4099, resultMap);
                    break;
                // An unconsumed owned item blocks buying the same SKU again until iapClear
                // consumes it.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                    resultMap.put("payStatus", 2);
                    AppActivity.getInstance().callLuaScript(4099, resultMap);
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    resultMap.put("payStatus", 2);
                    AppActivity.getInstance().callLuaScript(4099, resultMap);
                    Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " + "does not recognize the configuration. If you are just getting started, " + "make sure you have configured the application correctly in the " + "Google Play Console. The SKU product ID must match and the APK you " + "are using must be signed with release keys.");
                    break;
            }
        }
    };

    @Override
    public void init(Context context) {
        super.init(context);
        Log.e(TAG, "SDKGBill--:INIT");
        initBillClient(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After endConnection this client can't be reused, so only a new init, which builds a
        // fresh client, brings billing back.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    private void initBillClient(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // Registers purchasesUpdatedListener, so every purchase result from launchBillingFlow
        // reaches it.
        billingClient = builder.setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        // A new client is not connected yet, so connecting starts here; the result arrives later
        // in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: startConnection...");
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "BillingClient: startConnection success");
                        // Both queries run only after setup succeeds. Details must load before
                        // iapPay can find a SKU, and queryPurchase reports purchases already
                        // owned.
                        querySkuDetails();
                        queryPurchase();
                    } else {
                        Log.i(TAG, "BillingClient Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" +
                                billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logs here; no reconnect is started.
                    Log.e(TAG, "BillingClient: startConnection fail");
                }
            });
        }
    }

    /**
     * Requests details for all SKUs in LIST_OF_SKUS as in-app products; the reply arrives later in
     * skuDetailsResponseListener.
     */
    private static void querySkuDetails() {
        Log.d(TAG, "querySkuDetails--list==" + LIST_OF_SKUS);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(LIST_OF_SKUS);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    /**
     * Reads owned in-app purchases from the client at once and passes them to processPurchases. A
     * null result or list is passed on as null, which sends payStatus 2. When the client isn't
     * ready, it returns with no Lua message.
     */
    private static void queryPurchase() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }

        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null) {
            Log.i(TAG, "queryPurchases: null purchase result");
            processPurchases(null);
        } else {
            if (result.getPurchasesList() == null) {
                Log.i(TAG, "queryPurchases: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(result.getPurchasesList());
            }
        }
    }

    /**
     * Turns a purchase list into one Lua message. A null or empty list sends payStatus 2.
     * Otherwise purchaseMap is rebuilt and only the first purchase is reported: payStatus 1, order
     * id as tId, profile and account ids as dId and uId, and token as receiptStr. For example, two
     * owned purchases give one message for the first; the second stays only in purchaseMap.
     */
    private static void processPurchases(List<Purchase> purchasesResult) {
        HashMap<String, Object> resultMap = new HashMap<>();
        if (purchasesResult != null) {
            Log.d(TAG, "processPurchases: " + purchasesResult.size() + " purchase(s)");
            if (purchasesResult.size() == 0) {
                Log.d(TAG, "processPurchases: with zero purchases");
                resultMap.put("payStatus", 2);
                AppActivity.getInstance().callLuaScript(4099, resultMap);
                return;
            } else {
                if (isUnchangedPurchaseList(purchasesResult)) {
                    Log.d(TAG, "processPurchases: Purchase list has not changed");
                    return;
                }
                Log.d(TAG, "purchases--" + purchasesResult);
                Map<String, Purchase> newMaps = new HashMap<>();
                for (Purchase one : purchasesResult) {
                    newMaps.put(one.getAccountIdentifiers().getObfuscatedProfileId(), one);
                }
                purchaseMap = newMaps;
                Purchase oneResult = purchasesResult.get(0);
                resultMap.put("payStatus", 1);
                resultMap.put("tId", oneResult.getOrderId());
                resultMap.put("dId", oneResult.getAccountIdentifiers().getObfuscatedProfileId());
                resultMap.put("uId", oneResult.getAccountIdentifiers().getObfuscatedAccountId());
                resultMap.put("receiptStr", oneResult.getPurchaseToken());
                AppActivity.getInstance().callLuaScript(4099, resultMap);

                try {
                    // Sends the same map as URL-encoded UTF-8 JSON under CLIENT_PAY_SUCCESS. A
                    // failure here is only printed and doesn't undo the Lua message already sent.
                    LuaInterface.tarckTa("CLIENT_PAY_SUCCESS", URLEncoder.encode(new JSONObject(resultMap).toString(), "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }else{
            Log.d(TAG, "processPurchases: with no purchases");
            resultMap.put("payStatus", 2);
            AppActivity.getInstance().callLuaScript(4099, resultMap);
            return;
        }
    }

    /**
     * Returns null when no stored purchase has this key, which iapClear treats as nothing to
     * consume.
     */
    private static Purchase getPurchase(String pid) {
        return purchaseMap.get(pid);
    }
    private static boolean isUnchangedPurchaseList(List<Purchase> purchasesResult) {
        // Always treats the purchase list as changed.
        return false;
    }

    /**
     * Returns the products as URL-encoded JSON shaped {"products":[...]}. It returns an empty
     * string when details haven't arrived, came back empty, or encoding throws.
     */
    public static String getProducts(){
        if (productList == null || productList.size() == 0) {
            Log.e(TAG, "getProducts");
            return "";
        } else {
            try {
                HashMap resultMap = new HashMap<>();
                resultMap.put("products", productList);
                return URLEncoder.encode(new JSONObject(resultMap).toString(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Starts a purchase for pId, attaching uId and dId as account and profile ids, so they come
     * back in processPurchases as uId and dId. Without loaded details it replies payStatus 2 at
     * once; if launching fails, only a log follows.
     */
    public static void iapPay(  String uId,String pId,String dId){
        Log.e(TAG, "iapPay--"+"uId="+uId+"&pId="+pId+"&dId="+dId);
        SkuDetails skuDetails = detailsMap.get(pId);
        if (skuDetails == null) {
            Log.e(TAG, "no details--pid="+pId);
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("payStatus", 2);
            resultMap.put("dId", dId);
            resultMap.put("tips", "device support error");
            AppActivity.getInstance().callLuaScript(4099, resultMap);
        } else {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(uId).setObfuscatedProfileId(dId).build();
            // Shows the Play purchase screen over AppActivity; the outcome arrives later in
            // purchasesUpdatedListener, not in this return value.
            BillingResult billResult = billingClient.launchBillingFlow(AppActivity.getInstance(), billingFlowParams);
            int payReturnCode = billResult.getResponseCode();
            if (payReturnCode != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "open pay fail code==" + payReturnCode);
            }
        }
    }

    /**
     * Consumes the stored purchase for pId so the product can be bought again. The consume outcome
     * only affects the logs; nothing is sent to Lua.
     */
    public static void iapClear(String uId,String pId){
        Purchase purchase = getPurchase(pId);
        if (purchase == null) {
            Log.e(TAG, "iapClear no purchase:" + pId);
            return;
        }
        // Pending purchases are left alone until they reach the PURCHASED state.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.e(TAG, "purchase no purchased:" + pId);
            return;
        }
        Log.e(TAG, "iapClear purchase:" + pId);
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "iapClear success");
                }}};
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Reads owned purchases again and reports them to Lua the same way as after connection setup.
     */
    public static void iapCheck(String uId){
        queryPurchase();
    }
}
