/*
 * Holds helpers for an ebook reader. They join CDN paths, list which resource files named in a
 * book config are still missing under EBOOK_FILEPATH/<ebook_id>/, create the app's working
 * directories, and do small text, logging and layout jobs. No state is kept between calls. File
 * checks go through FileUtils and preferences through SPUtils.
 */
package com.dorlavio.dtedu.util

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorlavio.dtedu.bean.DTConfigJsonBean
import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileUtils
import com.dorlavio.dtedu.opensourceframework.utilcode.util.SPUtils

import java.util.ArrayList
import java.util.HashSet

import org.json.JSONException
import org.json.JSONObject

object DTUtils {
    /**
     * 获取资源路径
     *
     * @param downloadPath fileUrl 为空时返回的路径
     * @param fileUrl 配置文件中获取的资源路径
     * @param cdnHost 需sdk接入方提供，示例：https://cdn.example
     */
    @JvmStatic
    fun getDownloadPath(downloadPath: String?, fileUrl: String?, cdnHost: String): String? {
        return if (fileUrl != null) {
            cdnHost + fileUrl
        } else downloadPath
    }

    /**
     * 获取下载文件列表
     */
    @JvmStatic
    fun getMustDownloadFile(
        ebook_id: String,
        configJsonBean: DTConfigJsonBean
    ): List<String> {
        // Paths are relative to the book directory and come in a fixed order: app_ebook, question,
        // video, recording, experiment, animation, weike, then config.xml. Each one is added only
        // when its config field is non-empty and the file is absent.
        val mustDownloadList: MutableList<String> = ArrayList()
        if (!TextUtils.isEmpty(configJsonBean.app_ebook)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.app_ebook
                )
            ) {
                mustDownloadList.add(configJsonBean.app_ebook)
            }
        }
        if (!TextUtils.isEmpty(configJsonBean.question)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.question
                )
            ) {
                mustDownloadList.add(configJsonBean.question)
            }
        }
        if (!TextUtils.isEmpty(configJsonBean.video)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.video
                )
            ) {
                mustDownloadList.add(configJsonBean.video)
            }
        }
        if (!TextUtils.isEmpty(configJsonBean.recording)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.recording
                )
            ) {
                mustDownloadList.add(configJsonBean.recording)
            }
        }
        if (!TextUtils.isEmpty(configJsonBean.experiment)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.experiment
                )
            ) {
                mustDownloadList.add(configJsonBean.experiment)
            }
        }
        if (!TextUtils.isEmpty(configJsonBean.animation)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.animation
                )
            ) {
                mustDownloadList.add(configJsonBean.animation)
            }
        }
        if (!TextUtils.isEmpty(configJsonBean.weike)) {
            if (!FileUtils.isFileExists(
                    DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/" + configJsonBean.weike
                )
            ) {
                mustDownloadList.add(configJsonBean.weike)
            }
        }
        // config.xml is checked whatever the config says, so a book without it always lists it.
        if (!FileUtils.isFileExists(
                DTConstantsUtil.EBOOK_FILEPATH + ebook_id + "/app/data/book/config.xml"
            )
        ) {
            mustDownloadList.add("app/data/book/config.xml")
        }
        return mustDownloadList
    }

    /**
     * 创建应用所需目录
     */
    @JvmStatic
    fun initAppFile() {
        // createOrExistsDir leaves directories that already exist alone, so calling this more than
        // once does no harm.
        FileUtils.createOrExistsDir(DTConstantsUtil.EBOOK_FILEPATH)
        FileUtils.createOrExistsDir(DTConstantsUtil.DTCD_FILEPATH)
        FileUtils.createOrExistsDir(DTConstantsUtil.CACHE_PATH)
        FileUtils.createOrExistsDir(DTConstantsUtil.EBOOK_FILEPATH_UPDATA)
    }

    /**
     * 去除集合中重复的元素
     */
    @JvmStatic
    fun removeDuplicate(list: List<String>): List<String> {
        // Duplicates are dropped through the HashSet, but the input order is not kept.
        val set = HashSet(list)
        val lastList: MutableList<String> = ArrayList()
        lastList.addAll(set)
        return lastList
    }

    /***
     * 自动换行
     * @param tv
     * @return
     */
    fun autoSplitText(tv: TextView): String {
        val rawText = tv.text.toString() //原始文本
        val tvPaint = tv.paint //paint，包含字体等信息
        // The width is zero or negative before the view is laid out; the lineStart check below
        // keeps the loop moving in that case.
        val tvWidth =
            (tv.width - tv.paddingLeft - tv.paddingRight).toFloat() //控件可用宽度
        //将原始文本按行拆分
        val rawTextLines = rawText.replace("\r".toRegex(), "").split("\n").toTypedArray()
        val sbNewText = StringBuilder()
        for (rawTextLine in rawTextLines) {
            // Lines that fit are copied unchanged. Longer lines are wrapped greedily, one
            // character at a time.
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine)
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                var lineWidth = 0f
                var cnt = 0
                while (cnt != rawTextLine.length) {
                    val ch = rawTextLine[cnt]
                    val lineStart = lineWidth == 0f
                    lineWidth += tvPaint.measureText(ch.toString())
                    // The first character of a line stays on it even when it alone is wider than
                    // the view (or the view is not laid out yet).
                    if (lineWidth <= tvWidth || lineStart) {
                        sbNewText.append(ch)
                    } else {
                        sbNewText.append("\n")
                        lineWidth = 0f
                        // Steps back so the ++cnt below measures the same character again as the
                        // first one on the new line. Example: width 100 with 40-wide characters:
                        // a=40 and b=80 fit, c=120 does not, so a newline is added and c starts at
                        // 40.
                        --cnt
                    }
                    ++cnt
                }
            }
            sbNewText.append("\n")
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            // Each line got a trailing "\n" above. The last one is removed unless the source text
            // itself ended with a line break.
            sbNewText.deleteCharAt(sbNewText.length - 1)
        }
        return sbNewText.toString()
    }

    //连续的下划线最多保留25个
    fun cutTheLine(text: String): String {
        val allString = text.toCharArray()
        var cutTheLineStr = ""
        var count = 0
        for (i in allString) {
            val str = i.toString()
            if (str == "_") {
                count++
                if (count <= 25) {
                    cutTheLineStr = cutTheLineStr + str
                }
            } else {
                cutTheLineStr = cutTheLineStr + str
                count = 0
            }
        }
        return cutTheLineStr
    }

    /**
     * Builds a new object on every read, holding the stored dt_user_id preference under the key
     * "user_id".
     */
    val user_id: JSONObject
        get() {
            val json = JSONObject()
            try {
                json.put("user_id", SPUtils.getInstance().getString("dt_user_id"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return json
        }

    /**
     * Reading this property creates the same four directories as initAppFile(); its value is only
     * Unit.
     */
    val isExitFiles: Unit
        get() {
            FileUtils.createOrExistsDir(DTConstantsUtil.EBOOK_FILEPATH)
            FileUtils.createOrExistsDir(DTConstantsUtil.DTCD_FILEPATH)
            FileUtils.createOrExistsDir(DTConstantsUtil.CACHE_PATH)
            FileUtils.createOrExistsDir(DTConstantsUtil.EBOOK_FILEPATH_UPDATA)
        }

    /**
     * 输出log，超过4000字符时分段打印
     */
    fun logAll(tag: String, str: String) {
        // Each chunk is 4000 characters. All chunks but the last go under tag + "_message" and the
        // last under tag. For 9000 characters: 0–4000 and 4000–8000 go to tag_message, and
        // 8000–9000 goes to tag.
        if (str.length > 4000) {
            var i = 0
            while (i < str.length) {
                if (i + 4000 < str.length) {
                    Log.i(tag + "_message", str.substring(i, i + 4000))
                } else {
                    Log.i(tag, str.substring(i, str.length))
                }
                i += 4000
            }
        } else Log.i(tag, str) //不超过4000,直接打印
    }

    /**
     * 设置控件的外边距
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        // Views whose layout params carry no margins are left as they are. requestLayout makes the
        // new margins take effect.
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(l, t, r, b)
            v.requestLayout()
        }
    }
}
