/*
 * Starts AppsFlyer tracking and optionally reports successful purchases to it as af_purchase
 * events. init reads the purchase_tracking and write_log attributes, initializes the SDK with the
 * activity and dev key, then sets the Android id and the debug-log flag. processMessage then sends
 * an event for each successful PurchaseMessage only if tracking was enabled.
 */
package com.telvinix.appsflyer;

import com.appsflyer.AppsFlyerLib;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppsFlyerWrapper extends TelvinixWrapper {
    private static final String TAG = "TelvinixAppsFlyerWrapper";
    private static final String APPS_FLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String APPS_FLYER_PURCHASE_TRACKING = "purchase_tracking";
    private static final String WRITE_LOG = "write_log";
    private boolean mPurchaseTracking = false;

    @Override
    public void load() throws TelvinixException {
    }

    @Override
    public void init(Node node) throws TelvinixException {
        NamedNodeMap attributes = node.getAttributes();
        Node item = attributes.getNamedItem(APPS_FLYER_PURCHASE_TRACKING);
        if (item != null) {
          // parseBoolean ignores case, while write_log below needs exactly "true". So "TRUE" turns
          // tracking on but leaves logging off.
          mPurchaseTracking = Boolean.parseBoolean(item.getNodeValue());
        }
        item = attributes.getNamedItem(WRITE_LOG);
        boolean debugLog = (item != null) && "true".equals(item.getNodeValue());
        AppsFlyerLib.getInstance().init(getGameActivity().getActivity(), APPS_FLYER_DEV_KEY);
        AppsFlyerLib.getInstance().setAndroidIdData(getApplicationContext(), Utils.getAndroidId(getApplicationContext()));
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
    }

    @Override
    public void processMessage(PurchaseMessage message) {
      // A null, failed or untracked purchase sends nothing.
      if (mPurchaseTracking && (message != null) && message.isSuccessful()) {
        Log.i(TAG, "Sending purchase tracking: " + message.toString());
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", message.getPrice());
        // Content type is always the fixed "category_a"; price, id and currency come from the
        // message.
        eventValue.put("af_content_type", "category_a");
        eventValue.put("af_content_id", message.getId());
        eventValue.put("af_currency", message.getCurrencyCode());
        Log.d(TAG, "AppsFlyer event map is: " + eventValue.toString());
        AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase", eventValue);
      }
    }
}
