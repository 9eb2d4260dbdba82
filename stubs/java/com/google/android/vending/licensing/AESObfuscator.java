package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator of stored licence answers. The policy stand-in
 * stores none, so there is nothing for it to obfuscate.
 */
public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
