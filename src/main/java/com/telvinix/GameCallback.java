package com.telvinix;

/**
 * The game's threads: results for the game's native code go to the game thread, work on views to
 * the main thread.
 */
public interface GameCallback {
    void postToGameThread(Runnable runnable);

    void postToMainThread(Runnable runnable);
}
