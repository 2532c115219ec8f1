/*
 * Holds app-wide constants: storage paths under the app's folder in external storage, relative
 * path fragments, key-name strings, download operation names and status codes, subject color
 * resources, and hotspot type names. The full paths are built from the package name, which is read
 * once while the object initializes. Kotlin initializes the object's properties and init block in
 * source order, so the derived paths depend on sitting below the init block. DTCheckFileUtil
 * builds file locations by appending an ebook id and a relative url to EBOOK_FILEPATH.
 */
package com.dorlavio.dtedu.util

import android.os.Environment
import com.dtedu.booksdk.R
import com.dorlavio.dtedu.opensourceframework.utilcode.util.AppUtils

object DTConstantsUtil {

    var PACKAGE: String

    //server
    @JvmField
    var PAGES_CONFIGPATH = "configs/pagesConfig.xml"
    @JvmField
    var MENU_CONFIG = "configs/menuConfig.xml"
    @JvmField
    var CATALOGUE = "configs/contents/catalogue.xml"

    //Path
    var APK_FILEPATH: String


    /**
     * Must stay above the derived paths, which read PACKAGE and APK_FILEPATH as they initialize;
     * for package "com.x" the base becomes "<external storage>/Android/data/com.x/dtedu".
     */
    init {
        PACKAGE = AppUtils.getAppPackageName()
        APK_FILEPATH = Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" +
                 PACKAGE + "/dtedu"
    }


    /**
     * Each derived path ends with a slash, so callers append names directly; for example
     * EBOOK_FILEPATH + "42" gives ".../dtedu/ebook_file/42".
     */
    @JvmField
    var DTCD_FILEPATH: String = APK_FILEPATH + "/img/"
    @JvmField
    var CACHE_PATH: String = APK_FILEPATH + "/cache/"
    @JvmField
    var EBOOK_FILEPATH: String = APK_FILEPATH + "/ebook_file/"
    @JvmField
    var EBOOK_FILEPATH_UPDATA: String = APK_FILEPATH + "/ebook_file_updata/"


    //-----------------------local path---------------------
    const val ANIMATION = "/app/animation/"
    const val AUDIO_TREE_CLICK = "audio_tree_click"
    /**
     * These fragments carry slashes at both ends for joining onto a base path; EBOOK_FILE and
     * EBOOK_FILE_UPDATA match the tails of EBOOK_FILEPATH and EBOOK_FILEPATH_UPDATA.
     */
    const val DATA = "/app/data/"
    const val EBOOK = "/app/data/book/"
    const val EBOOK_FILE = "/ebook_file/"
    const val EBOOK_FILE_UPDATA = "/ebook_file_updata/"
    const val EXPERIMENT = "/app/experiment/"
    const val IMG = "/img/"
    const val QUESTION_FILEPATH = "/app/question/"
    const val RECORDING = "/app/recording/"
    const val VIDEO = "/app/video/"
    const val WEIKE = "/app/weike/"
    const val CACHE_FILE = "/cache/"

    /**
     * Equals EBOOK_FILEPATH with the external storage root left off, so it is relative to that
     * root; it also depends on PACKAGE being set first.
     */
    @JvmField
    var LOCAL_SERVER_PATH: String = "/Android/data/" + PACKAGE + "/dtedu/ebook_file/"


    /**
     * Names ending in an underscore are shaped as prefixes and those starting with one as
     * suffixes, for joining with another value such as an ebook id.
     */
    const val SP_BOOK_VERSION_DIALOG_CONTENT = "sp_book_version_dialog_content_"
    const val SP_BOOK_VERSION_DIALOG_CONTENT_TOP = "sp_book_version_dialog_content_top_"
    const val SP_BOOK_POP_NAME = "sp_book_pop_name_"

    const val SP_BOOK_IS_EXTENDED = "sp_book_is_extended_"
    const val SP_QUESTION_ANSWER = "dt_sp_question_answer_"
    const val SP_EBOOK_LAST_ITEM_INDEX = "dt_sp_ebook_last_item_index_"
    const val SP_VIDEO_LAST_TIME_ = "dt_sp_video_last_time_"
    const val SP_EBOOK_NAV_COLOR = "sp_ebook_nav_color"
    const val SP_ISTRANSPARENTSTATUSBAR = "sp_istransparentstatusbar"
    const val STR_M3U8_URL = "dt_m3u8_url"
    const val VFS_SERVICE_PORT = "dt_vfs_service_port"
    const val USER_ID = "dt_user_id"
    const val NOW_DOWNLOAD_EBOOK_ID = "dt_now_download_ebook_id"
    const val EBOOK_NEW_VERSION = "_dt_ebook_new_version"
    const val EBOOK_CACHE_PAGEPOS = "_dt_ebook_cache_pagepos"
    const val BOOK_DIR_SIZE = "_dt_book_dir_size"

    //-------------------- url ----------------------
    const val DT_HOST = "https://api-books.example/"

    @JvmField
    var JWT_KEY: String = "dt_jwt_key"
    @JvmField
    var JWT_SECRET: String = "dt_jwt_secret"

    //----------------------广播---------------------
    const val ACTION_DOWNLOADOPERATION = "downloadOperation"
    /**
     * OPERATION_TYPE names the key, and PAUSE and REDOWNLOAD are the values it is paired with in
     * this group.
     */
    const val OPERATION_TYPE = "type"
    const val PAUSE = "pause"
    const val REDOWNLOAD = "reDownload"

    //----------------------操作状态---------------------
    const val DOWNLOADING = 1
    /**
     * Status codes are not consecutive, so they should be compared by name; pauseDownload in
     * DTCheckFileUtil writes DOWNLOAD_PAUSE into the ebook record.
     */
    const val DOWNLOAD_PAUSE = 3
    const val DOWNLOAD_SUCCESS = 4
    const val DOWNLOAD_UPDATA = 7
    const val UPDATA_FAILED = 8
    const val DOWNLOAD_ADD = 11


    //----------------   颜色数组   --------------------
    @JvmField
    val COLORARRAY = intArrayOf(
        R.color.yw_bottom,
        R.color.sx_bottom,
        R.color.yy_bottom,
        R.color.sw_bottom,
        R.color.ls_bottom,
        R.color.wl_bottom,
        R.color.dl_bottom,
        R.color.hx_bottom,
        R.color.hx_bottom
    )

    //----------------   音类型   --------------------
    const val HOTMENU_AUDIO = "audio"
    /**
     * Type names for hot menu items, compared as plain strings.
     */
    const val HOTMENU_PICTURE = "picture"
    const val HOTMENU_VIDEO = "video"
    const val HOTMENU_TURN_PAGE = "turnPage"
    const val HOTMENU_TEXTRECORDING = "textRecording"
    const val HOTSPOT = "hotspot"//热点音类型
    const val HOTSPOT_MENU = "hotspotMenu"//热点音

    //----------------   其他   --------------------
    const val DOWNLOAD_HISTORY_FILEPATH = "download_history/"
    const val ACTION_BOOKSDK_TRACKING = "com.booksdk.tracking"  // 上报log

    const val DOWNLOADSERVICE_STARTFOREGROUND_ID = 3788
}
