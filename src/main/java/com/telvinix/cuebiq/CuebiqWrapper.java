/*
 * Reads a Cuebiq app key from string resources, takes a logging flag from the configuration node's
 * write_log attribute, and starts the Cuebiq SDK when the application is created. load must run
 * before initApplication, which throws when no key has been loaded.
 */
package com.telvinix.cuebiq;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class CuebiqWrapper extends TelvinixWrapper {

	private static String APP_KEY = "cuebiq_app_key";
	private static String WRITE_LOG = "write_log";

	private String appKey = null;
	private boolean writeLog = false;
	
	@Override
	public void initApplication(Node node) throws TelvinixException {

		if (appKey == null || appKey.isEmpty()) {
			throw new TelvinixException();
		}

		Node writeLogNode = node.getAttributes().getNamedItem(WRITE_LOG);
		// Only the exact lowercase value "true" turns logging on; any other value or a missing
		// attribute leaves it off.
		writeLog = (writeLogNode != null && "true".equals(writeLogNode.getNodeValue()));
	}

	@Override
	public void load() throws TelvinixException {
		appKey = getStringResource(APP_KEY);
	}

	@Override
	public void onCreateApplication() {
		if (writeLog)
			CuebiqSDK.enableLogging();
		CuebiqSDK.initialize(getApplicationContext(), appKey);
	}
}
