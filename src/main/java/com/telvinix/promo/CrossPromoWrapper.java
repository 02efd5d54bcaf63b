/*
 * Opens a store or tracking link that promotes another app. init reads the promo type, target
 * packages, referrer and pid from the plugin XML node and its child parameters. promote looks up a
 * target by key and builds either a Google Play details link carrying a utm_source referrer or an
 * AppsFlyer click link, then hands it to openURL.
 */
package com.telvinix.promo;

import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Cross promo
 *
 * Parameters:
 *
 * target            target package id
 * type 	         [optional] cross promo network, gplay - simple deeplink to gplay, appsflyer - promo via appsflyer network, default: gplay
 * referer	         appsflyer c=value parameter, gplay referrer; default: package name
 * pid               appsflyer pid parameter
 */
public class CrossPromoWrapper extends TelvinixWrapper {

    private final static String TAG = "TelvinixCrossPromoWrapper";

    private final static String CROSSPROMO_TYPE = "type";
    private final static String CROSSPROMO_TARGET = "target";
    private final static String CROSSPROMO_REFERER = "referer";
    private final static String CROSSPROMO_PID = "pid";

    private final static String CROSSPROMO_TYPE_DEFAULT_GPLAY = "gplay";
    private final static String CROSSPROMO_TYPE_APPSFLYER = "appsflyer";

    /**
     * Keyed by name: the target attribute is stored under "target", and any XML parameter whose
     * key starts with "target", such as target2, is added too, overwriting the attribute when its
     * key is exactly "target".
     */
    private final Map<String, String> mTargets = new HashMap<String, String>();
    private String mType = CROSSPROMO_TYPE_DEFAULT_GPLAY;
    private String mReferrer = "";
    private String mPID = "";



    @Override
    public void init(Node pluginNode) throws TelvinixException {
        NamedNodeMap pluginAttrs = pluginNode.getAttributes();

        Node pluginType = pluginAttrs.getNamedItem(CROSSPROMO_TYPE);
        if (pluginType != null) {
            mType = pluginType.getNodeValue();
        }

        Node target = pluginAttrs.getNamedItem(CROSSPROMO_TARGET);
        if (target != null) {
            mTargets.put(CROSSPROMO_TARGET, target.getNodeValue());
        }

        for (Map.Entry<String, String> parameter : Utils.parametersFromXmlNode(pluginNode).entrySet()) {
            if (parameter.getKey().startsWith(CROSSPROMO_TARGET)) {
                mTargets.put(parameter.getKey(), parameter.getValue());
            }
        }

        Node pluginReferrer = pluginAttrs.getNamedItem(CROSSPROMO_REFERER);
        if (pluginReferrer != null) {
            mReferrer = pluginReferrer.getNodeValue();
        } else {
            mReferrer = getContext().getPackageName();
        }

        Node pid = pluginAttrs.getNamedItem(CROSSPROMO_PID);
        if (pid != null) {
            mPID = pid.getNodeValue();
        }
    }

    public void promote () {
        // The no-argument form promotes the entry stored under the plain key "target".
        promote(CROSSPROMO_TARGET);
    }

    public void promote (String targetNumber) {
        String target = mTargets.get(targetNumber);

        if (target == null) {
            Log.e(TAG, "Can't promote product, target is empty");
            return;
        }

        // mType is matched exactly and case-sensitively against the two known types; any other
        // value only logs.
        switch (mType) {
            case CROSSPROMO_TYPE_APPSFLYER: {
                if (mPID.isEmpty()) {
                    Log.e(TAG, "Can't promote product via appsflyer, PID is empty");
                    return;
                }

                String link = String.format("http://app.appsflyer.com/%s?pid=%s&c=%s", target, mPID, mReferrer);

                getTelvinixTools().openURL(link);
            } break;
            case CROSSPROMO_TYPE_DEFAULT_GPLAY: {
                // The equals sign of utm_source is pre-encoded as %3D: target com.a.b with referer
                // ref gives ...details?id=com.a.b&referrer=utm_source%3Dref.
                String link = "https://play.google.com/store/apps/details?id=" + target +
                        (mReferrer.isEmpty() ? "" : ("&referrer=utm_source%3D" + mReferrer));

                getTelvinixTools().openURL(link);
            } break;
            default: {
                Log.e(TAG, "Unknown type");
            }
        }

    }

}
