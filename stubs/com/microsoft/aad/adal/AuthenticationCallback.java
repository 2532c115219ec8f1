/*
 * Stand-in for the sign-in library (ADAL; a sign-in service is not rebuilt): how a token request
 * ends.
 */
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
