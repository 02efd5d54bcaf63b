/*
 * Shares links to Facebook through the SDK's share dialog and reports each outcome to native game
 * code as a success or an error code, tagged with the caller's request id. init reads the optional
 * link attribute, initializes the SDK and registers a callback on the dialog. The activity results
 * forwarded by handleActivityResult are what let the callback manager fire that callback. Share
 * requests are posted to the main thread and allowed one at a time through mLastShareRequest, and
 * their results are posted back to the game thread.
 */
package com.telvinix.facebook;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class FacebookWrapper extends TelvinixWrapper {	
	
	public static final String FACEBOOK_PROPERTY_LINK = "link";
	
	private String mLink = "";
	

	/**
	 * Error codes sent to onFacebookFailSharing: a cancelled dialog, a share already pending, a
	 * failed dialog or SDK call, and no network.
	 */
	private static final int FACEBOOK_SHARE_ERROR_CANCELED = 1;
	private static final int FACEBOOK_SHARE_ERROR_ANOTHER_ACTION_IN_PROGRESS = 2;
	private static final int FACEBOOK_SHARE_ERROR_REQUEST_FAILED = 3;
	private static final int FACEBOOK_SHARE_ERROR_NO_CONNECTION = 4;

	/**
	 * These are implemented natively, and the id argument is the value of
	 * getTelvinixTools().getId() at the moment the posted report runs.
	 */
	public static native void onFacebookSuccessSharing(int requestId, String id);
    public static native void onFacebookFailSharing(int errorCode, int requestId, String id);
	
    /**
     * Posts the native call to the game thread instead of making it on the current thread;
     * requestId is captured as a final copy for the Runnable.
     */
    private void ReportSuccessSharing(final int requestId) {
    	getGameActivity().getCallback().postToGameThread(new Runnable() {
			@Override
			public void run() {
                onFacebookSuccessSharing(requestId, getTelvinixTools().getId());
			}
		});
    }
    
    private void ReportFailSharing(final int errorCode, final int requestId) {
    	getGameActivity().getCallback().postToGameThread(new Runnable() {
			@Override
			public void run() {
                onFacebookFailSharing(errorCode, requestId, getTelvinixTools().getId());
			}
		});
    }
    
    /**
     * Holds the request id of the share dialog that is open, or null when none is. It is set only
     * after show() returns without throwing and is cleared by each callback, so it both blocks
     * overlapping shares and routes the result to the right request.
     */
    private Integer mLastShareRequest = null;
    
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;

	/**
	 * Returns false when there is no active network, since getActiveNetworkInfo then yields null.
	 */
	private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
	}

    /**
     * The connectivity check, the pending check and the dialog all run on the main thread. A
     * second share made while one is pending fails with code 2 for the new request and leaves the
     * pending one untouched.
     */
    private void shareLink(final ShareLinkContent content, final int requestId) {
    	getGameActivity().getCallback().postToMainThread(new Runnable() {
			@Override
			public void run() {
		    	if(!isConnected()) {
		    		ReportFailSharing(FACEBOOK_SHARE_ERROR_NO_CONNECTION, requestId);
		    		return;
		    	}
		    	
		    	if (mLastShareRequest != null) {
		    		ReportFailSharing(FACEBOOK_SHARE_ERROR_ANOTHER_ACTION_IN_PROGRESS, requestId);
		    	} else {
		    		try {
		    			mShareDialog.show(content);
		    			mLastShareRequest = requestId;
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    			ReportFailSharing(FACEBOOK_SHARE_ERROR_REQUEST_FAILED, requestId);
		    		}
		    	}
			}
		});
    }
    
    /**
     * Builds a store search URL from the package name; for example, package com.example.game
     * becomes the query q=com.example.game.
     */
    public String getAppLink() {
        return "https://play.google.com/store/search?q=" + getContext().getPackageName();
    }

    /**
     * Forwarding to mCallbackManager is what lets the dialog's result reach the callback
     * registered in init, so init must have run first or mCallbackManager is null.
     */
    @Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
	public void init(Node node) throws TelvinixException {
    	
		Node link = node.getAttributes().getNamedItem(FACEBOOK_PROPERTY_LINK);
		if (link != null) {
			mLink = link.getNodeValue();
		}

		// The SDK is initialized before the dialog and callback manager are created.
		FacebookSdk.sdkInitialize(getContext());
		
		mShareDialog = new ShareDialog(getGameActivity().getActivity());
		mCallbackManager = CallbackManager.Factory.create();
		
		// Each callback reports the stored request id and then clears it, which lets the next
		// share start.
		mShareDialog.registerCallback(
			    mCallbackManager,
			    new FacebookCallback<Sharer.Result>() {
			        @Override
					public void onCancel() {
			        	ReportFailSharing(FACEBOOK_SHARE_ERROR_CANCELED, mLastShareRequest);
			            mLastShareRequest = null;
			        }

			        @Override
					public void onError(FacebookException error) {
			            ReportFailSharing(FACEBOOK_SHARE_ERROR_REQUEST_FAILED, mLastShareRequest);
			            mLastShareRequest = null;
			        }

			        @Override
					public void onSuccess(Sharer.Result result) {
			            ReportSuccessSharing(mLastShareRequest);
			            mLastShareRequest = null;
			        }
			    });
	}

	@Override
	public void load() throws TelvinixException {
	}
	
    /**
     * Open page from property
     */
    public void openPage() {
    	// mLink stays the empty string when the attribute is absent, and that empty value is still
    	// passed to openURL.
    	if (mLink != null) {
    		getTelvinixTools().openURL(mLink);
    	}
    }

    /**
     * Share the game from Google Play
     * @param name Game name
     * @param description Game description
     * @param requestId Param that is sent to callback
     */
    public void shareAppLink(String name, String description, int requestId) {
    	// The content URL is the store link from getAppLink, so the shared post points at this
    	// app.
    	shareLink(new ShareLinkContent.Builder()
        	.setContentTitle(name)
        	.setContentDescription(description)
        	.setContentUrl(Uri.parse(getAppLink()))
        	.build(), requestId);
    }

    /**
     * Share the game from Google Play with image
     * @param name Game name
     * @param description Game description
     * @param imageUrl URL of image
     * @param requestId Param that is sent to callback
     */
    public void shareAppLinkWithImage(String name, String description, String imageUrl, int requestId) {
    	// Same as shareAppLink, with an image URL parsed from imageUrl.
    	shareLink(new ShareLinkContent.Builder()
        	.setContentTitle(name)
        	.setContentDescription(description)
        	.setContentUrl(Uri.parse(getAppLink()))
        	.setImageUrl(Uri.parse(imageUrl))
        	.build(), requestId);
    }

    /**
     * Share custom link
     * @param name Link name
     * @param description Link description
     * @param url Link
     * @param requestId Param that is sent to callback
     */
    public void shareCustomLink(String name, String description, String url, int requestId) {
    	// url replaces the store link as the content URL.
    	shareLink(new ShareLinkContent.Builder()
        	.setContentTitle(name)
        	.setContentDescription(description)
        	.setContentUrl(Uri.parse(url))
        	.build(), requestId);
    }

    /**
     * Share custom link with image
     * @param name Link name
     * @param description Link description
     * @param url Link
     * @param imageUrl URL of image
     * @param requestId Param that is sent to callback
     */
    public void shareCustomLinkWithImage(String name, String description, String url, String imageUrl, int requestId) {
    	shareLink(new ShareLinkContent.Builder()
        	.setContentTitle(name)
        	.setContentDescription(description)
        	.setContentUrl(Uri.parse(url))
        	.setImageUrl(Uri.parse(imageUrl))
        	.build(), requestId);
    }
}
