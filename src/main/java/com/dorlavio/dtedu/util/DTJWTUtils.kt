/*
 * Builds a signed JWT from a map. The entries named by JWT_KEY and JWT_SECRET become the issuer
 * and the HMAC-SHA256 signing secret. All other entries are turned into JSON, encrypted with
 * DTCryptUtil and carried in the "_q" claim.
 */
package com.dorlavio.dtedu.util

import com.dorlavio.dtedu.opensourceframework.jwt.JWT
import com.dorlavio.dtedu.opensourceframework.jwt.algorithms.Algorithm
import com.dorlavio.dtedu.opensourceframework.utilcode.util.TimeUtils

import org.json.JSONObject

/**
 * Description:
 * JWT生成
 */
object DTJWTUtils {
    // Callers name the entries by DTConstantsUtil's settings, so these read the same names.
    @JvmField
    var JWT_KEY = DTConstantsUtil.JWT_KEY
    @JvmField
    var JWT_SECRET = DTConstantsUtil.JWT_SECRET

    /**
     * 获取jwt字符串
     */
    @JvmStatic
    @Throws(Throwable::class)
    fun getJWTToken(valueMap: Map<String, Any>): String {
        val key = valueMap[JWT_KEY]
        // Runs outside the try, so a failure here propagates to the caller, as @Throws declares.
        val algorithm = Algorithm.HMAC256(valueMap[JWT_SECRET].toString())
        val create = JWT.create()
        val json = JSONObject(valueMap)
        // Removed so that neither the issuer nor the secret ends up inside the encrypted claim.
        json.remove(JWT_KEY)
        json.remove(JWT_SECRET)
        try {
            create.withClaim("_q", DTCryptUtil.encrypt(json.toString()))
            val nowMillis = System.currentTimeMillis()
            //用当前时间毫秒数加上有效时间作为失效时间，即10分钟，existMillis=600,000
            val existMillis = 600000
            return create.withIssuer(key.toString()).withExpiresAt(TimeUtils.millis2Date(nowMillis + existMillis)).sign(algorithm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty string means encryption or signing failed inside the try.
        return ""
    }
}
