/*
 * Turns protected course files back into plain bytes, and reads and writes HLS playlist (m3u8)
 * text. Every decrypt entry point reads the whole file and checks its first four bytes against one
 * fixed signature. Files with the signature go to the native decrypt2; others are rebuilt by
 * getBytes (drop the four-byte header, undo XOR on nine positions) and passed to DTZipUtil
 * decompression. The entry points differ only in how they hand back the result, while
 * decryptTsFile undoes a separate per-77-byte XOR and writes through getFile. The playlist methods
 * each reread the file, split its text on '#' into tag fragments and pick durations or names out
 * of those holding ".ts"; the write methods all append, so a new playlist is built in the order
 * they are called.
 */
package com.dorlavio.dtedu.util

import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileIOUtils
import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileUtils
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class DTDecryptUtil {
    /**
     * Reads the whole file into memory; an absent path raises FileNotFoundException naming it, so
     * decryptTsFile and getBytes fail with an exception rather than returning null.
     */
    @Throws(IOException::class)
    private fun getContent(filePath: String?): ByteArray {
        val file = File(filePath)
        if (!file.exists()) {
            throw FileNotFoundException(filePath)
        }
        return FileIOUtils.readFile2BytesByChannel(filePath)

    }

    /**
     * 解密加密文件
     *
     * @param fromFilePath    加密文件路径
     * @return 以UTF-8读取解密内容的BufferedReader，失败返回null
     */
    fun decrypt(fromFilePath: String?): BufferedReader? {
        // A missing file gives null without reading anything. Every failure after this point also
        // becomes null through the catch below, including a file under four bytes, whose header
        // check indexes past its end.
        if (!FileUtils.isFileExists(fromFilePath)) {
            return null
        } else {
            try {
                val bytes = FileIOUtils.readFile2BytesByChannel(fromFilePath)
                val results: ByteArray?
                if (bytes[0] == (0x3f).toByte() &&
                    bytes[1] == (0x3f).toByte() &&
                    bytes[2] == (0x0).toByte() &&
                    bytes[3] == (0x3).toByte()
                ) {
                    // Files that open with the fixed four-byte signature go to the native decoder
                    // with the header still attached; decrypt2 may return null.
                    results = decrypt2(bytes)
                } else {
                    // Other files are read a second time by getBytes, which strips the first four
                    // bytes and undoes its XOR before decompression.
                    results = DTZipUtil().decompress(getBytes(fromFilePath))
                }
                // A null result makes the ByteArrayInputStream constructor throw, which the catch
                // reports as a null reader.
                return BufferedReader(InputStreamReader(ByteArrayInputStream(results), "UTF-8"))
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }

    /**
     * 解密加密文件
     *
     * @param fromFilePath  加密文件路径
     * @param toFilePath    输出文件路径
     */
    fun decrypt(fromFilePath: String?, toFilePath: String?) {
        // The output is deleted first, so a missing input or a failed decode leaves no earlier
        // output in place; a failed write removes what it left.
        FileUtils.delete(toFilePath)
        if (!FileUtils.isFileExists(fromFilePath)) {
            return
        }
        try {
            val results = FileIOUtils.readFile2BytesByChannel(fromFilePath)
            // A decode that gives nothing (null) throws at its !! before any output is made.
            if (results[0] == (0x3f).toByte() &&
                results[1] == (0x3f).toByte() &&
                results[2] == (0x0).toByte() &&
                results[3] == (0x3).toByte()
            ) {
                getFile(decrypt2(results)!!, toFilePath)
            } else {
                getFile(DTZipUtil().decompress(getBytes(fromFilePath))!!, toFilePath)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            FileUtils.delete(toFilePath)
        }
    }

    /**
     * 解密加密文件，返回String
     * @param fromFilePath    加密文件路径
     */
    fun decryptFileToString(fromFilePath: String?): String {
        // An absent file, a null decode and any exception all give the empty string, so callers
        // cannot tell them apart from an empty decrypted file.
        if (!FileUtils.isFileExists(fromFilePath)) {
            return ""
        } else {
            val results : ByteArray?
            try {
                var byteResults = FileIOUtils.readFile2BytesByChannel(fromFilePath)
                if (byteResults[0] == (0x3f).toByte() &&
                    byteResults[1] == (0x3f).toByte() &&
                    byteResults[2] == (0x0).toByte() &&
                    byteResults[3] == (0x3).toByte()
                ) {
                    results = decrypt2(byteResults)
                } else {
                    results = DTZipUtil().decompress(getBytes(fromFilePath))
                }
                if (results == null) {
                    return ""
                }
                // Kotlin's String(ByteArray) decodes as UTF-8, matching the reader that decrypt
                // returns.
                return String(results)
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

    }

    /**
     * 解密加密文件，byteArray
     * @param fromFilePath    加密文件路径
     */
    fun decryptForByte(fromFilePath: String?): ByteArray? {
        var result : ByteArray?
        if (!FileUtils.isFileExists(fromFilePath)) {
            return null
        } else {
            try {
                // Same branching as decrypt, but the bytes are returned directly; null covers a
                // missing file, a failed read, a file too short for the header check and a decoder
                // that returns null.
                val bytesResult = FileIOUtils.readFile2BytesByChannel(fromFilePath)
                if (bytesResult[0] == (0x3f).toByte() &&
                    bytesResult[1] == (0x3f).toByte() &&
                    bytesResult[2] == (0x0).toByte() &&
                    bytesResult[3] == (0x3).toByte()
                ) {
                    result = decrypt2(bytesResult)
                } else {
                    result = DTZipUtil().decompress(getBytes(fromFilePath))
                }
                return result
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }

    /**
     * There is no signature check or decompression here: the first four bytes are always dropped,
     * only the XOR below is undone, and the result is written to toFilePath.
     */
    @Throws(IOException::class)
    fun decryptTsFile(fromFilePath: String?, toFilePath: String?) {
        val contentByteArr = getContent(fromFilePath)
        if (contentByteArr.size < 4) throw IOException("shorter than its header: $fromFilePath")
        var array = contentByteArr.copyOfRange(4, contentByteArr.size)

        var i = 0
        // Each pass handles one 77-byte group and needs at least three bytes left from its start;
        // a tail shorter than three bytes is copied unchanged. Example: with 160 bytes after the
        // header, groups start at 0, 77 and 154, and 160 - 154 = 6 still qualifies, so i ends at
        // 3.
        while ((array.size - (77 * i)) >= 3) {
            // 每77字节一组，组内前3个字节按位置异或还原
            array[77 * i] = (array[77 * i].toInt() xor (77 * i + 2).toByte().toInt()).toByte()
            array[77 * i + 1] = (array[77 * i + 1].toInt() xor (77 * i + 1).toByte().toInt()).toByte()
            array[77 * i + 2] = (array[77 * i + 2].toInt() xor (77 * i).toByte().toInt()).toByte()
            i++
        }
        getFile(array, toFilePath)
    }

    /**
     * Returns the stored bytes after the four-byte header with nine of them (fewer for short
     * payloads) de-XORed; an empty file gives null, which is what decompress then receives.
     */
    @Throws(IOException::class)
    fun getBytes(fromFilePath: String?): ByteArray? {
        val contentByteArr = getContent(fromFilePath)
        if (contentByteArr.isEmpty()) {
            return null
        }
        val array = contentByteArr.copyOfRange(4, contentByteArr.size)
        val step = 9
        val loop: Long
        // stepSize spaces the nine positions evenly across the payload; below nine bytes it falls
        // back to 1, and every byte is touched once.
        var stepSize: Int = (array.size / step)
        if (stepSize == 0) {
            stepSize = 1
            loop = array.size.toLong()
        } else {
            loop = step.toLong()
        }
        // 异或值从 stepSize * loop 开始逐次递减 stepSize
        var count = loop
        // Positions are stepSize * i - 1, the last byte of each step-sized block. Example: 20
        // bytes give stepSize 2, positions 1, 3, ..., 17, XORed with 18, 16, ..., 2; 5 bytes give
        // positions 0 to 4, XORed with 5, 4, 3, 2, 1.
        for (i in 1L..loop) {
            val xorValue: Int = (stepSize * count).toInt()
            val currentPos = (stepSize * i - 1).toInt()

            // Only the low eight bits of xorValue matter once the result is narrowed back to a
            // byte.
            array[currentPos] = (array[currentPos].toInt() xor xorValue).toByte()
            count--
        }
        return array
    }

    /**
     * Replaces the content of filePath with bfile after creating any missing parent directories;
     * I/O failures propagate to the caller, while other exceptions are only printed.
     */
    @Throws(IOException::class)
    fun getFile(bfile: ByteArray?, filePath: String?) {
        var bos: BufferedOutputStream? = null
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            file = File(filePath)
            val dir = file.parentFile
            if (dir != null && !dir.exists()) {
                dir.mkdirs()
            }
            file = File(filePath)
            fos = FileOutputStream(file)
            bos = BufferedOutputStream(fos)
            bos.write(bfile)
            bos.flush()
        } catch (e: IOException) {
            // A file that cannot be written (flushed here, not only at close) reaches the caller.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing the buffered stream also closes fos, so the second close below has nothing
            // left to release.
            if (bos != null) {
                try {
                    bos.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            }
            if (fos != null) {
                try {
                    fos.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }

            }
        }
    }


    //获取视频总长
    fun getVideoLength(filePath: String?): Float {
        // Each line is prefixed with the line separator before joining, so splitting on '#' gives
        // one fragment per tag, and the URI line that follows an EXTINF tag falls into the same
        // fragment.
        var length = 0f

        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator")).append(s)
            }
            val str = result.toString()
            val msg = str.split("#").toTypedArray()
            //截出ts的长
            for (m in msg) {
                // For a fragment like EXTINF:9.5,<separator>seg0.ts the text between the first ':'
                // and the last ',' is 9.5, so three such segments return 28500. A fragment that
                // does not parse throws, and the total summed up to that point is still returned.
                if (m.contains(".ts")) {
                    val commaIndex = m.lastIndexOf(",")
                    val durationStart = m.indexOf(":") + 1
                    val duration = m.substring(durationStart, commaIndex)
                    length += duration.replace(Regex("\r|\n"), "").toFloat()
                }
            }

            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return length * 1000
    }


    //读取视频名字列表
    fun getVideoName(filePath: String?): List<String> {
        val listName = ArrayList<String>()
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator")).append(s)
            }
            val str = result.toString()
            val msg = str.split("#").toTypedArray()
            //截出ts的名字
            for (m in msg) {
                if (m.contains(".ts")) {
                    val commaIndex = m.lastIndexOf(",")
                    val nameEnd = m.length
                    // The name is everything after the last comma with line breaks removed, so the
                    // example fragment gives seg0.ts.
                    val name = m.substring(commaIndex + 1, nameEnd)
                    listName.add(name.replace(Regex("\r|\n"), ""))
                }
            }

            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return listName
    }

    //读取视频所有ts时长列表
    fun getVideoTsTime(filePath: String?): List<String> {
        val listTime = ArrayList<String>()
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator")).append(s)
            }

            val mStr = result.toString()
            val msg = mStr.split("#").toTypedArray()
            //找数据
            var duration: String
            for (m in msg) {
                // Selects on the EXTINF text rather than on ".ts", takes the duration after the
                // last ':' and keeps it as text; no float parsing happens here.
                if (m.contains("EXTINF")) {
                    val colonIndex = m.lastIndexOf(":")
                    val commaIndex = m.lastIndexOf(",")
                    duration = m.substring(colonIndex + 1, commaIndex)
                    listTime.add(duration.replace(Regex("\r|\n"), ""))
                }
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return listTime
    }

    ///根据时间获得视频播放到的哪个ts段
    fun getVideoIndex(time: Float, filePath: String?): Int {
        // time is in milliseconds, the same unit the length methods return.
        val seconds = time / 1000

        var length = 0f
        var index = 0

        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator")).append(s)
            }
            val str = result.toString()
            val msg = str.split("#").toTypedArray()
            //截出ts的长
            for (m in msg) {
                if (m.contains(".ts")) {
                    val commaIndex = m.lastIndexOf(",")
                    val durationStart = m.indexOf(":") + 1
                    val duration = m.substring(durationStart, commaIndex)
                    length += duration.replace(Regex("\r|\n"), "").toFloat()
                    // The result is one less than the index of the segment whose running total
                    // first passes the time, floored at 0. Example: durations 10, 10, 10 and time
                    // 25000 give totals 10, 20, 30; 30 > 25 at index 2, so 1 is returned. If no
                    // total passes, the segment count is returned.
                    if (length > seconds) {//时间转换为视频idx
                        if (index != 0) {
                            index -= 1
                        }
                        reader.close()
                        return index
                    }
                    index += 1
                }
            }
            reader.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return index
    }

    //获取最后4个ts的时长总和
    fun getLastFourTsLength(filePath: String?): Float {
        val listTime = ArrayList<Float>()
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator")).append(s)
            }
            val str = result.toString()
            var length: Float
            val msg = str.split("#").toTypedArray()
//找数据
            var duration: String
            for (m in msg) {
                if (m.contains(".ts")) {
                    val commaIndex = m.lastIndexOf(",")
                    val durationStart = m.indexOf(":") + 1
                    duration = m.substring(durationStart, commaIndex)

                    length = duration.replace(Regex("\r|\n"), "").toFloat()
                    listTime.add(length)
                }
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var timeTotal: Float = 0F
        val size = listTime.size
        // Walks back from the last index four times and skips negative indices, so a playlist with
        // two segments of 4 and 6 seconds returns 10000.
        for (i in size - 1 downTo size - 4) {
            if (i >= 0) {
                timeTotal += listTime[i]
            }
        }
        return timeTotal*1000
    }

    /**
     * Copies the stream in 100-byte chunks until read returns zero or less; the stream is left
     * open for the caller.
     */
    @Throws(IOException::class)
    fun input2byte(inStream: InputStream): ByteArray {
        val swapStream = ByteArrayOutputStream()
        val buff = ByteArray(100)
        var rc = 0
        while (inStream.read(buff, 0, 100).also { rc = it } > 0) {
            swapStream.write(buff, 0, rc)
        }
        return swapStream.toByteArray()
    }

    //获取指定ts之前所有ts的总时长
    fun getTimeByTsIndex(filePath: String?, tsIndex: Int): Float {
        val listTime = ArrayList<Float>()
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator") + s)
            }
            val str = result.toString()
            var length: Float
            val msg = str.split("#").toTypedArray()
//找数据
            var duration: String
            for (m in msg) {
                if (m.contains(".ts")) {
                    val commaIndex = m.lastIndexOf(",")
                    val durationStart = m.indexOf(":") + 1
                    duration = m.substring(durationStart, commaIndex)
                    length = duration.replace(Regex("\r|\n"), "").toFloat()
                    listTime.add(length)
                }
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var time = 0F
        // Sums the durations of segments before tsIndex. Example: 10, 10, 10 with tsIndex 2 gives
        // 20000; a tsIndex that is negative or not below the count sums them all.
        for (i in 0..listTime.size - 1) {
            if (i == tsIndex) {
                break
            } else {
                time += listTime[i]
            }
        }
        return 1000 * time
    }

    //根据ts名字获取该ts的信息
    fun getTsStrLineInM3u8(m3u8FilePath: String?, tsName: String?): String? {
        var tsInfo = ""
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(m3u8FilePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                // Here the separator follows each line instead of preceding it, so a returned
                // fragment ends with a line break and can be appended straight to another
                // playlist.
                result.append(s).append(System.getProperty("line.separator"))
            }
            val str = result.toString()
            val msg = str.split("#").toTypedArray()

//找数据
            for (m in msg) {
                // Any fragment holding tsName as a substring matches, tag fragments included. The
                // first match comes back with its '#' restored, e.g.
                // #EXTINF:9.5,<separator>seg0.ts<separator>. A null tsName throws at the !!, and
                // the catch returns null.
                if (m.contains(tsName!!)) {
                    tsInfo = "#$m"
                    reader.close()
                    return tsInfo
                }
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return null
    }


    // 判断m3u8文件中是否包含该ts
    fun isVideoInM3u8(filePath: String?, tsName: String?): Boolean {
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(filePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(System.getProperty("line.separator")).append(s)
            }
            val str = result.toString()
            val msg = str.split("#").toTypedArray()

            for (m in msg) {
                // Only fragments carrying a .ts segment are searched, and a substring match
                // counts; a null tsName or an unreadable file gives false.
                if (m.contains(".ts")) {
                    if (m.contains(tsName!!)) {
                        reader.close()
                        return true
                    }
                }
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return false
    }

    // 将ts对应的信息写入文件
    fun writeTsNameToM3u8(fromFilePath: String?, toFilePath: String?, tsName: String?) {
        // Appends the matching fragment to toFilePath; nothing is written when the name is absent
        // or the source cannot be read.
        var m3u8Str = getTsStrLineInM3u8(fromFilePath, tsName)
        if (m3u8Str != null) {
            FileIOUtils.writeFileFromString(toFilePath, m3u8Str, true)
        }
    }

    // 写入文件头尾
    // param fromFilePath:String
    // param toFilePath:String 需要保存数据的文件
    @JvmOverloads
    fun writeFileStrToM3u8(fromFilePath: String?, toFilePath: String?, tsName: String? = null) {
        // Copies every tag fragment except segment entries and ENDLIST to toFilePath, then adds an
        // EVENT playlist-type line. The result is a header that segments can follow via
        // writeTsNameToM3u8 and that writeEndStrToM3u8 can close.
        val result = StringBuilder()
        try {
            val reader = BufferedReader(FileReader(File(fromFilePath)))
            var s: String? = ""
            //用循环将文件中的内容读出来并存放在一个字符串中
            while (reader.readLine()?.apply { s = this } != null) {
                result.append(s).append(System.getProperty("line.separator"))
            }
            val str = result.toString()
            val msg = str.split("#").toTypedArray()
//找数据
            for (m in msg) {
                // When the file starts with '#' the split leaves an empty first fragment; it is
                // skipped so no lone '#' is written.
                if (!m.contains(".ts")
                    && !m.contains("ENDLIST")
                    && m != ""
                ) {
                    // Every write appends, so toFilePath must be absent or empty beforehand for
                    // this header to come first.
                    FileIOUtils.writeFileFromString(toFilePath, "#$m", true)
                }
            }
            FileIOUtils.writeFileFromString(
                toFilePath,
                "#EXT-X-PLAYLIST-TYPE:EVENT" + System.getProperty("line.separator"),
                true
            )

            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // param toFilePath:String 需要保存数据的文件
    //在m3u8 末端添加尾部后缀
    fun writeEndStrToM3u8(toFilePath: String?, str: String?) {
        // A null suffix writes nothing.
        if (str != null) {
            FileIOUtils.writeFileFromString(toFilePath, str, true)
        }

    }

    /**
     * The native library is loaded once, during class initialization, before decrypt2 can run.
     */
    companion object {
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * Implemented in native-lib through JNI; it receives the full file bytes, including the
         * four-byte signature, and may return null.
         */
        external fun decrypt2(myByte: ByteArray): ByteArray?
    }
}
