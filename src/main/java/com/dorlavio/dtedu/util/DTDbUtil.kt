/*
 * Wraps one shared DTDatabaseHelper held in the companion, so each query, insert, update and
 * delete method here is a static call that forwards to that helper. initDatabase must run before
 * any of these methods, because each one dereferences the helper with !! and throws
 * NullPointerException while it is null. delEbookSoDelAllDb chains three of those deletes with
 * folder and preference cleanup to remove what is stored for one ebook id.
 */
package com.dorlavio.dtedu.util

import android.content.Context

import com.dorlavio.dtedu.bean.DTEBookConfigBean
import com.dorlavio.dtedu.bean.DTEbookDownLoadBean
import com.dorlavio.dtedu.bean.DTEbookIdsUrlBean
import com.dorlavio.dtedu.db.DTDatabaseHelper
import com.dorlavio.dtedu.opensourceframework.utilcode.util.FileUtils
import com.dorlavio.dtedu.opensourceframework.utilcode.util.SPUtils

class DTDbUtil {
    companion object {

        /**
         * Null until initDatabase runs. A later initDatabase call replaces it with a new helper.
         */
        private  var mDatabaseHelper: DTDatabaseHelper?=null



        @JvmStatic
        fun delEbookDb(ebook_id:String){
            // Removes only the cached page position and last item index preferences for this id.
            // The database rows and folders stay.
            SPUtils.getInstance().remove(ebook_id + "_dt_ebook_cache_pagepos")
            SPUtils.getInstance().remove("dt_sp_ebook_last_item_index_" + ebook_id)
        }
        @JvmStatic
         fun delEbookSoDelAllDb(ebook_id: String):Boolean{
            // The result comes only from the delete of EBOOK_FILEPATH_UPDATA + ebook_id. The
            // earlier folder delete and database calls do not affect it, and any thrown exception
            // yields false.
            var isDeleted=false
            try {
                // Database rows go first. If initDatabase has not run, the !! here throws, the
                // catch returns false, and no folder or preference entry is touched.
                deleteEbook(ebook_id)
                deleteEbookConfig(ebook_id)
                delAllIdsUrl(ebook_id)
                FileUtils.delete(DTConstantsUtil.EBOOK_FILEPATH + ebook_id)
                isDeleted = FileUtils.delete(DTConstantsUtil.EBOOK_FILEPATH_UPDATA + ebook_id)
                // These preference removals run whether or not the folder delete succeeded.
                SPUtils.getInstance().remove(ebook_id)
                //清理缓存位置
                SPUtils.getInstance().remove(ebook_id + "_dt_ebook_cache_pagepos")
                // 清理进度
                SPUtils.getInstance().remove("dt_sp_ebook_last_item_index_" + ebook_id)
                // 清理size
                SPUtils.getInstance().remove(ebook_id + "_dt_book_dir_size")
            }catch (e:Exception){
                e.printStackTrace()
                isDeleted = false
            }
            return isDeleted
        }



     @JvmStatic
    fun initDatabase(context: Context?){
          // context may be null here; it is passed on unchanged.
          mDatabaseHelper= DTDatabaseHelper(context)
      }
         @JvmStatic
         fun insertEbook(bean: DTEbookDownLoadBean){
            mDatabaseHelper!!.insertEbookDownload(bean)
        }
         @JvmStatic
         fun insertIdsUrl(list: List<DTEbookIdsUrlBean>?) {
            mDatabaseHelper!!.addEbookIdsUrl(list)
        }
         @JvmStatic
         fun insertEbookConfigBean(bean: DTEBookConfigBean){
            mDatabaseHelper!!.addEBookConfig(bean)
        }

         @JvmStatic
         fun queryEbookByStatus(status: Int): List<DTEbookDownLoadBean>? {

            return mDatabaseHelper!!.getEbookDownloadByStatus(status)
        }
         @JvmStatic
         fun queryEbookById(ebook_id: String?):DTEbookDownLoadBean?{

            return mDatabaseHelper!!.getEbookDownloadById(ebook_id)
        }
         @JvmStatic
         fun queryIdsUrlsByJsonId(jsonId: String?): List<DTEbookIdsUrlBean>? {
            return mDatabaseHelper!!.getEbookIdsUrlByJsonId(jsonId)
        }

         @JvmStatic
         fun deleteEbookConfig(ebook_id: String?) {
            mDatabaseHelper!!.deleteEBookConfigByEbookId(ebook_id)
        }
         @JvmStatic
         fun deleteEbook(ebook_id: String?){
            mDatabaseHelper!!.deleteEbookDownload(ebook_id)
            }
         @JvmStatic
         fun deleteEbookConfigWithEbookIdAndUrl(ebook_id: String?,url:String?){
            mDatabaseHelper!!.deleteEBookConfigByEbookIdAndUrl(ebook_id,url)
        }
         @JvmStatic
           fun updateEbook(bean: DTEbookDownLoadBean?){
            mDatabaseHelper!!.updateEbookDownload(bean)
        }
         @JvmStatic
        fun queryEbookConfig(ebook_id: String?, url: String?): DTEBookConfigBean? {
            return mDatabaseHelper!!.getEBookConfigByEbookIdAndUrl(ebook_id,url)
        }
         @JvmStatic
        fun queryAllIdsUrl(ebook_id: String?): List<DTEbookIdsUrlBean>? {
            return mDatabaseHelper!!.getEbookIdsUrlByEbookId(ebook_id)
        }
         @JvmStatic
        fun delAllIdsUrl(ebook_id: String?){
            mDatabaseHelper!!.deleteEbookIdsUrlByEbookId(ebook_id)
        }
         @JvmStatic
        fun queryAllEbook():List<DTEbookDownLoadBean>?{
            return mDatabaseHelper!!.getAllEbookDownload()
        }





    }
}
