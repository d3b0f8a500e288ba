/*
 * Exercises the billing module through Lua entry points and by calling its private listeners
 * through reflection. Each test checks the answers read through lua(4099) and what the module
 * logs. The billing client in these tests never connects, so paths that need the store end at a
 * logged refusal, while store results are injected straight into the listeners. Each purchase
 * carries its dId in its token and profile id, so every Lua answer can be traced to its order.
 */
package com.sdk.googlebill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.AppTestBase;
import org.cocos2dx.lib.LuaInterface;
import org.cocos2dx.lib.SDKWrapper;
import org.json.JSONObject;
import org.junit.Test;

public class BillTest extends AppTestBase {
    private static final String SKU = "yypoker_60_diamond";

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("").build();
    }

    /**
     * The state is passed through as purchaseState; the tests use 0 for a purchase the module
     * treats as bought and 4 for one it does not.
     */
    private static Purchase purchase(String dId, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"org.cocos2dx.qp\",\"productId\":\"" + SKU
                + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"tok-" + dId
                + "\",\"obfuscatedAccountId\":\"u1\",\"obfuscatedProfileId\":\"" + dId + "\"}", "signature");
    }

    /** The listener that the billing client answers purchases on. */
    private static PurchasesUpdatedListener purchases() throws Exception {
        // Read from the instance registered in SDKWrapper, so the test drives the same module the
        // app created.
        Field field = SDKGBill.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        return (PurchasesUpdatedListener) field.get(SDKWrapper.getInstance().getSDKClass("SDKGBill"));
    }

    @Test
    public void unpaidHereAndProductsAfterAnOkSkuResponse() throws Exception {
        // No product details have arrived yet, so the product string is empty and paying answers
        // Lua at once with payStatus 2.
        assertEquals("", LuaInterface.getProducts());
        LuaInterface.iapPay("u1", SKU, "d1");
        JSONObject unpaid = lua(4099).get(0);
        assertEquals(2, unpaid.getInt("payStatus"));
        assertEquals("d1", unpaid.getString("dId"));
        assertEquals("device support error", unpaid.getString("tips"));

        Field field = SDKGBill.class.getDeclaredField("skuDetailsResponseListener");
        field.setAccessible(true);
        // A static field, so it is read with a null instance.
        SkuDetailsResponseListener skus = (SkuDetailsResponseListener) field.get(null);
        skus.onSkuDetailsResponse(result(BillingResponseCode.OK), Collections.singletonList(new SkuDetails(
                "{\"productId\":\"" + SKU + "\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}")));
        // An error response with no list must not wipe the products stored from the OK response
        // just before.
        skus.onSkuDetailsResponse(result(BillingResponseCode.ERROR), null);
        // The product string comes URL-encoded, so it is decoded before parsing.
        JSONObject product = new JSONObject(URLDecoder.decode(LuaInterface.getProducts(), "utf-8"))
                .getJSONArray("products").getJSONObject(0);
        assertEquals(SKU, product.getString("pId"));
        assertEquals("$0.99", product.getString("price"));
        assertEquals("USD", product.getString("priceSymbol"));

        // With details the billing flow is launched; the unconnected client only refuses.
        LuaInterface.iapPay("u1", SKU, "d2");
        assertTrue(logs("SDKGBill").contains("open pay fail code==" + BillingResponseCode.SERVICE_DISCONNECTED));
        // The refused launch adds no Lua answer; the single answer is the unpaid one from the
        // first pay.
        assertEquals(1, lua(4099).size());
    }

    @Test
    public void purchaseUpdatesReachLua() throws Exception {
        // A purchase with state 0 answers Lua with payStatus 1 and also logs a pay-success
        // analytics event carrying its dId.
        purchases().onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("d1", 0)));
        JSONObject paid = lua(4099).get(0);
        assertEquals(1, paid.getInt("payStatus"));
        assertEquals("GPA.1", paid.getString("tId"));
        assertEquals("d1", paid.getString("dId"));
        assertEquals("u1", paid.getString("uId"));
        assertEquals("tok-d1", paid.getString("receiptStr"));
        JSONObject event = new JSONObject(logs("ThinkingAnalyticsSDK").get(0));
        assertEquals("CLIENT_PAY_SUCCESS", event.getString("#event_name"));
        assertEquals("d1", event.getJSONObject("properties").getString("dId"));

        // An OK code with an empty list counts as unpaid, just like the error codes.
        int[] unpaid = {BillingResponseCode.OK, BillingResponseCode.USER_CANCELED,
                BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.DEVELOPER_ERROR};
        for (int code : unpaid) purchases().onPurchasesUpdated(result(code), Collections.emptyList());
        purchases().onPurchasesUpdated(result(BillingResponseCode.OK), null);
        purchases().onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        List<JSONObject> lua = lua(4099);
        // One paid answer plus four from the empty lists makes five, so only one of the two
        // null-list calls answers Lua.
        assertEquals(6, lua.size());
        for (JSONObject answer : lua.subList(1, 6)) assertEquals(2, answer.getInt("payStatus"));
    }

    @Test
    public void clearConsumesOnlyABoughtPurchaseAndCheckNeedsAConnection() throws Exception {
        // Both purchases go through the listener first, so the module knows them by dId before the
        // clears.
        purchases().onPurchasesUpdated(result(BillingResponseCode.OK), Arrays.asList(purchase("d1", 0), purchase("d2", 4)));
        LuaInterface.iapClear("u1", "d1");
        LuaInterface.iapClear("u1", "d2");
        // d3 was never passed in, so it reaches the no-purchase branch.
        LuaInterface.iapClear("u1", "d3");
        List<String> log = logs("SDKGBill");
        assertTrue(log.contains("iapClear purchase:d1"));
        assertTrue(log.contains("purchase no purchased:d2"));
        assertTrue(log.contains("iapClear no purchase:d3"));

        LuaInterface.iapCheck("u1");
        assertTrue(logs("SDKGBill").contains("queryPurchases: BillingClient is not ready"));
        // The one answer comes from the update above, so the not-bought d2 produced none and the
        // failed check added none.
        assertEquals(1, lua(4099).size());
    }
}
