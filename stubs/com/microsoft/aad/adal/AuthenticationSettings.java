/*
 * Stand-in for the sign-in library (ADAL): process-wide settings.
 */
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
    INSTANCE;

    private byte[] secretKeyData;

    public byte[] getSecretKeyData() {
        return secretKeyData;
    }

    public void setSecretKey(byte[] key) {
        secretKeyData = key;
    }

    /** The stand-in signs in without a broker app either way. */
    public void setSkipBroker(boolean skip) {
    }
}
