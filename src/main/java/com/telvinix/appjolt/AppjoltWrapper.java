/*
 * Initializes the Appjolt SDK with the application context and can show its EULA when the activity
 * is created. The show_eula attribute read in init must be exactly "true", and the EULA appears
 * only for Google Play installs.
 */
package com.telvinix.appjolt;

import android.os.Bundle;

import com.appjolt.sdk.Appjolt;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppjoltWrapper extends TelvinixWrapper {
    private static final String TAG = "TelvinixAppjolt";
    private static final String SHOW_EULA = "show_eula";
    private boolean showEula = false;


    @Override
    public void init(Node telvinixNode) throws TelvinixException {
        NamedNodeMap attributes = telvinixNode.getAttributes();
        Node item = attributes.getNamedItem(SHOW_EULA);
        // Any value other than exactly "true", or a missing attribute, leaves the flag false.
        showEula = (item != null) && "true".equals(item.getNodeValue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // showEula stays false unless init ran before this call.
        if (showEula && Appjolt.isGooglePlayInstall(getContext())) {
            Appjolt.showEULA(getContext());
        }
    }

    @Override
    public void onCreateApplication() {
        Appjolt.init(getApplicationContext());
        Log.v(TAG, "Appjolt inited");
    }
}
