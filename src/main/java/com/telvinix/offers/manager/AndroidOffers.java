package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.GameCallback;

import java.util.Map;

/**
 * Base of the offers providers. The game starts a provider with its activity and parameters;
 * installed offers reach the game's native code on the game thread.
 */
public abstract class AndroidOffers {
    protected static Activity sActivity;
    protected static GameCallback sPostCallback;

    /**
     * Hands the game's activity and threads to the offers providers and starts this one.
     */
    public void start(GameActivity gameActivity, Map<String, String> parameters) {
        sActivity = gameActivity.getActivity();
        sPostCallback = gameActivity.getCallback();
        init(parameters);
    }

    protected abstract void init(Map<String, String> parameters);

    public abstract boolean isAvailable(Map<String, String> parameters);

    public abstract void openCatalog(Map<String, String> parameters);

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onCreate(Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onRestart();

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Tells the game that the offer for this item was installed, with the amount it gives.
     */
    protected void offerInstalled(final String itemId, final double amount) {
        sPostCallback.postToGameThread(new Runnable() {
            @Override
            public void run() {
                offerInstalledResult(itemId, amount);
            }
        });
    }

    public static native void offerInstalledResult(String itemId, double amount);
}
