/*
 * Replaces the Play Billing client with a Mockito mock while the activity starts. The mock
 * connects asynchronously on the main thread and reports one monthly subscription on the first
 * purchase query. The test waits until the app has stored the subscription and set its view
 * model's subscribed value. It then checks that asking for an interstitial adds no new dialog.
 */
package com.belnoro.selling;

import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** A subscription that the store holds is restored at the start, and then no ads show. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAtStartTest {

    @Test
    public void aSubscriptionIsRestoredAtTheStartAndAdsStop() throws Exception {
        // Test only: a store that is connected and holds a monthly subscription.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // The purchase is built from raw JSON with a signature, in the same way the library builds
        // it from the store's reply.
        Purchase subscription = new Purchase("{\"productId\":\"premium_monthly\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        BillingClient store = mock(BillingClient.class);
        // it answers later on the main thread, as the library does
        doAnswer(call -> new Handler(Looper.getMainLooper()).post(() ->
                ((BillingClientStateListener) call.getArgument(0)).onBillingSetupFinished(ok))).when(store).startConnection(any());
        // The first query is answered with the subscription, and every later query with an empty
        // list, because Mockito repeats the last stubbed answer for all further calls.
        doAnswer(call -> {
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(ok, Collections.singletonList(subscription));
            return null;
        }).doAnswer(call -> {
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(ok, Collections.emptyList());
            return null;
        }).when(store).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        // RETURNS_SELF makes each builder setter return the builder, so the app's chained
        // configuration calls reach build(), which hands back the mocked store.
        BillingClient.Builder builder = mock(BillingClient.Builder.class, RETURNS_SELF);
        when(builder.build()).thenReturn(store);

        MainActivity activity;
        // The static mock only applies on this thread and inside the try block, so the activity
        // must create its billing client during AppRunner.start(). Closing the mock keeps it from
        // leaking into other tests, while the store built inside the block stays in use
        // afterwards.
        try (MockedStatic<BillingClient> billing = mockStatic(BillingClient.class)) {
            billing.when(() -> BillingClient.newBuilder(any())).thenReturn(builder);
            activity = AppRunner.start();
        }
        // Polls until the app has stored the subscribed flag, which happens only after the posted
        // setup callback and the purchase query have run.
        waitFor(() -> new StateData(activity).isSubscribed());
        assertTrue(ViewModelProviders.of(activity).get(RingtonesViewModel.class).getSubscribed().getValue());

        // whatever the start showed stays the last ad
        Dialog shown = ShadowDialog.getLatestDialog();
        activity.showInterstitial();
        // Advances the looper clock by 3 s so that any delayed ad display would have run before
        // the latest dialog is compared.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // assertSame checks object identity, so any newly shown dialog, even an identical one,
        // fails the test.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
