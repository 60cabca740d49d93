/*
 * Callbacks for purchase, refund, subscription, ad-removal and price events, mostly keyed by
 * product id.
 */
package com.belnoro.selling;

public interface ISelling {
    void Refund(String mItemId);

    void itemBuyed(String mItemId);

    void subscribed(String mItemId);

    void unSubscribed();

    void noAdsBuyed(boolean mSubscribed);

    void setPrices(String productId);

    void subscribeBuyed(String productId);
}
