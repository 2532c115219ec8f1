/*
 * Builds a short-lived user token: a JSON object holding the user id and an expiry one day ahead
 * is encrypted with RSA under the embedded public key and returned as Base64. getToken calls
 * encryptWithFixedKey, which calls encrypt with NBkey.
 */
package com.dorlavio.core.foxitpep.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * 加密接口工具
 */
public class RSAUtils {
    /**
     * 加密用公钥
     */
    public static String NBkey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDlKNohrEhgCHoEQIqGnN7LQynk\n" +
            "B5TyjE4dp+72AhN0zHaSrfSjzkdXFh56LqopMAbHnK9uS6mPXongawAFmgfGzyvR\n" +
            "wkm5Da1jagtNhf8BU2516GC7lncu74xUPAHmwFDVh/XNQaTU0hZpl9e4sh/Ux24o\n" +
            "3i3ueD4JEszRowqYbQIDAQAB";

    /**
     * 加密方法
     *
     * @param source    源数据
     * @param publicKey 密钥
     */
    public static String encrypt(String source, String publicKey) throws Exception {
        // publicKey must be the Base64 text of an X.509 SubjectPublicKeyInfo. Base64.DEFAULT
        // accepts the line breaks that NBkey contains.
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPublicKey key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        // PKCS#1 v1.5 padding is random, so the same input gives a different ciphertext on each
        // call. The UTF-8 plaintext must be at least 11 bytes shorter than the key's modulus, or
        // doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // NO_WRAP keeps the Base64 result on a single line.
        return Base64.encodeToString(cipher.doFinal(source.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * token加密方式
     */
    public static String encryptWithFixedKey(String model) throws Exception {
        return RSAUtils.encrypt(model, NBkey);
    }

    /**
     * 返回 {"uid":"","exp":"yyyy-MM-dd HH:mm:ss"} 加密后的结果
     */

    public static String getToken(String passId) {
        String expTime = "";
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTime = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // Adding 24 to HOUR moves the time forward by 24 elapsed hours. The result is then
        // formatted in the default time zone.
        calendar.add(Calendar.HOUR, 24);
        currentTime = calendar.getTime();

        expTime = sdf2.format(currentTime);
        //封装为json
        JSONObject tk = new JSONObject();
        try {
            tk.put("uid", passId);
            tk.put("exp", expTime);
            String token = encryptWithFixedKey(tk.toString());
            return token;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
