package com.telvinix.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.message.PurchaseMessage;

import org.w3c.dom.Node;

/**
 * Base marketing tools class. Contains base methods of each marketing tool.
 * 
 */
public class TelvinixWrapper {

    /**
     * These three references are injected from this package, not by subclasses. The tools
     * reference is set at build, the application context before load, and the activity through
     * setGameActivity or init. Each getter returns null until its reference is set.
     */
    private Context mApplicationContext;

    private GameActivity mGameActivity;

    private TelvinixTools mMarketingTools;

    protected final Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * @return activity of the GameActivity instance
     */
    protected final Context getContext() {
        // Throws NullPointerException before a game activity is set. During load and
        // initApplication, a newly built wrapper has only the application context.
        return mGameActivity.getActivity();
    }

    /**
     * @return GameActivity instance
     */
    protected final GameActivity getGameActivity() {
        return mGameActivity;
    }

    public TelvinixWrapper getInstance() {
        // Returns the wrapper stored for this exact class, which is this object once
        // initApplication has registered it. Before that, it returns null.
        return getTelvinixTools().getWrapperInstance(this.getClass());
    }

    protected final TelvinixTools getTelvinixTools() {
        return mMarketingTools;
    }

    protected final String getStringResource(final String resourceName) {
        return Utils.getStringResource(mApplicationContext, resourceName);
    }

    /**
     * Handling result from activity.
     * 
     * @param requestCode
     *            Variable, which allocates result.
     * @param resultCode
     *            Returned code.
     * @param data
     *            Data from activity.
     */
    public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Init data from xml description file.
     * 
     * @param node
     *            XML description of item.
     * @throws TelvinixException
     *             Exception to be thrown in case of internal error.
     */
    public void init(final Node node) throws TelvinixException {
    }

    public void initApplication(final Node node) throws TelvinixException {
    }

    public void load() throws TelvinixException {
    }

    /**
     * Returning true consumes the back press and stops wrappers visited later from seeing it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * @param savedInstanceState
     * @see Activity#onCreate(Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onCreateApplication() {
    }

    /**
     * @see Activity#onDestroy()
     */
    public void onDestroy() {
    }

    public void onGameStarted() {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * @see Activity#onPause()
     */
    public void onPause() {
    }

    /**
     * @see Activity#onRestart()
     */
    public void onRestart() {
    }

    /**
     * @see Activity#onResume()
     */
    public void onResume() {
    }

    /**
     * @param outState
     * @see Activity#onSaveInstanceState(Bundle)
     */
    public void onSaveInstanceState(final Bundle outState) {
    }

    /**
     * @see Activity#onStart()
     */
    public void onStart() {
    }

    /**
     * @see Activity#onStop()
     */
    public void onStop() {
    }

    public void processMessage(final PurchaseMessage message) {
    }

    /**
     * Runs the specified action on the UI thread. If the current thread is the UI thread, then the action is executed immediately. If the current thread is not
     * the UI thread, the action is posted to the event queue of the UI thread.
     * 
     * @param action
     *            The action to run on the UI thread
     */
    protected void runOnUiThread(Runnable action) {
        // Shares getContext's precondition: a game activity must already be set.
        mGameActivity.getActivity().runOnUiThread(action);
    }

    /**
     * Package-private and final so that only TelvinixTools and WrappersConstructor can inject
     * these references.
     */
    final void setApplicationContext(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    final void setGameActivity(GameActivity gameActivity) {
        mGameActivity = gameActivity;
    }

    final void setTelvinixTools(TelvinixTools instance) {
        mMarketingTools = instance;
    }
}
