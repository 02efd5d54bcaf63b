package io.presage.utils;

/**
 * Stand-in for the Ogury (Presage) SDK's ad callbacks.
 */
public interface IADHandler {
    void onAdFound();

    void onAdNotFound();

    void onAdClosed();
}
