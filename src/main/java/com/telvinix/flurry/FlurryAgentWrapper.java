/*
 * Sends Flurry analytics events for game actions, filters them through configured white and black
 * lists, and can echo them as toasts and log lines. load picks the API key; init then reads the
 * write_log and show_toasts attributes and the white_list and black_list child nodes, and sets up
 * the agent with that key. onStart and onStop open and close sessions. Most public methods build
 * an event name and pass it through onEvent, which applies the filters, while a few tap events
 * call FlurryAgent directly. Unique events are marked in private shared preferences so each is
 * sent only once while that data survives.
 */
package com.telvinix.flurry;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlurryAgentWrapper extends TelvinixWrapper {
	
	private static final String PREFERENCES = "flurry_prefs";
	private static final String FLURRY_API_KEY = "flurry_app_id";
	private static final String FLURRY_WRITE_LOG = "write_log";
	private static final String FLURRY_SHOW_TOASTS = "show_toasts";
	private static final String FLURRY_WHITE_LIST = "white_list";
	private static final String FLURRY_BLACK_LIST = "black_list";
	private static final String FLURRY_EVENT_NODE_NAME = "event";
	private static final String FLURRY_EVENT_NODE_ID_ATTR = "id";
	private static final String TAG = "TelvinixFlurryWrapper";
	private static final String BAD_DEVICE_ID = "9774d56d682e549c";
	
	private String mApiKey;
	private boolean mShowToasts = false;
	private boolean mWriteLog = false;
	
	/**
	 * Entries are regular expressions matched against the whole event name, not literal ids.
	 */
	private ArrayList<String> mWhiteList = new ArrayList<String>();
	private ArrayList<String> mBlackList = new ArrayList<String>();
	
	/**
	 * Uses String.matches, so an entry must match the entire event; for example, Level_.*_Start
	 * matches Level_3_Start but Level_ alone does not. A null event is never in a list.
	 */
	private boolean doesFilterListContainsEvent(ArrayList<String> list, String event) {
		if(event != null) {
			for(String eventId : list) {
				if(event.matches(eventId)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * An event counts as having occurred only if its stored value equals the exact marker string
	 * written by saveUniqueEvent; a missing key reads as empty and gives false.
	 */
	private boolean hasUniqueEventOccurred(String eventName) {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String s = prefs.getString(eventName, "");
		return s.equals("occured");
	}
	
	/**
	 * A null ANDROID_ID is treated the same as the fixed bad id.
	 */
	private boolean isBadAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID); 
		
		if(id == null || id.equals(BAD_DEVICE_ID)) {
			return true;
		} else {
			return false;
		}		
	}
	
	private void onEvent(String event) {
		onEvent(event, null);
	}
	
	/**
	 * The filters test only the base event, while logs and toasts show event:arg. For example,
	 * event Shop with arg Coins is checked as Shop, sent with params {arg=Coins} and displayed as
	 * Shop:Coins. A non-empty white list replaces the black list entirely.
	 */
	private void onEvent(String event, String arg) {
		String fullEventName = event;
		
		if(arg != null) {
			fullEventName += ":" + arg;
		}
		
		if(mWhiteList.size() > 0) {
			if(!doesFilterListContainsEvent(mWhiteList, event)) {
				Log.e(TAG, "Sending result: \u2716 " + fullEventName + ". The white list is not empty and the event is not in it.");
				return;
			}
		} else if(doesFilterListContainsEvent(mBlackList, event)) {
			Log.e(TAG, "Sending result: \u2716 " + fullEventName + ". It is in the black list.");
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();

		if(arg != null) {
			params.put("arg", arg);			
			FlurryAgent.onEvent(event, params);
		} else {
			FlurryAgent.onEvent(event);
		}
		
		if(mShowToasts) {
			final String text = fullEventName;			
			// Toasts need the UI thread, so the text is captured in a final copy and posted there.
			runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
				}
				
			});
		}
		
		if(mWriteLog) {
			Log.i(TAG, "Sending result: \u2714 " + fullEventName + ". Event has been sent successfully");
		}
	}
	
	private void printEventFilterToLog(String filterName, ArrayList<String> filter) {
		if(filter.size() == 0) {
			Log.i(TAG, "Flurry event filter " + filterName + " is empty");
			return;
		}
		
		Log.i(TAG, "Flurry event filter " + filterName + ":");
		for(String s : filter) {
			Log.i(TAG, "\t " + s);
		}
	}
	
	/**
	 * Only direct children named event that carry an id attribute are added. Text and comment
	 * nodes have null attributes and are skipped, and duplicate ids are kept.
	 */
	private void readEventsToFilter(Node node, ArrayList<String> eventsList) {
		if(node != null) {
			NodeList childNodes = node.getChildNodes();
			
			for(int i = 0; i < childNodes.getLength(); ++i) {
				Node filterEntry = childNodes.item(i);
				String filterEntryName = filterEntry.getNodeName();	
				NamedNodeMap attributes = filterEntry.getAttributes();
				
				if(filterEntryName.equals(FLURRY_EVENT_NODE_NAME) && attributes != null) {
					Node attrEventId = attributes.getNamedItem(FLURRY_EVENT_NODE_ID_ATTR);
					if(attrEventId != null) {
						eventsList.add(attrEventId.getNodeValue());
					}
				}
			}
		}		
	}
	
	/**
	 * commit writes synchronously, so the marker is stored before the call returns.
	 */
	private void saveUniqueEvent(String eventName) {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(eventName, "occured");
		editor.commit();
	}
	
	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap attributes = node.getAttributes();

		Node writeLogNode = attributes.getNamedItem(FLURRY_WRITE_LOG);
		if(writeLogNode != null) {
			mWriteLog = Boolean.parseBoolean(writeLogNode.getNodeValue());
		}
		
		Node showToastsNode = attributes.getNamedItem(FLURRY_SHOW_TOASTS);
		if(showToastsNode != null) {
			mShowToasts = Boolean.parseBoolean(showToastsNode.getNodeValue());
		}
		
		NodeList childNodes = node.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); ++i) {
			Node child = childNodes.item(i);
			String childName = child.getNodeName();

			// Clearing before reading means a later list node with the same name replaces an
			// earlier one instead of adding to it.
			if(childName.equals(FLURRY_WHITE_LIST)) {
				mWhiteList.clear();
				readEventsToFilter(child, mWhiteList);
			}
			
			if(childName.equals(FLURRY_BLACK_LIST)) {
				mBlackList.clear();
				readEventsToFilter(child, mBlackList);
			}
		}
		
		printEventFilterToLog("WHITE LIST", mWhiteList);
		printEventFilterToLog("BLACK LIST", mBlackList);
		
		if(mWhiteList.size() > 0 && mBlackList.size() > 0) {
			Log.w(TAG, "Black list won't be used, white list is not empty.");
		}
		
		FlurryAgent.setReportLocation(false);		
		// SDK logging is turned on at verbose level whatever write_log says; write_log controls
		// only this wrapper's own messages.
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		// mApiKey comes from load, so load must run before init.
		FlurryAgent.init(getContext(), mApiKey);
	}
		
	@Override
	public void load() throws TelvinixException {
		if (isBadAndroidId(getApplicationContext())) {
	          // Missing or known bogus Android ID: use a dummy key
	          mApiKey = "123QWEASD";
	        }
	        else{           
	          mApiKey = getStringResource(FLURRY_API_KEY);
	        }
		// An empty resource string makes loading fail.
		if (mApiKey.length() == 0) {
			throw new TelvinixException();
		}
	}
	
	public void onButtonTellAFriend() {
		onEvent("InviteFriend_Tap");
	}
	
	public void onChapterComplete(String name) {
		onEvent("Chapter_" + name + "_Complete");
	}
	
	public void onChapterStart(String name) {
		onEvent("Chapter_" + name + "_Start");
	}
	
	public void onCustomEvent(String id) {
		onEvent(id);
	}
	
	public void onCustomEvent(String id, String userParam) {
		onEvent(id, userParam);
	}
	
	/**
	 * This calls FlurryAgent directly, so the white and black lists and toasts do not apply to
	 * this event.
	 */
	public void onFacebookButton() {
		FlurryAgent.onEvent("Facebook_Tap");		
		if (mWriteLog) {
			Log.i(TAG, "Facebook_Tap");
		}
	}
	
    public void onFacebookCancel() {
		FlurryAgent.onEvent("Facebook_Cancel");
		if (mWriteLog) {
			Log.i(TAG, "Facebook_Cancel");
		}
      }
    
    public void onFacebookSend() {
		FlurryAgent.onEvent("Facebook_Send");
		if (mWriteLog) {
			Log.i(TAG, "Facebook_Send");
		}
      }
	
	public void onLevelComplete(String name) {
		onEvent("Level_" + name + "_Complete");
	}
	
	public void onLevelStart(String name) {
		onEvent("Level_" + name + "_Start");
	}
	
	public void onMoreGames() {
		onEvent("MoreGames_Tap");
	}
	
    public void onNewsletter() {
		onEvent("Subscribe_Tap");
	}
	
	public void onNoThanks() {
		onEvent("RateIT_No");
	}
	
	public void onPurchaseButton() {
		onEvent("IAPCatalog_Open");
	}
	
	public void onPurchaseCompleted(String name) {
		onEvent("IAP_" + name + "_Success");
	}
	
	public void onPurchaseScreenClose(String name) {
		onEvent("IAP_" + name + "_Close");
	}
	
	public void onRateIt() {
		onEvent("RateIT_Yes");
	}
	
	public void onRemindMeLater() {
		onEvent("RateIT_Later");
	}
	
	@Override
	public void onStart() {		
		// Uses the key chosen in load and is paired with onEndSession in onStop.
		FlurryAgent.onStartSession(getApplicationContext(), mApiKey);
		Log.i(TAG, "session started");
	}	
	
	public void onStartPurchase(String name) {
		onEvent("IAP_" + name + "_Buy");
	}
	
	public void onStartUnlock(String name) {
		onEvent("Unlock_" + name + "_Buy");
	}
	
	@Override
	public void onStop() {
		FlurryAgent.onEndSession(getApplicationContext());
		Log.i(TAG, "session stopped");
	}
	
    public void onTwitterButton() {
		FlurryAgent.onEvent("Twitter_Tap");
		if (mWriteLog) {
			Log.i(TAG, "Twitter_Tap");
		}
      }
    
	/**
	 * The event is marked as occurred even when onEvent drops it through the filters, so a
	 * filtered unique event is never sent later.
	 */
	public void onUniqueCustomEvent(String id) {
		if(!hasUniqueEventOccurred(id)) {
			onEvent(id);
			saveUniqueEvent(id);
		}
	}
	
	/**
	 * A null or empty name drops the middle part; for example, null gives Unlock_Success and Gem
	 * gives Unlock_Gem_Success.
	 */
	public void onUnlockCompleted(String name) {
		StringBuilder event = new StringBuilder();
		event.append("Unlock_");
		if((name != null) && !name.isEmpty()) {
			event.append(name).append("_");
		}
		event.append("Success");
		onEvent(event.toString());
	}
	
	public void onUnlockScreenClose(String name) {
		onEvent("Unlock_" + name + "_Close");
	}
}
