/*
 * Builds the library's tools object from an XML config asset, hands it this activity, and then
 * forwards each lifecycle callback it overrides to it, along with saved state, new intents,
 * activity results and back presses. The config's image-server placeholder is replaced before
 * parsing, so the static host field has to be set before the activity is created. The purchase and
 * offers singletons are started from the config's purchases and offers elements after the tools
 * are initialized. They then receive the pause, resume, destroy and result callbacks this class
 * passes to them.
 */
package com.telvinix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.telvinix.GameActivity;
import com.telvinix.GameCallback;
import com.telvinix.Utils;
import com.telvinix.offers.supersonic.SupersonicOffers;
import com.telvinix.purchase.googlev3.GoogleV3Purchase;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.tools.TelvinixTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The game's part: its activity builds TelvinixTools from its config and forwards its lifecycle,
 * results, intents and back presses, and starts its purchases and offers. Its native code is the
 * stand-in library "gamenative".
 */
public class ExampleActivity extends Activity implements GameActivity {
    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be found, class initialization fails with an UnsatisfiedLinkError.
        System.loadLibrary("gamenative");
    }

    /** The host that the config's ${image_server} stands for. */
    public static String sImageServer = "http://127.0.0.1";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Both methods post to the same main-looper handler, so in this activity the game thread and
     * the main thread are one thread, and runnables run in the order they were posted.
     */
    private final GameCallback mCallback = new GameCallback() {
        @Override
        public void postToGameThread(Runnable runnable) {
            mHandler.post(runnable);
        }

        @Override
        public void postToMainThread(Runnable runnable) {
            mHandler.post(runnable);
        }
    };
    /**
     * Root view returned by getView; it starts empty, so any child it has was added by the tools.
     */
    private FrameLayout mView;
    /**
     * Assigned in onCreate; every later callback dereferences it, so they all rely on onCreate
     * having run first.
     */
    private TelvinixTools mTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = new FrameLayout(this);
        setContentView(mView);

        // Parsed once and used for both the application-level and the activity-level init below.
        Element config = readConfig("telvinix.xml");
        mTools = new TelvinixTools();
        // The steps run in a fixed order: application context, application init from the config,
        // application create hook, then the activity, activity init and saved state.
        mTools.setApplicationContext(getApplicationContext());
        mTools.initApplication(config);
        mTools.onCreateApplication();
        mTools.setGameActivity(this);
        mTools.init(config);
        mTools.onCreate(savedInstanceState);

        AndroidPurchase.setGameActivity(this, false);
        // The config must contain a purchases element and an offers element: with none, item(0)
        // returns null and parametersFromXmlNode fails on it.
        GoogleV3Purchase.instance.init(Utils.parametersFromXmlNode(config.getElementsByTagName("purchases").item(0)));
        SupersonicOffers.instance.start(this, Utils.parametersFromXmlNode(config.getElementsByTagName("offers").item(0)));
    }

    /**
     * Reads the whole asset as UTF-8, substitutes the placeholder and parses the text into a DOM.
     * Any failure, from a missing asset to malformed XML, becomes an IllegalStateException naming
     * the asset, so onCreate stops.
     */
    private Element readConfig(String asset) {
        try (InputStream in = getAssets().open(asset)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            String config = text.toString(StandardCharsets.UTF_8.name()).replace("${image_server}", sImageServer);
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("Can't read " + asset, e);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public GameCallback getCallback() {
        return mCallback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTools.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mTools.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTools.onResume();
        SupersonicOffers.instance.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown mirrors setup: here and in onStop and onDestroy the tools and providers are
        // called before super, whereas start, restart and resume call super first.
        mTools.onPause();
        SupersonicOffers.instance.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mTools.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mTools.onDestroy();
        GoogleV3Purchase.instance.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mTools.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mTools.OnNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both receive every result, whatever its request code.
        mTools.handleActivityResult(requestCode, resultCode, data);
        GoogleV3Purchase.instance.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system's back handling (finishing the activity) runs only when the tools report that
        // they did not consume the press.
        if (!mTools.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
