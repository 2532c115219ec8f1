/*
 * Inflates a zlib byte array in 8 KB steps into a growing buffer, returning null instead of
 * throwing on input it cannot inflate.
 */
package com.dorlavio.dtedu.util

import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * Inflates the zlib data of a content file once DTDecryptUtil.getBytes has undone its XOR.
 */
class DTZipUtil {
    /** The inflated bytes; null for null input or data that is not zlib. */
    fun decompress(data: ByteArray?): ByteArray? {
        if (data == null) return null
        val inflater = Inflater()
        inflater.setInput(data)
        // Twice the input size is only a starting guess; the stream grows as needed.
        val out = ByteArrayOutputStream(data.size * 2)
        val buffer = ByteArray(8192)
        try {
            while (!inflater.finished()) {
                val n = inflater.inflate(buffer)
                // Zero output when input is used up means truncated data, and no dictionary is
                // ever supplied, so both end with null instead of looping forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                out.write(buffer, 0, n)
            }
        } catch (e: DataFormatException) {
            e.printStackTrace()
            return null
        } finally {
            // end() frees the native zlib memory on every path, including the early returns.
            inflater.end()
        }
        return out.toByteArray()
    }
}
