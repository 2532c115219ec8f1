/*
 * Static entry point that forwards JWT creation to java-jwt's builder; the class cannot be
 * instantiated.
 */
package com.dorlavio.dtedu.opensourceframework.jwt;

import com.auth0.jwt.JWTCreator;

/**
 * JSON Web Tokens: hands on to com.auth0:java-jwt.
 */
public final class JWT {

    private JWT() {
    }

    public static JWTCreator.Builder create() {
        return com.auth0.jwt.JWT.create();
    }
}
