/*
 * Builds a bare activity and hands the SellingManager singleton an ISelling listener that records
 * each callback as a string in the told list. The tests then check what was reported with no store
 * present, after a purchase broadcast acknowledged by a mocked client, and when a subscription is
 * cancelled. Because the manager is a singleton, each test depends on initSelling being called
 * again in setUp.
 */
package com.belnoro.selling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.belnoro.ringtones.data.StateData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SellingManager on the real Play Billing library, which finds no Play Store here.
 */
@RunWith(RobolectricTestRunner.class)
public class SellingManagerTest {
    /**
     * Collects callbacks in order as "verb id" strings, so a test can compare the whole sequence
     * with a single assertEquals.
     */
    private final List<String> told = new ArrayList<>();
    private Activity activity;
    private SellingManager selling;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getInstance returns the shared manager, so state set by an earlier test can carry over
        // except for what initSelling resets.
        selling = SellingManager.getInstance();
        // unSubscribed and setPrices record nothing, so these tests cannot observe them being
        // called.
        selling.initSelling(activity, new ISelling() {
            public void Refund(String mItemId) {
                told.add("refund " + mItemId);
            }

            public void itemBuyed(String mItemId) {
                told.add("bought " + mItemId);
            }

            public void subscribed(String mItemId) {
                told.add("subscribed " + mItemId);
            }

            public void unSubscribed() {
            }

            public void noAdsBuyed(boolean mSubscribed) {
                told.add("no ads");
            }

            public void setPrices(String productId) {
            }

            public void subscribeBuyed(String productId) {
                told.add("subscribe bought " + productId);
            }
        });
        // Runs any connection callbacks the real client posted during init, so the tests start
        // after setup has settled.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void withoutAStoreNothingIsPaid() {
        // billingClient is read directly; this test sits in the same package, which lets it reach
        // the field.
        assertFalse(selling.billingClient.isReady());
        assertTrue(told.isEmpty());
        assertFalse(new StateData(activity).isSubscribed());
    }

    @Test
    public void aSubscriptionTheStoreConfirmsReachesItemBuyed() {
        // Test only: a store that confirms every purchase, and a purchase it hands to the
        // library's purchase broadcast.
        BillingClient store = mock(BillingClient.class);
        doAnswer(invocation -> {
            ((AcknowledgePurchaseResponseListener) invocation.getArgument(1)).onAcknowledgePurchaseResponse(
                    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return null;
        }).when(store).acknowledgePurchase(any(), any());
        // subscribe runs against the real client, and only then is the mock swapped in, so only
        // the acknowledgement of the broadcast purchase reaches the mock.
        selling.subscribe("0");
        selling.billingClient = store;

        // Sends the action and extras that the library's purchase receiver reads: a response code,
        // a JSON purchase list and a matching signature list.
        Intent purchase = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        purchase.putExtra("RESPONSE_CODE", BillingClient.BillingResponseCode.OK);
        purchase.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(
                "{\"productId\":\"premium_monthly\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":false}")));
        purchase.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("signature")));
        activity.sendBroadcast(purchase);
        shadowOf(getMainLooper()).idle();

        // The callback carries "0", the id passed to subscribe, not the JSON's productId. It comes
        // through itemBuyed, and no subscribed or no-ads callback is recorded.
        assertEquals(Collections.singletonList("bought 0"), told);
    }

    @Test
    public void cancellingASubscriptionOpensTheStoresSubscriptionPage() {
        selling.cancelSubscribe("0");
        // The id "0" shows up in the URL as sku premium_monthly, next to the app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=premium_monthly&package=com.belnoro.ringtones",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
