/*
 * Sets up marketing tool wrappers from XML configuration and forwards activity events to them.
 * Startup has two phases. initApplication builds a wrapper for each known child element through
 * WrappersConstructor, gives it the application context, loads it and stores it under its class.
 * init then hands each stored wrapper the activity and its own XML node. setApplicationContext
 * must come before initApplication, and setGameActivity before init and before the UI helpers.
 * After setup, lifecycle calls, intents, activity results, back presses and purchase messages go
 * to every stored wrapper. The class also shows and hides a full-screen wait overlay on top of the
 * game view.
 */
package com.telvinix.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Hub that owns one set of marketing wrappers and fans lifecycle calls, intents, activity results
 * and purchase messages out to each of them. Every instance registers itself in a static map by
 * id. The no-argument constructor uses the empty id, which is the one getTelvinixToolsInstance()
 * returns.
 */
public class TelvinixTools {

    /**
     * Log tag for every message here except setWallpaper, which logs under its own tag.
     */
    private static final String TAG = "TelvinixMarketingTools";

    /**
     * Operation with cloud save
     *
     */
    public enum CloudOperations {
        Save,
        Load
    }

    /**
     * Shared by all instances and synchronized, so registration from different threads does not
     * corrupt it. Each id maps to the most recently constructed instance with that id.
     */
    private static Map<String, TelvinixTools> sTelvinixToolsMap = Collections.synchronizedMap(new HashMap<String, TelvinixTools>());

    /**
     * Object Id.
     */
    private String mId;

    /**
     * Connectivity manager for getting Internet info.
     */
    protected ConnectivityManager mConnectivityManager;

    /**
     * Indicates that the wait layout now is shown or not.
     */
    private boolean mWaitLayoutShown = false;

    /**
     * Wait layout for some long sync methods.
     */
    private LinearLayout mWaitLayout = null;

    /**
     * Map of wrappers, identified by wrapper class.
     */
    private Map<Class<? extends TelvinixWrapper>, TelvinixWrapper> mWrappersMap = new HashMap<Class<? extends TelvinixWrapper>, TelvinixWrapper>();

    /**
     * GameActivity instance.
     */
    private GameActivity mGameActivity;

    /**
     * Application's context.
     */
    private Context mApplicationContext;

    public TelvinixTools() {
        this("");
    }

    /**
     * A repeated id only logs a warning. The new instance then replaces the old one in the
     * registry, and the old one keeps working but can no longer be found by id.
     */
    public TelvinixTools(String id) {
        mId = id;

        if (sTelvinixToolsMap.get(mId) != null) {
            Log.w(TAG, "Instance with the same id already exists.");
        }
        sTelvinixToolsMap.put(mId, this);
    }

    /**
     * Returns null until an instance with the empty id has been constructed.
     */
    public static TelvinixTools getTelvinixToolsInstance() {
        return sTelvinixToolsMap.get("");
    }

    public static TelvinixTools getTelvinixToolsInstance(String id) {
        return sTelvinixToolsMap.get(id);
    }

    public void OnNewIntent(final Intent intent) {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onNewIntent(intent);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the entry under this id only while it still holds this instance, so collecting a
        // replaced instance leaves its live successor registered.
        sTelvinixToolsMap.remove(mId, this);
    }

