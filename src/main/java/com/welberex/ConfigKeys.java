/*
 * Builds two key strings once, when the class loads. cipherKey is derived from secret, so secret
 * must stay declared first.
 */
package com.welberex;

class ConfigKeys {
    public final static String secret = StringDecoder.decode(1, StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{77, 121, 53, 83, 52, 120, 78, 65, 61, 61})}));
    public final static String cipherKey = StringTransform.transform(StringDecoder.decode(1, StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{97, 62, 90, 88, 89, 61})})), 0x8, secret);
}
