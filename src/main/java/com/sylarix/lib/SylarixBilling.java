/*
 * Lets native code reach billing through a pluggable IBilling implementation. init installs the
 * implementation, and the static requestData and requestPurchase calls forward to it, doing
 * nothing until init has run. Two native methods accept an array of ItemDetails, and a cancel flag
 * with a PurchaseDetails, which returns a boolean.
 */
package com.sylarix.lib;

import java.io.Serializable;

public class SylarixBilling
{
    /**
     * Static and shared by all callers; a later init replaces it, and init(null) turns forwarding
     * off again.
     */
    private static IBilling impl;

    public interface IBilling
    {
        void requestData();

        void requestPurchase(String sku, String developerPayload);
    }

    public static void init(IBilling billing)
    {
        impl = billing;
    }

    public static void requestData()
    {
        if (impl != null) impl.requestData();
    }

    public static void requestPurchase(String sku, String developerPayload)
    {
        if (impl != null) impl.requestPurchase(sku, developerPayload);
    }

    public static class ItemDetails
    {
        private String mSku;
        private String mPrice;

        public ItemDetails(String sku, String price)
        {
            mSku = sku;
            mPrice = price;
        }

        public String getPrice() {
            return mPrice;
        }

        public String getSku() {
            return mSku;
        }
    }

    /**
     * Implements Serializable, so all five String fields are included whenever an instance is
     * serialized.
     */
    public static class PurchaseDetails implements Serializable
    {
        private String mOrderId;
        private String mSku;
        private String mPayload;
        private String mReceipt;
        private String mStore;

        public PurchaseDetails(String sku, String payload, String orderId)
        {
            mSku = sku;
            mPayload = payload;
            mOrderId = orderId;
        }

        /**
         * Returns this so it can be chained, e.g. new PurchaseDetails(sku, payload,
         * id).addReceipt(r).addStore(s); receipt and store stay null until set.
         */
        public PurchaseDetails addReceipt(String receipt)
        {
            mReceipt = receipt;
            return this;
        }

        public PurchaseDetails addStore(String store)
        {
            mStore = store;
            return this;
        }

        public String getOrderId()
        {
            return mOrderId;
        }

        public String getPayload()
        {
            return mPayload;
        }

        public String getReceipt()
        {
            return mReceipt;
        }

        public String getSku()
        {
            return mSku;
        }

        public String getStore()
        {
            return mStore;
        }
    }

    public static native void nativeOnDataResponse(ItemDetails data[]);
    public static native boolean nativeOnPurchaseResponse(boolean canceled, PurchaseDetails data);
}