    /**
     * The version name and version code are joined with a dot. For example, name "1.2" and code 34
     * give "1.2.34". If the package lookup fails, the result is "0.0". Requires
     * setApplicationContext to have been called.
     */
    public String getApplicationVersion() {
        String versionName = "0.0";
        PackageInfo pi;
        try {
            pi = mApplicationContext.getPackageManager().getPackageInfo(mApplicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
        versionName = pi.versionName + "." + pi.versionCode;
        return versionName;
    }

    public String getId() {
        return mId;
    }

    /**
     * The lookup uses the exact class as the key, so asking for a superclass of a stored wrapper
     * returns null. Returns null if no wrapper of that class was built.
     */
    public <T extends TelvinixWrapper> T getWrapperInstance(Class<T> forClass) {
        return forClass.cast(mWrappersMap.get(forClass));
    }

    /**
     * Returns the live map, not a copy. Anything added or removed here changes which wrappers
     * later forwarded calls reach.
     */
    public Map<Class<? extends TelvinixWrapper>, TelvinixWrapper> getWrappersMap() {
        return mWrappersMap;
    }

    /**
     * Handling result from activity.
     *
     * @param requestCode Variable, which allocates result.
     * @param resultCode  Returned code.
     * @param data        Data from activity.
     */
    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Every wrapper receives every result, so each wrapper must check requestCode itself to
        // pick out its own.
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hiding wait activity window.
     */
    public void hideWaitActivity() {
        // The view change runs on the UI thread. If the overlay is not shown, nothing happens. The
        // built layout is kept so the next show can reuse it.
        mGameActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mWaitLayoutShown) {
                    ((ViewGroup) mGameActivity.getView()).removeView(mWaitLayout);
                    mWaitLayoutShown = false;
                }
            }
        });
    }

    /**
     * Method for handling initialization parameters.
     *
     * @param node XML node element.
     */
    public void init(final Node node) {
        // With a null node nothing is configured and the connectivity manager stays unset, which
        // isNetworkAvailable depends on.
        if (node != null) {
            mConnectivityManager = (ConnectivityManager) mGameActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node item = children.item(i);
                String name = item.getNodeName();
                try {
                    // Element names with no table entry, including whitespace text nodes, give a
                    // null class. The map lookup then finds nothing and the child is skipped. A
                    // tool that initApplication did not build is skipped the same way.
                    Class<? extends TelvinixWrapper> wrapperClass = WrappersConstructor.getClassForName(name);
                    TelvinixWrapper wrapper = mWrappersMap.get(wrapperClass);
                    if (wrapper != null) {
                        // The activity is set here too, because setGameActivity on this class only
                        // reaches wrappers that were already stored when it was called.
                        wrapper.setGameActivity(mGameActivity);
                        wrapper.init(item);
                    }
                } catch (TelvinixException e) {
                    // The cause is dropped. The message only names the failing element, and the
                    // remaining children are not initialized.
                    throw new IllegalStateException("There is an error with marketing tools. " + name);
                }
            }
        }
    }

    /**
     * Must run before init, because init only configures wrappers that this phase stored.
     */
    public void initApplication(final Node node) {
        if (node != null) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node item = children.item(i);
                String name = item.getNodeName();
                try {
                    // Returns null for element names with no entry in the table, such as
                    // whitespace text nodes.
                    TelvinixWrapper wrapper = WrappersConstructor.build(name, this);
                    if (wrapper != null) {
                        // The context is set before load and initApplication so both can use it.
                        // The wrapper is stored only after both succeed. If the same element name
                        // appears twice, the second wrapper replaces the first under the same
                        // class key, although both have been loaded.
                        wrapper.setApplicationContext(mApplicationContext);
                        wrapper.load();
                        wrapper.initApplication(item);
                        mWrappersMap.put(wrapper.getClass(), wrapper);
                        Log.v(TAG, "Marketing tool " + wrapper.getClass().toString() + " has been loaded.");
                    }
                } catch (TelvinixException e) {
                    throw new IllegalStateException("There is an error with marketing tools. " + name);
                }
            }
        }
    }

    /**
     * Check if network connections exists.
     *
     * @return {@code true} if and only if connection to the network exists.
     */
    public boolean isNetworkAvailable() {
        // Depends on init having run with a non-null node. Reports true while a connection is
        // still being set up as well as when it is established.
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean res = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            res = true;
        }
        Log.d(TAG, "Network connection enabled: " + res);
        return res;
    }

    /**
     * The first wrapper that returns true stops the loop, so later wrappers are not asked.
     * Otherwise a visible wait overlay also consumes the back press.
     */
    public boolean onBackPressed() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            if (entry.getValue().onBackPressed()) {
                return true;
            }
        }
        return mWaitLayoutShown;
    }

    /**
     * @param savedInstanceState
     * @see Activity#onCreate(Bundle)
     */
    public boolean onCreate(final Bundle savedInstanceState) {
        // The result is always true, whatever the wrappers do.
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onCreate(savedInstanceState);
        }
        return true;
    }

    /**
     * As with the other forwarding methods, an exception from one wrapper stops the loop, so the
     * remaining wrappers are not called.
     */
    public void onCreateApplication() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onCreateApplication();
        }
    }

    /**
     * @see Activity#onDestroy()
     */
    public void onDestroy() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onDestroy();
        }
    }

    public void onGameStarted() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onGameStarted();
        }
    }

    /**
     * @see Activity#onPause()
     */
    public void onPause() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onPause();
        }
    }

    /**
     * @see Activity#onRestart()
     */
    public void onRestart() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onRestart();
        }
    }

    /**
     * @see Activity#onResume()
     */
    public void onResume() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onResume();
        }
    }

    /**
     * @param outState
     * @see Activity#onSaveInstanceState(Bundle)
     */
    public void onSaveInstanceState(final Bundle outState) {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onSaveInstanceState(outState);
        }
    }

    /**
     * @see Activity#onStart()
     */
    public void onStart() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onStart();
        }
    }

    /**
     * @see Activity#onStop()
     */
    public void onStop() {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().onStop();
        }
    }

    /**
     * Go to the Google Play product page.
     *
     * @param marketURI Package name of the product; the current package is used if empty.
     */
    @Deprecated
    public void openMarketPage(String marketURI) {
        String url = "https://play.google.com/store/apps/details?id=";
        // A null or empty argument falls back to the current package, so the store page opens for
        // this app itself.
        if (marketURI == null || marketURI.length() == 0) {
            marketURI = mGameActivity.getActivity().getPackageName();
        }
        url += marketURI;
        openURL(url);
    }

    public void openURL(String URL) {
        // If no app can handle the intent, startActivity's exception is not caught here and
        // reaches the caller.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        mGameActivity.getActivity().startActivity(i);
    }

    /**
     * Every wrapper sees every purchase message and decides for itself whether it applies.
     */
    public void processPurchaseMessage(final PurchaseMessage message) {
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().processMessage(message);
        }
    }

    public void setApplicationContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    public void setGameActivity(GameActivity gameActivity) {
        mGameActivity = gameActivity;
        // Only wrappers already stored are updated. Wrappers built later get the activity in init.
        for (Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> entry : mWrappersMap.entrySet()) {
            entry.getValue().setGameActivity(gameActivity);
        }
    }

    /**
     * Unpack image from assets to external files dir and offer to set it as device wallpaper.
     *
     * @param imageName Image in .jpg format.
     */
    public void setWallpaper(final String imageName) {
        File dir = Utils.getExternalFilesDir(mGameActivity.getActivity());
        try {
            // If unpacking fails, the error is logged and no chooser is shown.
            Utils.unpackAssetsFile(imageName, mGameActivity.getActivity(), dir);
        } catch (IOException e) {
            Log.e("Wallpapers", "Can't unpack asset");
            return;
        }
        // The file path assumes the asset is unpacked under its own name directly inside dir, so
        // imageName must be a plain file name.
        Uri myWallpaperURI = Uri.fromFile(new File(dir.getAbsolutePath() + "/" + imageName));
        final String JPEG_MIME_TYPE = "image/jpeg";
        // Asks the user to pick an app that can use the JPEG file, for example as wallpaper,
        // through a chooser with an empty title.
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(myWallpaperURI, JPEG_MIME_TYPE);
        intent.putExtra("mimeType", JPEG_MIME_TYPE);
        mGameActivity.getActivity().startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Showing "wait" window.
     */
    public void showWaitActivity() {
        mGameActivity.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Showing twice has no effect. The layout is built only on the first show and
                // reused after a hide.
                if (!mWaitLayoutShown) {
                    if (mWaitLayout == null) {
                        Context context = mGameActivity.getActivity().getApplicationContext();
                        mWaitLayout = new LinearLayout(context);
                        mWaitLayout.performClick();
                        // Setting a click listener makes the layout clickable, so taps on the
                        // overlay are consumed instead of reaching the game view below it.
                        mWaitLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        mWaitLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        mWaitLayout.setGravity(Gravity.CENTER);
                        // Black with alpha 200 of 255, so about 78 percent opaque.
                        mWaitLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));
                        int drawable = Utils.getDrawable(context, "wait_layout");
                        // A result of 0 is treated as no such drawable, and a large spinner is
                        // shown instead of the image.
                        if (drawable != 0) {
                            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawable);
                            ImageView imageView = new ImageView(context);
                            imageView.setImageBitmap(bmp);
                            float density = context.getResources().getDisplayMetrics().density;
                            // Makes the image 150 density-independent pixels square. For example,
                            // a density of 2.0 gives 300 by 300 pixels.
                            int dimension = (int) (density * 150.0f);
                            mWaitLayout.addView(imageView, new LinearLayout.LayoutParams(dimension, dimension));
                        } else {
                            ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                            mWaitLayout.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }
                    ViewGroup view = (ViewGroup) mGameActivity.getView();
                    // If there is no game view yet, the flag stays false, so a later call can
                    // attach the layout that was already built.
                    if (view != null) {
                        view.addView(mWaitLayout);
                        mWaitLayoutShown = true;
                    }
                }
            }
        });
    }
}
