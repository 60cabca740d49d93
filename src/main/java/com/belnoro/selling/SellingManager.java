/*
 * Wraps one billing-library client that loads store prices, restores owned products and runs
 * purchase flows for the app's products. initSelling must run first: it stores the activity and
 * callback, reads the product ID array and starts the connection. Once setup succeeds,
 * subscription prices are fetched and then one-time prices, while owned subscriptions and one-time
 * items are queried alongside. Purchases started by buyItem, subscribe or inAPP_Kupi_ime all
 * return through one purchases-updated listener. That listener consumes or acknowledges each one
 * according to the shared isConsumable flag and reports the shared currentItem index. Every result
 * reaches callers only through the ISelling callback.
 */
package com.belnoro.selling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;

import java.util.ArrayList;
import java.util.List;

public class SellingManager  {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static SellingManager singleton;

    private Activity mActivity;

    BillingClient billingClient;
    List<ProductDetails> skuDetailsListForAnalitic = new ArrayList<>();
    StateData stateData;
    /**
     * Product IDs from the sellingIds array resource. A position string passed to buyItem,
     * subscribe or cancelSubscribe is an index into this array, and getItemPosition maps an ID
     * back to its index.
     */
    String[] skuList;
    SkuDetails skuDetailsInapp;
    /**
     * Index of the item whose purchase is in progress. It is set before a flow starts and sent
     * back through itemBuyed once the purchase is consumed or acknowledged. It stays -1 until a
     * buy method runs.
     */
    int currentItem = -1;

    /**
     * Set by buyItem and subscribe and read by handlePurchase to choose between consuming and
     * acknowledging. inAPP_Kupi_ime leaves it unchanged, so it keeps the value from the last
     * buyItem or subscribe call.
     */
    private boolean isConsumable = true,isSubscribe=false;

    //------- IN APP--------
    class inApp_Article {
        String ime;
        String google_ID;
        String skuType;
        Boolean isConsumable;
        String google_title;
        String google_opis;

        inApp_Article(String google_ime, String google_ID,String skuType,Boolean isConsumable,String google_title,String google_opis) {
            this.ime = google_ime;
            this.google_ID = google_ID;
            this.skuType = skuType;
            this.isConsumable = isConsumable;
            this.google_title = google_title;
            this.google_opis = google_opis;
        }
        /**
         * Default entry: product type INAPP and consumable, with the text fields empty.
         */
        inApp_Article() {
            this.ime = "";
            this.google_ID = "";
            this.skuType = BillingClient.ProductType.INAPP;
            this.isConsumable = true;
            this.google_title = "";
            this.google_opis = "";
        }

        public String getIme() {
            return ime;
        }

        public void setIme(String ime) {
            this.ime = ime;
        }

        public String getGoogle_ID() {
            return google_ID;
        }

        public void setGoogle_ID(String google_ID) {
            this.google_ID = google_ID;
        }

        public String getSkuType() {
            return skuType;
        }

        public void setSkuType(String skuType) {
            this.skuType = skuType;
        }

        public Boolean getConsumable() {
            return isConsumable;
        }

        public void setConsumable(Boolean consumable) {
            isConsumable = consumable;
        }

        public String getGoogle_title() {
            return google_title;
        }

        public void setGoogle_title(String google_title) {
            this.google_title = google_title;
        }

        public String getGoogle_opis() {
            return google_opis;
        }

        public void setGoogle_opis(String google_opis) {
            this.google_opis = google_opis;
        }
    }

    /**
     * Registry filled by add_InApp and searched by name in inAPP_Kupi_ime.
     */
    List<inApp_Article> inApp_lista = new ArrayList<>();
    /**
     * Article chosen by the most recent inAPP_Kupi_ime call; it starts as a default article.
     */
    inApp_Article o_inApp = new inApp_Article();
    /**
     * Single-ID list that inAPP_Kupi_ime clears and refills as its query input.
     */
    List<String> listaKupovine = new ArrayList<>();

    public static SellingManager getInstance() {
        if (singleton == null) {
            singleton = new SellingManager();
        }
        return singleton;
    }

    private ISelling iSelling;

