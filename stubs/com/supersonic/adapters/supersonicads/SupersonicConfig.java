package com.supersonic.adapters.supersonicads;

/**
 * Stand-in for the Supersonic SDK's configuration: it keeps the client-side callbacks flag.
 */
public final class SupersonicConfig {
    private static final SupersonicConfig sConfig = new SupersonicConfig();

    private boolean mClientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return sConfig;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        mClientSideCallbacks = clientSideCallbacks;
    }
}
