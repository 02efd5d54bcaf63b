package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.GameCallback;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.TelvinixTools;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the in-app purchase providers. The game hands in its activity once through
 * setGameActivity, then starts a provider with init. Results reach the game's native code on the
 * game thread; purchase outcomes also reach the tools' trackers.
 */
public abstract class AndroidPurchase {
    private static final String TAG = "TelvinixPurchase";

    protected static Activity sActivity;
    protected static GameCallback sPostCallback;
    protected static boolean sIsDebug = false;

    /**
     * Product ids whose information the game asked for.
     */
    protected ArrayList<String> mSkuContainer = new ArrayList<>();

    /**
     * Hands the game's activity and threads to the purchase providers. In debug mode the providers
     * buy their test product in place of the real ones.
     */
    public static void setGameActivity(GameActivity gameActivity, boolean debug) {
        sActivity = gameActivity.getActivity();
        sPostCallback = gameActivity.getCallback();
        sIsDebug = debug;
    }

    protected static String findParameter(Map<String, String> parameters, String name) {
        String value = parameters.get(name);
        if (value == null) {
            Log.e(TAG, "Purchase parameter " + name + " is missing");
        }
        return value;
    }

    public abstract void init(Map<String, String> properties);

    public abstract void unlock(Map<String, String> parameters);

    public abstract void purchaseCurrency(Map<String, String> product);

    public abstract void consume(String itemId);

    public abstract boolean isPurchased(String purchaseId);

    public abstract void refreshPurchasesInfo();

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRestart();

    /**
     * Remembers the product, so that its information comes with the next refresh.
     */
    public void queryPurchaseInfo(String purchaseId) {
        if (!mSkuContainer.contains(purchaseId)) {
            mSkuContainer.add(purchaseId);
        }
    }

    public void onAlreadyPurchased(final String purchaseId) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseRestored(purchaseId);
            }
        });
    }

    protected void responseProductInfo(final String purchaseId, Map<String, String> values) {
        final String info = new JSONObject(values).toString();
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                onProductInfoResponse(purchaseId, info);
            }
        });
    }

    protected void onFail(final String purchaseId, final int errorCode, PurchaseMessage message) {
        track(message);
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseFail(purchaseId, errorCode);
            }
        });
    }

    protected void onSuccessful(final String purchaseId, PurchaseMessage message) {
        track(message);
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseSuccess(purchaseId);
            }
        });
    }

    private static void track(PurchaseMessage message) {
        TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();
        if (tools != null) {
            tools.processPurchaseMessage(message);
        }
    }

    public static native void onProductInfoResponse(String purchaseId, String info);

    public static native void onPurchaseRestored(String purchaseId);

    public static native void onPurchaseSuccess(String purchaseId);

    public static native void onPurchaseFail(String purchaseId, int errorCode);
}
