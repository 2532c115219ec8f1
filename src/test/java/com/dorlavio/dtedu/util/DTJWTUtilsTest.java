/*
 * Checks that DTJWTUtils.getJWTToken builds an HMAC-256 token signed with the JWT_SECRET entry of
 * the map, with the JWT_KEY entry as issuer and an expiry 600 seconds after issue. The remaining
 * entries are packed as base64url JSON in the _q claim.
 */
package com.dorlavio.dtedu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** The token is signed with the secret, names the key as issuer and carries the other entries. */
@RunWith(RobolectricTestRunner.class)
public class DTJWTUtilsTest {

    @Test
    public void tokenCarriesTheClaimsTheCodePutsIn() throws Throwable {
        Map<String, Object> values = new HashMap<>();
        values.put(DTConstantsUtil.JWT_KEY, "app-key");
        values.put(DTConstantsUtil.JWT_SECRET, "s3cret");
        values.put("user_id", "u-7");
        values.put("ebook_id", 1001);
        // Seconds are taken before and after the call, so the expiry check allows for the clock
        // moving while the token is built: exp lies between before + 600 and after + 600.
        long before = System.currentTimeMillis() / 1000;

        String token = DTJWTUtils.getJWTToken(values);
        long after = System.currentTimeMillis() / 1000;

        DecodedJWT jwt = JWT.require(Algorithm.HMAC256("s3cret")).withIssuer("app-key").build().verify(token);
        long exp = jwt.getExpiresAt().getTime() / 1000;
        assertTrue(exp >= before + 600 && exp <= after + 600);
        JSONObject q = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt.getClaim("_q").asString()), StandardCharsets.UTF_8));
        // Only user_id and ebook_id are in _q: the key and secret are not copied in, and 1001
        // stays a number.
        assertEquals(2, q.length());
        assertEquals("u-7", q.getString("user_id"));
        assertEquals(1001, q.getInt("ebook_id"));
    }
}
