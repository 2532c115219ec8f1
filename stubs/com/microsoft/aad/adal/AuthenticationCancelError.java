/*
 * Stand-in for the sign-in library (ADAL): the user cancelled the sign-in.
 */
package com.microsoft.aad.adal;

/**
 * This extends RuntimeException directly; ADAL's extends AuthenticationException.
 */
public class AuthenticationCancelError extends RuntimeException {
    public AuthenticationCancelError(String message) {
        super(message);
    }
}
