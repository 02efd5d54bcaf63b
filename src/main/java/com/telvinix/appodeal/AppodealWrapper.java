/*
 * Wraps the Appodeal SDK for banners, interstitials and rewarded video. load reads the app id,
 * which init then needs to start the SDK, so load must come first. init also parses the
 * banner_type, debug and write_log attributes and registers callbacks. mShowBanner keeps a pending
 * banner request that onBannerLoaded honours later. Every rewarded-video outcome goes through
 * onShowRewardedVideoResult, which posts the code to the game thread and hands it to a native
 * method.
 */
package com.telvinix.appodeal;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppodealWrapper extends TelvinixWrapper {
  private static final String TAG = "TelvinixAppodealWrapper";
  private static final String APPID_KEY = "appodeal_app_id";
  private static final String BANNER_TYPE = "banner_type";
  private static final String DEBUG = "debug";
  private static final String LOG_ENABLED = "write_log";
  private static int RETURN_SUCCESS = 0;
  private static int RETURN_FAIL = 1;
  private static int RETURN_NO_VIDEO = 2;
  private String mAppId;
  /**
   * The default 8 is the same value chosen for "bottom".
   */
  private int mBannerType = 8;
  private boolean mShowBanner = false;
  private boolean mBannerShown = false;

  @Override
  public void load() throws TelvinixException {
    mAppId = getStringResource(APPID_KEY);
    if (mAppId.isEmpty()) {
      throw new TelvinixException();
    }
  }

  @Override
  public void init(Node node) throws TelvinixException {
    NamedNodeMap attributes = node.getAttributes();
    Node item = attributes.getNamedItem(BANNER_TYPE);
    if (item != null) {
      // Values other than "top" or "bottom" leave mBannerType unchanged.
      switch (item.getNodeValue()) {
      case "top":
        mBannerType = 16;
        break;
      case "bottom":
        mBannerType = 8;
        break;
      }
    }
    Appodeal.setAutoCache(133, true);
    // Uses mAppId set by load; without load it would be null here.
    Appodeal.initialize(getGameActivity().getActivity(), mAppId, 133);
    item = attributes.getNamedItem(DEBUG);
    if (item != null) {
      if ("true".equals(item.getNodeValue())) {
        Appodeal.setTesting(true);
      }
    }
    item = attributes.getNamedItem(LOG_ENABLED);
    if (item != null) {
      if ("true".equals(item.getNodeValue())) {
        Appodeal.setLogging(true);
      }
    }
    // Outcome codes: finished gives 0, failed to load gives 2, closed before the end gives 1.
    Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
      @Override
      public void onRewardedVideoFinished(int amount, String name) {
        onShowRewardedVideoResult(RETURN_SUCCESS);
      }

      @Override
      public void onRewardedVideoFailedToLoad() {
        onShowRewardedVideoResult(RETURN_NO_VIDEO);
      }

      @Override
      public void onRewardedVideoClosed(boolean finished) {
        // A video watched to the end has already reported success from onRewardedVideoFinished.
        if (!finished) {
          onShowRewardedVideoResult(RETURN_FAIL);
        }
      }

      @Override
      public void onRewardedVideoLoaded() {
        Log.d(TAG, "Video loaded.");
      }

      @Override
      public void onRewardedVideoShown() {
        Log.d(TAG, "Video shown.");
      }
    });
    Appodeal.setBannerCallbacks(new BannerCallbacks() {
      @Override
      public void onBannerFailedToLoad() {
      }
      @Override
      public void onBannerShown() {
        mBannerShown = true;
      }
      @Override
      public void onBannerClicked() {
      }
      @Override
      public void onBannerLoaded(int height, boolean precache) {
        // A banner requested before it was loaded is shown once it loads, but not again if it is
        // already on screen.
        if (mShowBanner && !mBannerShown) {
          showBanner();
        }
      }
    });
    Log.d(TAG, "Appodeal inited");
  }

  public boolean isBannerAvailable() {
    return Appodeal.isLoaded(mBannerType);
  }

  public boolean isInterstitialAdAvailable() {
    return Appodeal.isLoaded(1);
  }

  public boolean isRewardedVideoAvailable() {
    // Also requires the network, so a cached video offline counts as unavailable.
    return Appodeal.isLoaded(128) && getTelvinixTools().isNetworkAvailable();
  }

  public void hideBanner() {
    mShowBanner = false;
    // Clearing both flags stops onBannerLoaded from re-showing the banner and onResume from
    // resuming it.
    mBannerShown = false;

    Appodeal.hide(getGameActivity().getActivity(), mBannerType);
  }

  public  void showBanner() {
    if (isBannerAvailable()) {
      Appodeal.show(getGameActivity().getActivity(), mBannerType);
    }

    // Set even when nothing is loaded yet, so the load callback can show the banner later.
    mShowBanner = true;
  }

  public void showInterstitial() {
    Log.d(TAG, "showInterstital call result: " +  Appodeal.show(getGameActivity().getActivity(), 1));
  }

  public void showRewardedVideo() {
    // Each immediate failure reports code 2; after a successful show, the result arrives through
    // the rewarded-video callbacks.
    if (isRewardedVideoAvailable()) {
      boolean res = Appodeal.show(getGameActivity().getActivity(), 128);

      Log.d(TAG, "showRewardedVideo call result: " + res);
      if (!res) {
        onShowRewardedVideoResult(RETURN_NO_VIDEO);
      }
    } else {
      onShowRewardedVideoResult(RETURN_NO_VIDEO);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The banner is resumed only if the SDK reported it as shown.
    if (mBannerShown) {
      Appodeal.onResume(getGameActivity().getActivity(), mBannerType);
    }
  }

  private void onShowRewardedVideoResult(final int returnCode) {
    /* returnCode - one of the RETURN_ values defined above;
     * the result is reported on the game thread
     */
    getGameActivity().getCallback().postToGameThread(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "Appodeal showRewardVideoResult: " + returnCode);
        showRewardedVideoResult(getTelvinixTools().getId(), returnCode);
      }
    });
  }

  public static native void showRewardedVideoResult(String id, int code);
}
