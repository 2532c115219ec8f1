/*
 * Computes a file's SHA-256 digest and returns it as lowercase hex, through one shared instance
 * obtained from newInstance. getFileSHA256 streams the file through a DigestInputStream, so the
 * digest updates as bytes are read. bufferToHex then turns each digest byte into two characters
 * with appendHexPair.
 */
package com.dorlavio.dtedu.util

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class DTFileSHA256Util private constructor() {
    fun getFileSHA256(file: File?): String? {
        if (file == null) {
            return null
        }
        var digestInputStream: DigestInputStream? = null
        try {
            val fileInputStream = FileInputStream(file)
            var messageDigest = MessageDigest.getInstance("sha-256")
            digestInputStream = DigestInputStream(fileInputStream, messageDigest)
            // The buffer only feeds the digest and its contents are discarded. Reading 256 KiB at
            // a time keeps memory fixed for any file size.
            val buffer = ByteArray(256 * 1024)
            while (true) {
                val i = digestInputStream.read(buffer)
                // read returns -1 at end of file, which ends the loop. An empty file gives the
                // digest of no bytes.
                if (i <= 0) {
                    break
                }
            }
            messageDigest = digestInputStream.messageDigest
            return bufferToHex(messageDigest.digest())

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                digestInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // Reached for a missing or unreadable file or an unavailable algorithm, after the stack
        // trace is printed.
        return null
    }

    companion object {
        private val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        private fun bufferToHex(bytes: ByteArray, offset: Int = 0, length: Int = bytes.size): String {
            // length is a byte count starting at index offset. Each byte becomes two chars.
            val stringbuffer = StringBuffer(2 * length)
            val end = offset + length
            for (index in offset until end) {
                appendHexPair(bytes[index], stringbuffer)
            }
            return stringbuffer.toString()
        }

        private fun appendHexPair(bt: Byte, stringbuffer: StringBuffer) {
            // toInt sign-extends, so masking is needed. Byte 0xff becomes -1, and (-1 and 0xf0)
            // shr 4 = 15, which gives 'f'. Byte 0x3c gives '3' then 'c'.
            val c0 = hexDigits[bt.toInt() and 0xf0 shr 4]
            val c1 = hexDigits[bt.toInt() and 0xf]
            stringbuffer.append(c0)
            stringbuffer.append(c1)
        }

        fun newInstance(): DTFileSHA256Util {
            return Holder.ourInstance
        }
    }

    private object Holder {
        /**
         * Created on first access to Holder, which is the first newInstance call.
         */
        val ourInstance: DTFileSHA256Util = DTFileSHA256Util()
    }
}
