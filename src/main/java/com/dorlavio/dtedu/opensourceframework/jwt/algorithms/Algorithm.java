/*
 * Forwards HMAC256 to java-jwt, whose returned algorithm signs and verifies with HMAC-SHA256 using
 * the given secret.
 */
package com.dorlavio.dtedu.opensourceframework.jwt.algorithms;

/**
 * Signing algorithms for JWT: hands on to com.auth0:java-jwt.
 */
public final class Algorithm {

    private Algorithm() {
    }

    public static com.auth0.jwt.algorithms.Algorithm HMAC256(String secret) {
        return com.auth0.jwt.algorithms.Algorithm.HMAC256(secret);
    }
}
