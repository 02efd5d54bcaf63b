package com.telvinix.ogury;

import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixWrapper;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public class OguryWrapper extends TelvinixWrapper {

    private static final String TAG = "TelvinixOguryWrapper";

    @Override
    public void init(Node initNode) throws TelvinixException {
        Presage.getInstance().setContext(getContext());
        Presage.getInstance().start();

        Log.i(TAG, "Ogury inited");
    }

    /**
     * Requests an interstitial and waits up to 1500 ms for onAdFound or onAdNotFound. Returns true
     * only if onAdFound ran within that time.
     */
    public boolean showInterstitial () {
        final AtomicBoolean adFound = new AtomicBoolean(false);
        final Object mutex = new Object();

        // This thread only waits on the mutex, for 1500 ms at most. Joining it with a timeout turns
        // the asynchronous callback into a bounded wait.
        Thread showThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mutex) {
                    try {
                        mutex.wait(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Presage.getInstance().adToServe("interstitial", new IADHandler() {
            @Override
            public void onAdClosed() {
                Log.i(TAG, "Ad closed");
            }

            @Override
            public void onAdFound() {
                Log.i(TAG, "Ad found");
                synchronized (mutex) {
                    adFound.set(true);
                    mutex.notifyAll();
                }
            }

            @Override
            public void onAdNotFound() {
                Log.i(TAG, "Ad not found");
                synchronized (mutex) {
                    adFound.set(false);
                    mutex.notifyAll();
                }
            }
        });

        // A callback that notifies before this thread starts waiting is not seen by it. Its own
        // 1.5 s wait ends it, and the 1.5 s join bounds the caller.
        showThread.start();

        try {
            // An interrupt ends the wait early, and the flag is returned as it stands.
            showThread.join(1500);
        } catch (InterruptedException e) {
        }

        return adFound.get();
    }
}
