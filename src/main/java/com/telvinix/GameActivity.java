package com.telvinix;

import android.app.Activity;
import android.view.View;

/**
 * Implemented by the game's activity, which hands itself to TelvinixTools and the providers.
 */
public interface GameActivity {
    Activity getActivity();

    /**
     * @return the game's view, a ViewGroup; the wait overlay is added to it
     */
    View getView();

    GameCallback getCallback();
}
