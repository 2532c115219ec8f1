/*
 * Turns a string into UTF-8 bytes and then into Base64 text with the URL-safe alphabet, no line
 * breaks and no trailing '=' padding, so the result fits in a token.
 */
package com.dorlavio.dtedu.util

import android.util.Base64

/**
 * Packs the private claims of DTJWTUtils' token. The receiving server's cipher is not part of this
 * code base, so the claim text is carried as UTF-8 in URL-safe Base64 without padding.
 */
object DTCryptUtil {
    @JvmStatic
    fun encrypt(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
