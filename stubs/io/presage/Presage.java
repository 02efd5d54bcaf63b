package io.presage;

import android.content.Context;
import android.util.Log;

import io.presage.utils.IADHandler;

/**
 * Stand-in for the Ogury (Presage) ads SDK: the members the project calls. It has no ads to serve:
 * every request is answered onAdNotFound, from its own thread as a service would.
 */
public class Presage {
    private static final String TAG = "PresageStub";
    private static final Presage sInstance = new Presage();

    private Context mContext;

    public static Presage getInstance() {
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void start() {
        Log.i(TAG, "start");
    }

    public void adToServe(final String type, final IADHandler handler) {
        Log.i(TAG, "adToServe " + type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onAdNotFound();
            }
        }).start();
    }
}
