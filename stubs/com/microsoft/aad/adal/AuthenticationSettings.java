/*
 * Stand-in for the sign-in library (ADAL): process-wide settings.
 */
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
    INSTANCE;

    private byte[] secretKeyData;
    private boolean skipBroker;

    public byte[] getSecretKeyData() {
        return secretKeyData;
    }

    public void setSecretKey(byte[] key) {
        secretKeyData = key;
    }

    public boolean getSkipBroker() {
        return skipBroker;
    }

    public void setSkipBroker(boolean skip) {
        skipBroker = skip;
    }
}