    /**
     * Must be called before any other method, because the billing client, skuList, stateData and
     * the callback are only set here.
     */
    public void initSelling(Activity activity,ISelling ISell) {
        mActivity = activity;
        iSelling= ISell;
        skuList = activity.getResources().getStringArray(R.array.sellingIds);
        stateData = new StateData(activity);
        // The connection starts last because its setup callback uses skuList, stateData and
        // iSelling, which must already be assigned.
        SetupBillingClient();
    }

    private void SetupBillingClient() {

        // Every purchase flow launched by this class reports here. On OK each purchase is handled;
        // a cancelled or failed result is ignored.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }

        };

        // Pending purchases are enabled, so a purchase may arrive in a state other than PURCHASED.
        // consumePurchase and acknowledgePurchase skip those.
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prices and owned items are fetched only after a successful setup. On a failed
                // setup or a disconnect, nothing is fetched and no reconnect is attempted.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    getDetails();
                    whatIsPurchased();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    //------- SELLING +++++++-------
    public void buy(String skuId,String skuType) {

        // Looks up details for the single given ID and type, then launches a purchase flow for
        // each detail returned. An unknown ID returns no details, so no flow starts.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(skuId);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result,
                                                     List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            for (SkuDetails skuD : skuDetailsList) {

                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuD)
                                        .build();
                                // The launch result is read but not acted on; the purchase outcome
                                // arrives through the purchases-updated listener.
                                BillingResult responseCode = billingClient.launchBillingFlow(mActivity, flowParams);
                                responseCode.getResponseCode();
                                }
                        }
                    }
                });

    }

    /**
     * position is a decimal index into skuList, so "2" buys skuList[2]. A non-numeric string
     * throws NumberFormatException, and an index past the end throws before any query. isExpected
     * becomes the consume flag: true consumes the purchase so it can be bought again, false only
     * acknowledges it.
     */
    public void buyItem(String position, boolean isExpected){
        currentItem=Integer.parseInt(position);
        isConsumable=isExpected;
        isSubscribe=false;
        buy(skuList[currentItem],BillingClient.SkuType.INAPP);
    }
    /**
     * Subscriptions are never consumed, so isConsumable is forced to false and the purchase will
     * be acknowledged.
     */
    public void subscribe(String position){
        currentItem=Integer.parseInt(position);
        isConsumable=false;
        isSubscribe=true;
        buy(skuList[currentItem],BillingClient.SkuType.SUBS);

    }

    /**
     * Opens the store's subscription-management page for the product at that index and this app's
     * package, using an ACTION_VIEW intent. The method itself does not cancel anything.
     */
    public void cancelSubscribe(String position){
        int pos = Integer.parseInt(position);
        String sub_url ="https://play.google.com/store/account/subscriptions?sku="+skuList[pos]+"&package="+mActivity.getApplicationContext().getPackageName();
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(sub_url)));
    }
    //############# IN APP   ########
    public void inAPP_Kupi_ime(String PositionKojiKupuje,String position){

        // currentItem comes from position, independent of which article matches by name.
        currentItem=Integer.parseInt(position);

        // The loop does not stop at a match, so among duplicate names the last one wins. With no
        // match, o_inApp keeps the previously selected article.
        for (inApp_Article inApp:inApp_lista) {
            if(inApp.ime.equals(PositionKojiKupuje)){
                o_inApp =inApp;
                Log.e("kupiiii","o_InApp: "+o_inApp);
                Log.e("kupiiii","inApp_lista: "+inApp);

            }
        }

        listaKupovine.clear();
        listaKupovine.add(o_inApp.google_ID);
        // Specify a list of product details to retrieve
        Log.e("kupiiii","o_inApp.google_ID: "+ o_inApp.google_ID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        // The query type comes from the article, so INAPP and SUBS entries both work here.
        params.setSkusList(listaKupovine).setType(o_inApp.skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result,
                                                     List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            for (SkuDetails skuD : skuDetailsList) {


                                 // Kept in a field because subKupovina reads the detail from there
                                 // rather than taking it as an argument.
                                 skuDetailsInapp =skuD;
                                Log.e("kupiiii","o_inApp.skuDetailsInapp: "+ skuDetailsInapp);

                                subKupovina();
                            }
                        }
                    }
                });

    }

    /**
     * Registers a product for lookup by name; title and description start empty. A repeated name
     * is appended, not replaced.
     */
    public void add_InApp(String google_ime, String google_ID,String skuType,Boolean isConsumable){
        inApp_lista.add(new inApp_Article(google_ime,google_ID,skuType,isConsumable,"",""));
    }

    /**
     * Launches the flow for the detail last stored by inAPP_Kupi_ime; the result is returned
     * through the purchases-updated listener.
     */
    private void subKupovina(){

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsInapp)
                .build();
        BillingResult responseCode = billingClient.launchBillingFlow(mActivity, flowParams);
        responseCode.getResponseCode();
    }
    /**
     * Queries every ID from sellingIds as a one-time product and appends each price with its index
     * to allPRices. getDetails calls this after its own subscription query completes.
     */
    public void getDetailsForINN() {
        String[] skuList = mActivity.getResources().getStringArray(R.array.sellingIds);
        Log.e("initSelling","Prices :   6  skuList  "+skuList);
        List<QueryProductDetailsParams.Product> products= new ArrayList<>();
        for (int i =0; i <skuList.length;i++){
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(skuList[i]);
            productBuilder.setProductType(BillingClient.ProductType.INAPP);
            products.add(productBuilder.build());
        }// Specify a list of product details to retrieve
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        products)
                .build();

        billingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && productDetailsList != null) {
                            for (ProductDetails skuD:productDetailsList) {
                                Log.e("pricesTest12345", "onProductDetailsResponse: "+skuD.getProductId()+"  "
                                        +skuD.getName()+"  "+skuD.getTitle()+"  "+skuD.getDescription()+"  " );

                                // getOneTimePurchaseOfferDetails is the price source for INAPP
                                // products, as opposed to the subscription offers read in
                                // getDetails.
                                Log.e("pricesTest12323e","onSkuDetailsResponseSS: "+skuD.getOneTimePurchaseOfferDetails().getFormattedPrice() + "  - " + skuD.getProductId() + " position: " +getItemPosition(skuD.getProductId())+" Descr: "+skuD.getDescription()+ "Type" +skuD.getProductType());

                                    // Each product adds "price*index_". For example, the ID at
                                    // index 2 priced "1.99" appends "1.99*2_", so a receiver can
                                    // split on "_" and then on "*".
                                    allPRices = allPRices + skuD.getOneTimePurchaseOfferDetails().getFormattedPrice()+ "*" +getItemPosition(skuD.getProductId())+"_";
                                    skuDetailsListForAnalitic.add(skuD);
                            }
                            Log.e("pricesTest12323e","Prices :   33 test 123123123");
                            // setPrices receives the whole accumulated string, including any
                            // subscription segments appended earlier by getDetails.
                            iSelling.setPrices(allPRices);
                        }else {
                            Log.e("pricesTest12323e","no response code :   14");
                        }
                    }
                }
        );
    }
    /**
     * Price string shared by both detail queries. Each query only appends to it, so it grows with
     * every call.
     */
    String allPRices="";
    /**
     * Queries every ID from sellingIds as a subscription product, appends each subscription price,
     * and then chains into getDetailsForINN.
     */
    public void getDetails() {
        Log.e("initSelling","Prices :   6" );
        String[] skuList = mActivity.getResources().getStringArray(R.array.sellingIds);
        List<QueryProductDetailsParams.Product> products= new ArrayList<>();
            for (int i =0; i <skuList.length;i++){
            QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(skuList[i]);
            productBuilder.setProductType(BillingClient.ProductType.SUBS);
            products.add(productBuilder.build());
            }// Specify a list of product details to retrieve
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                            products)
                    .build();

            billingClient.queryProductDetailsAsync(
                    params,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && productDetailsList != null) {
                                for (ProductDetails skuD:productDetailsList) {
                                    Log.e("pricesTest1238888","onSkuDetailsResponseSS: "
                                            +skuD.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()+ "  - "
                                            + skuD.getProductId()+ " position: "
                                            +getItemPosition(skuD.getProductId())+" Descr: "
                                            +skuD.getDescription()+ "Type" +skuD.getProductType());

                                    // Uses the first pricing phase of the first offer, and appends
                                    // "price_" with no index. For example, a product priced "4.99"
                                    // adds "4.99_", which lacks the "*" that one-time segments
                                    // carry.
                                    allPRices = allPRices + skuD.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()+"_";
                                    skuDetailsListForAnalitic.add(skuD);
                                }
                                Log.e("pricesTest1238888","Prices :   7 innapp");
                                iSelling.setPrices(allPRices);
                            }else {
                                Log.e("pricesTest1238888","no response code :   14");
                            }
                            // Runs whatever the subscription result, so one-time prices are
                            // requested only after the subscription pass ends. This keeps the two
                            // sets of appends to allPRices in that order.
                            getDetailsForINN();
                        }
                    }
            );
    }

    /**
     * Linear search of skuList that returns the index of the first equal ID, so the second entry
     * gives 1. An unknown ID also returns 0, the same as the first entry.
     */
    public int getItemPosition(String s_ID){
        for (int i = 0; i<skuList.length;i++){
            Log.e("pricesTest547", "getItemPosition: " +  s_ID + "   -   " + skuList[i]);
            if(skuList[i].equals(s_ID)) return i;
        }
        return 0;
    }

    /**
     * Applies to every purchase from the listener, using the flag set by the last buyItem or
     * subscribe call, not the product in the purchase.
     */
    private void handlePurchase(Purchase purchase) {
        if(isConsumable){
            consumePurchase(purchase);
            Log.e("kupiii","consumePurchase");
        }else{
            acknowledgePurchase(purchase);
            Log.e("kupiii","acknowledgePurchase");
        }
        Log.e("kupiii","handlePur");
    }

    /**
     * Consuming lets a one-time product be bought again. A purchase in any state other than
     * PURCHASED, such as pending, is left untouched.
     */
    void consumePurchase(Purchase purchase){
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // currentItem is read when the response arrives, so it reports the item from
                    // the most recent buy call, as a decimal string.
                    iSelling.itemBuyed(currentItem+"");
                    Log.e("consumePurchase", "onconsumePurchase: " + currentItem);}
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Only a purchased, not yet acknowledged purchase is sent. An already acknowledged one
     * produces no itemBuyed callback.
     */
    void acknowledgePurchase(Purchase purchase){
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    iSelling.itemBuyed(currentItem+"");
                                    Log.e("acknowledgePurchase", "onAcknowledgePurchaseResponse: " + currentItem);
                                }


                            }
                        };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Restores ownership at startup with two independent queries. Owned subscriptions decide
     * between subscribed and unSubscribed, and owned one-time products are recorded in stateData.
     */
    void whatIsPurchased(){

        try {
            PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
                public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
                    boolean hasPurchased = false;
                    if (purchases != null) {
                        for (Object item : purchases) {
                            // The listener takes a raw List, so each element is type-checked
                            // before its state is read.
                            if (item instanceof Purchase
                                    && ((Purchase) item).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                hasPurchased = true;
                                break;
                            }
                        }
                    }
                    // A failed query and an empty or unpurchased result both lead to unSubscribed.
                    // subscribed always receives "0", whichever subscription is owned.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK  && hasPurchased){
                        iSelling.subscribed("0");
                    } else {
                        iSelling.unSubscribed();
                    }
                }
            };
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    purchasesResponseListener
            );
            PurchasesResponseListener purchasesResponseListener1 = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult information, List<Purchase> purchases) {
                    // check billingResult
                    if(information.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                        continue;
                                    }
                                    // Only the first product ID of each purchased entry is
                                    // recorded as unlocked.
                                    stateData.addPremiumSound(purchase.getProducts().get(0));
                                    Log.e("itemList", "unlocked: " + purchase.getProducts().get(0));
                        }
                    }
                }
            };
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    purchasesResponseListener1
            );
        } catch (Exception e){
            // This catch covers only exceptions thrown while building or sending the queries; the
            // listeners run after these calls return and are not covered.
            Log.e("SellingManager", "onPurchaseHistoryResponse: ");
        }

    }
}
