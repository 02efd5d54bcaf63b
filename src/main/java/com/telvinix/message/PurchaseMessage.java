/*
 * A mutable record of one purchase's outcome: create() returns an empty instance, and each setter
 * stores its field and returns the same object, so calls chain. Success is read only from the
 * error code. Getters exist for the product fields, while billing, error and price amount can be
 * seen only through toString.
 */
package com.telvinix.message;

/**
 * The outcome of one purchase, handed by the purchase providers to the tools' trackers.
 */
public class PurchaseMessage {
    private String mBilling;
    /**
     * 0 means success; the field starts at 0, so a message whose code is never set counts as
     * successful.
     */
    private int mErrorCode;
    private String mErrorMessage;
    private String mId;
    private String mTitle;
    private String mDescription;
    private String mPrice;
    private String mPriceAmount;
    private String mCurrencyCode;
    private String mData;
    private String mSignature;

    public static PurchaseMessage create() {
        return new PurchaseMessage();
    }

    /**
     * @return true when the error code is 0
     */
    public boolean isSuccessful() {
        // Example: create().setErrorCode(-1005) gives false, while create().setId("gold") alone
        // gives true.
        return mErrorCode == 0;
    }

    public PurchaseMessage setBilling(String billing) {
        mBilling = billing;
        return this;
    }

    public PurchaseMessage setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public PurchaseMessage setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
        return this;
    }

    public PurchaseMessage setId(String id) {
        mId = id;
        return this;
    }

    public PurchaseMessage setTitle(String title) {
        mTitle = title;
        return this;
    }

    public PurchaseMessage setDescription(String description) {
        mDescription = description;
        return this;
    }

    public PurchaseMessage setPrice(String price) {
        mPrice = price;
        return this;
    }

    public PurchaseMessage setPriceAmount(String priceAmount) {
        mPriceAmount = priceAmount;
        return this;
    }

    public PurchaseMessage setCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
        return this;
    }

    public PurchaseMessage setData(String data) {
        mData = data;
        return this;
    }

    public PurchaseMessage setSignature(String signature) {
        mSignature = signature;
        return this;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public String getData() {
        return mData;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Leaves out description, data and signature; data and signature appear only through their
        // getters.
        return "PurchaseMessage{billing=" + mBilling + ", errorCode=" + mErrorCode + ", errorMessage=" + mErrorMessage
                + ", id=" + mId + ", title=" + mTitle + ", price=" + mPrice + ", priceAmount=" + mPriceAmount
                + ", currencyCode=" + mCurrencyCode + "}";
    }
}
