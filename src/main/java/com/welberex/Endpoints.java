/*
 * Holds the server address and five request paths as constants. Each is decoded once, when the
 * class is first used, through the same fromCodes, pack and decode chain with mode 1.
 * RemoteSettings.getServerUrl hands out serverAddress.
 */
package com.welberex;

public class Endpoints {
    /**
     * Static initialisers run in declaration order, so every constant here is ready before any
     * code outside the class can read one.
     */
    public final static String serverAddress = StringDecoder.decode(1,
            StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{77, 51, 86, 122, 85, 50, 77, 106, 65, 116, 78, 106, 89, 52, 78, 84, 85, 116,
            78, 122, 69, 48, 77, 106, 77, 116, 77, 106, 69, 50, 78, 122, 107, 61})}));
    public final static String loginPath = StringDecoder.decode(1,
            StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{90, 86, 113, 69, 112, 85, 86, 108, 70, 74, 84, 103, 61, 61})}));
    public final static String registerPath = StringDecoder.decode(1,
            StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{90, 65, 83, 70, 82, 90, 89, 86, 100, 108, 84, 103, 61, 61})}));
    public final static String statsPath = StringDecoder.decode(1,
            StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{87, 86, 121, 109, 120, 85, 97, 70, 78, 79, 85, 81, 61, 61})}));
    public final static String storePath = StringDecoder.decode(1,
            StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{87, 108, 79, 108, 78, 107, 86, 70, 78, 97, 90, 81, 61, 61})}));
    public final static String bannerPath = StringDecoder.decode(1,
            StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{89, 108, 75, 109, 74, 107, 89, 50, 74, 85, 85, 103, 61, 61})}));
}
