/*
 * Connects the Chartboost SDK to the game activity. load reads the app id and signature resources
 * and rejects empty ones. init checks they were set, reads purchase_tracking and starts the SDK.
 * Each lifecycle callback forwards to the matching Chartboost call with the same activity.
 * Successful purchases are reported through CBAnalytics when tracking is on, and the show methods
 * pass a location string straight to the SDK.
 */
package com.telvinix.chartboost;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class ChartboostWrapper extends TelvinixWrapper {
  private static final String TAG = "TelvinixChartboostWrapper";
  private static final String CHARTBOOST_APP_ID = "chartboost_app_id";
  private static final String CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";
  private static final String CHARTBOOST_PURCHASE_TRACKING = "purchase_tracking";
  private String mAppId = null;
  private String mAppSignature = null;
  private boolean mPurchaseTracking = false;

  @Override
  public void load() throws TelvinixException {
    mAppId = getStringResource(CHARTBOOST_APP_ID);
    mAppSignature = getStringResource(CHARTBOOST_APP_SIGNATURE);
    // Either value being empty fails the whole load.
    if ((mAppId.length() == 0) || (mAppSignature.length() == 0)) {
      throw new TelvinixException();
    }
  }

  @Override
  public void init(Node node) throws TelvinixException {
    // The fields are null only if load never assigned them.
    if (mAppId == null || mAppSignature == null) {
      throw new TelvinixException();
    }
    Node item = node.getAttributes().getNamedItem(CHARTBOOST_PURCHASE_TRACKING);
    if (item != null) {
      // Any value other than a case-insensitive "true" keeps tracking off.
      mPurchaseTracking = Boolean.parseBoolean(item.getNodeValue());
    }
    // The SDK is started with the credentials before onCreate is forwarded to it.
    Chartboost.startWithAppId(getGameActivity().getActivity(), mAppId, mAppSignature);
    Chartboost.onCreate(getGameActivity().getActivity());
    Log.d(TAG, "Chartboost is inititated");
  }

  @Override
  public void processMessage(PurchaseMessage message) {
    // Purchases that are null or unsuccessful, or any purchase while tracking is off, are not
    // reported.
    if (mPurchaseTracking && (message != null) && message.isSuccessful()) {
      Log.i(TAG, "Sending purchase tracking: " + message.toString());
      // Arguments go in the order title, description, price, currency, id, purchase data,
      // signature.
      CBAnalytics.trackInAppGooglePlayPurchaseEvent(message.getTitle(),
              message.getDescription(), message.getPrice(), message.getCurrencyCode(),
              message.getId(), message.getData(), message.getSignature());
    }
  }

  @Override
  public void onStart() {
    Chartboost.onStart(getGameActivity().getActivity());
  }

  @Override
  public void onStop() {
    Chartboost.onStop(getGameActivity().getActivity());
  }

  @Override
  public void onDestroy() {
    Chartboost.onDestroy(getGameActivity().getActivity());
  }

  @Override
  public void onPause() {
    Chartboost.onPause(getGameActivity().getActivity());
  }

  @Override
  public void onResume() {
    Chartboost.onResume(getGameActivity().getActivity());
  }

  @Override
  public boolean onBackPressed() {
    // Returns the SDK's own answer for the back press unchanged.
    return Chartboost.onBackPressed();
  }

  public void showInterstitial(String location) {
    Log.d(TAG, "Show location: " + location);
    // The location string is passed through without checks.
    Chartboost.showInterstitial(location);
  }

  public void showMoreApps(String location) {
    Log.d(TAG, "Show more apps: " + location);
    Chartboost.showMoreApps(location);
  }
}
