/*
 * Connects the app's e-book helper to an external textbook reader app. It checks that the reader
 * is installed, fetches a per-book token, asks a PepPackage client to verify rights and return a
 * package list, downloads and unzips each listed archive into the book directory, and finally
 * launches the reader activity. A download is a chain of calls: reader_start in mode 3 calls
 * Package_get, the rights result arrives in checkeBookRight, which calls getPackage2, whose list
 * arrives in getPackageList, which starts download. The worker thread runs packageDownload and
 * reports through packageMessage to a main-looper Handler, which updates the record's status bits,
 * notifies the helper, shows toasts and launches the reader on success. bookid, token, source and
 * bookpath live in fields set by reader_start, so every callback relies on the values stored by
 * the most recent start.
 */
package com.briderel.ebook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soubw.jarlibrary.PackageListCallback;
import com.soubw.jarlibrary.PepPackage;
import com.briderel.app.Application_hnszjc;
import com.uzuz.util.ErrorReturn;
import com.uzuz.util.FileUtilities;
import com.uzuz.util.HttpUtils;
import com.uzuz.util.Log2;
import com.uzuz.util.PackageUtils;
import com.uzuz.util.Zip;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class BRIDEREL_ebook_ExternalReader_rj 
        extends BRIDEREL_ebook_ExternalReader
        implements PackageListCallback
{
    
    /**
     * Set by reader_download_stop on another thread and read by the download thread before each
     * file, hence volatile. It is reset to false by reader_start and after a cancel is reported,
     * so a stale stop never aborts the next download.
     */
    public volatile boolean m_bStopFlag = false;  
    
    String bookpath;     // 内置阅读器的电子书目录，适用于全部人教社电子书
    /**
     * token, source, bookid and uid are overwritten by every reader_start and read later by the
     * asynchronous callbacks and launchBook, so a second start before a chain finishes changes
     * what the first chain uses.
     */
    String token;
    String bookid;
    String source;
    String uid; //当前用户主键
    private Context context;    
    private String pepPackage="com.peplibrary";                           //目标pep包名，用于判断pep是否安装
    private String pepShelfClass="com.wawayaya.ui.PepLibraryActivity";    //目标pep书架包名
    private String host="https://ex.mypep.cn";                             //动作前缀
    
    /**
     * Total listed bytes, set by packageDownload before its second pass; the handler sends no
     * progress while it is 0.
     */
    long m_packagesizetotal = 0;
    /**
     * Grows by each file's listed size once that file is on disk, whether it was fetched now or
     * already present.
     */
    long m_packagesizedownloaded = 0;
    
    /**
     * Created anew by each download thread on the main looper; packageMessage dereferences it, so
     * it is only usable once download has started.
     */
    private     Handler handler = null;  
    
    @Override
    public String getPackageName()
    {
        return pepPackage;
    }
    
    @Override
    public String getPressName()
    {
        return "人教版";          
    };
    
    @Override
    public boolean openBook( 
            Context context,
            String uid,
            String bookid,
            String param ) {
        
        // Any mode other than 3 takes the open path in reader_start; its result is ignored, so
        // openBook always reports true.
        reader_start( context, bookid, uid, 6 );
        
        return true;
    }
    
    @Override
    public boolean downloadBook( 
            Context context,
            String uid,
            String bookid,
            String param )  
    {
        // Mode 3 only sends the rights check; true means the request went out, and the outcome
        // arrives later through the helper's finish or error callbacks.
        return reader_start( context, bookid, uid, 3 );
    }    

    @Override
    public boolean deleteBook( 
            Context context,
            String uid,
            String bookid,
            String param )  
    {
        // 只处理状态，人教社电子书会根据授权情况 显示内容
        BRIDEREL_ebook_Helper.HNSZJC_Inf bookrecord = getBookinf( bookid );
        // Only the status is reset to 0; files already unpacked in the book directory stay where
        // they are.
        if ( bookrecord != null ) {
            bookrecord.bookStatus = 0;
            bookrecord.dump();      // 保存已安装的电子书列表                
        }
        
        return true;
    }     
    
    /**
     * Needs strPackageList to have been stored by getPackageList before it is called.
     */
    private void download()   {
        new Thread(){
            @Override
            public void run() {
                // The handler is built at the start of the thread, before packageDownload, because
                // both packageMessage and HttpUtils post to it; its main looper makes every branch
                // run on the UI thread, where toasts and starting an activity work.
                handler = new Handler(BRIDEREL_ebook_ExternalReader_rj.this.context.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        // arg1 holds the code from packageMessage: 0 progress, 1 finished, 2
                        // error, 3 nothing to download, 4 cancelled. MSG_PROGRESS and MSG_SIZE are
                        // posted by HttpUtils through downloadmsg.handler.
                        switch ( msg.arg1 ) {
                        case 0: {
                                // Progress reads the shared byte counters rather than arg2, so the
                                // helper gets bytes, for example 30000 of 120000.
                                if ( m_packagesizetotal != 0 && getBookinf(bookid) != null ) {
                                    m_BRIDEREL_ebook_Helper.onFileDownloadDownloading_rj( 
                                        m_briderel_message_requestx,
                                        ( m_packagesizetotal == 0 ) ? 1000000 : m_packagesizetotal,
                                        m_packagesizedownloaded );
                                }
                            }
                            break;      // 下载中
                        case 1:
                            if (getBookinf(bookid) != null) {   // 处理没有用户接口的情况
                                m_BRIDEREL_ebook_Helper.onFileDownloadFinish_rj( m_briderel_message_requestx );
                            }
                            // On success the reader opens at once, using the token, source and
                            // bookpath stored by reader_start.
                            launchBook();
                            return;
                        case HttpUtils.MSG_PROGRESS:
                            if ( m_packagesizetotal != 0 ) {
                                //计算下载百分比
                                long percent = (m_packagesizedownloaded + msg.arg2) * 100 / m_packagesizetotal;
                            }
                            break;
                        case HttpUtils.MSG_SIZE:
                            break;
                        default: {
                                BRIDEREL_ebook_Helper.HNSZJC_Inf bookrecord = getBookinf( bookid );
                                if ( bookrecord != null ) {
                                    // Clears bits 0x2, 0x8 and 0x10, so a failed or cancelled book
                                    // is left neither downloading nor installed; for example, 0x12
                                    // becomes 0.
                                    bookrecord.bookStatus &= ~0x1aL;
                                    bookrecord.dump();      // 保存已安装的电子书列表
                                }                                

                                String error_message = "下载被取消";
                                switch (msg.arg1) {
                                case 2:
                                    error_message = "下载出错";
                                    Toast.makeText(Application_hnszjc.getHelper().getContext(), "下载失败,请检查网络和存储空间！", Toast.LENGTH_LONG).show();
                                    break;
                                case 3:
                                    // Code 3 is posted by packageDownload when the listed files
                                    // add up to zero bytes.
                                    error_message = String.format( "获取下载路径失败！(uid=%s,bookid=%s)", uid, bookid );
                                    Toast.makeText(Application_hnszjc.getHelper().getContext(), error_message, Toast.LENGTH_LONG).show();
                                    break;
                                case 4:
                                    error_message = "下载被取消";
                                    Toast.makeText(Application_hnszjc.getHelper().getContext(), error_message, Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    error_message = "下载出错";
                                    break;
                                }
                                
                                // The helper is notified only when a record exists; the toasts
                                // above are shown either way.
                                if ( bookrecord != null ) {
                                    m_BRIDEREL_ebook_Helper.onFileDownloadError_rj( 
                                            m_briderel_message_requestx,
                                            error_message );
                                }
                            }
                            return;
                        }
                        
                    }
                };
                // Bit 0x2 is held only while packageDownload runs. That method catches its own
                // errors, so the bit is cleared again after success, error or cancel alike.
                try{
                    //桥接实现的功能，下载包
                    BRIDEREL_ebook_Helper.HNSZJC_Inf bookrecord = getBookinf( bookid );
                    if ( bookrecord != null ) {
                        bookrecord.bookStatus |= 2;
                    }
                    packageDownload(strPackageList);
                    
                    if ( bookrecord != null ) {
                        bookrecord.bookStatus &= ~2L;
                    }
                    
                }catch(Exception e){
                }
                // The record is saved even if the block above threw, so the cleared bit reaches
                // storage.
                BRIDEREL_ebook_Helper.HNSZJC_Inf bookinf = getBookinf( bookid );
                if ( bookinf != null ) {
                    bookinf.dump();      // 保存已安装的电子书列表
                }
            };
        }.start();  
    }
    
    @Override
    public boolean stopDownload( 
            Context context,
            String uid,
            String bookid,
            String param )      {
        
        reader_download_stop();
        
        return true;
    }
    
    public void reader_download_stop()  {
        // Only raises the flag. The worker stops before the next file, so a file that is already
        // being fetched or unzipped finishes first.
        m_bStopFlag = true;
    }    
    
    @SuppressWarnings("deprecation")
    public boolean reader_start( Context context, String bookid, String uid, int iMode)  {
        boolean b_ret = true;
        this.context = context;
        this.bookid = bookid;
        this.uid = uid;
        m_bStopFlag = false;
        
        //判断当前电子书的pep是否安装
        if( PackageUtils.CheckPackageVersionAndInstallFromAssets( context, pepPackage, "pep.mp3"  ) ){
            Toast.makeText(this.context, "未安装人教社数字教材阅读器，请安装!", Toast.LENGTH_LONG).show();
            return false;
        }        
        
        // By this point context, bookid and uid are already stored, even though this start is
        // rejected.
        if ( this.bookid == null ) {
            Toast.makeText(this.context, "无效的课本数据，请检查", Toast.LENGTH_LONG).show();
            return false;
        }
        
        BRIDEREL_ebook_Helper.HNSZJC_Inf bookrecord = getBookinf( bookid );
        long book_status;
        if (  bookrecord != null ) {
            book_status = bookrecord.bookStatus;
        } else {
            book_status = 0;
        }
        
        if ( iMode == 3 ) {
            if ( bookrecord != null ) {
                // Status is overwritten with 0x2 alone, dropping earlier bits such as 0x10 until
                // the download completes or fails.
                bookrecord.bookStatus = 2;       // 下载中
                bookrecord.dump();      // 保存已安装的电子书列表
            }           
            
            bookpath = Application_hnszjc.getHelper().BookData_dir_install( bookid );
            token = Application_hnszjc.getHelper().pepToken(bookid, uid);
            // Without a token no rights check is sent; the status, just set to 2, is cleared to 0
            // and false is returned.
            if ( token == null || token.length() == 0) {
                if ( bookrecord != null ) {
                    bookrecord.bookStatus &= ~2L;
                    bookrecord.dump();      // 保存已安装的电子书列表
                }
                
                Toast.makeText(Application_hnszjc.getHelper().getContext(), "无法查找token2，请检查网络", Toast.LENGTH_LONG).show(); 
                b_ret = false;
            }
            else {

                // Stored in a field because checkeBookRight and launchBook read the field, not a
                // parameter.
                this.source = "henan";      
                this.m_packagesizetotal = 0;
                this.m_packagesizedownloaded = 0;
                // Created here, before any callback, so packageDownload can write archives into
                // it.
                File file = new File( bookpath + "/" );     // 确保目录存在
                if ( ! file.exists() ) {
                    file.mkdirs();
                }
                
                // Returns as soon as the request is sent; the chain continues in checkeBookRight.
                Package_get( token, source, bookid, host );
            }
            
            return b_ret;
        }
        
        Toast.makeText(Application_hnszjc.getHelper().getContext(), "正在启动...", Toast.LENGTH_SHORT).show();
        
        bookpath = Application_hnszjc.getHelper().BookData_dir_install( bookid );
        
        token = Application_hnszjc.getHelper().pepToken(bookid, uid);
        if ( token == null || token.length() == 0) {
            Toast.makeText(Application_hnszjc.getHelper().getContext(), "无法查找token2，请检查网络", Toast.LENGTH_LONG).show(); 
        }
        else {
            this.source = "henan";      
            // Bit 0x10 is set only by a completed packageDownload. Without it the record is reset
            // and a warning shown, yet launchBook still runs, so the reader opens anyway.
            if ( ( book_status & 0x10 ) == 0 )
            {                       // 没有安装
                if ( bookrecord != null ) {
                    bookrecord.bookStatus = 0;
                    bookrecord.dump();      // 保存已安装的电子书列表
                }
                
                Toast.makeText(Application_hnszjc.getHelper().getContext(), "课本没有安装，请先安装！", Toast.LENGTH_LONG).show();
            } 
            launchBook();
        }
        // The open path always returns false, including after a launch.
        return false;
    }
    
    private void launchBook(){
        
        Bundle bundle=new Bundle();
        // bookid must be a decimal number; otherwise parseLong throws NumberFormatException and
        // the reader is not started.
        long id=Long.parseLong( bookid);
        bundle.putString("target", "reader");
        bundle.putString("token", token);
        bundle.putString("source", source);
        bundle.putString("bookPath", bookpath);
        bundle.putLong("bookId", id);
        bundle.putString("bookname", "义务教育教科书 人教数字教材");
        Intent intent=new Intent(Intent.ACTION_MAIN);
        intent.putExtras(bundle);
        
        ComponentName componentname=new ComponentName(pepPackage, pepShelfClass);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(componentname);
        Application_hnszjc.getHelper().getContext().startActivity(intent);      
    }    
    
    
    /**
     * 获取验证包-第一步
     * @param access_token  验证码
     * @param source        用户在m站选择的客户端，ex.mypep.cn端此项须填 henan
     * @param bookid        电子书id
     * @param host          连接动作前缀
     */
    private void Package_get(String access_token,String source,final String bookid,String host){
        // This object is passed as the callback; the rights result is handled in checkeBookRight.
        PepPackage pep=new PepPackage(this,host);
        pep.getCheckBookRight(access_token, source, bookid);
    }
    
    /**
     * 获取验证包-第二步
     * @param access_token  //验证码
     * @param source        //用户在m站选择的客户端，ex.mypep.cn端此项须填 henan
     * @param bookid        //电子书id
     * @param host          //连接动作前缀
     */
    private void getPackage2(String access_token,String source,String bookid,String host){
        PepPackage pep=new PepPackage(this,host);
        // The returned package list is handled in getPackageList.
        pep.getBookZip(access_token, source, bookid);
    }
    
    String strPackageList;
    /**
     * 接口:获取授权成功之后的下载包
     */
    @Override
    public void getPackageList(String json){
        
        Log2.v(Log2.tag, "activity result json:" + json);
        // Kept in a field because download reads it later from the worker thread.
        strPackageList=json;
        try {
            // Only checks that the text parses as a JSON object; missing keys are caught in
            // packageDownload and reported as code 2.
            new JSONObject(strPackageList);
        } catch (Exception e) {
            Toast.makeText(Application_hnszjc.getHelper().getContext(),"pep:"+json, Toast.LENGTH_LONG).show();              
            m_BRIDEREL_ebook_Helper.onFileDownloadError_rj( 
                    m_briderel_message_requestx,
                    "错误：" + strPackageList );
            return;
        }
 
        download();                 // 下载并解包

    }

    @Override
    public void checkeBookRight(String json) {
        Log2.v(Log2.tag, "指定电子书的权限校验结果:json:" + json);
        try {
            // Malformed text or any missing key (d, retcode, result, access) throws and is
            // reported by the catch below.
            JSONObject json_obj = new JSONObject(json);
            JSONObject obj_d = json_obj.getJSONObject("d");
            obj_d.getString("retcode").equalsIgnoreCase("1");      // retcode 必须存在，但不作判断
            JSONArray array_result = obj_d.getJSONArray("result");

            // A single item with access 0 ends the chain. An empty result array passes, and the
            // package is requested.
            for (int l = 0; l < array_result.length(); l++) {
                JSONObject obj_result_item = array_result.getJSONObject(l);
                if (obj_result_item.getInt("access") == 0)  {
                    Toast.makeText(Application_hnszjc.getHelper().getContext(), "人教社教材未激活，请稍候再试", Toast.LENGTH_LONG).show();
                    m_BRIDEREL_ebook_Helper.onFileDownloadError_rj( 
                            m_briderel_message_requestx,
                            "人教社教材未激活：" + json );
                    return;
                }
            }
        }
        catch (Exception e)        {
            Toast.makeText(Application_hnszjc.getHelper().getContext(), "人教社用户鉴权失败:"+json, Toast.LENGTH_LONG).show();
            m_BRIDEREL_ebook_Helper.onFileDownloadError_rj( 
                    m_briderel_message_requestx,
                    "错误：" + json );
            return;
        }
        
        // Uses the token, source and bookid stored by reader_start, not values from the response.
        getPackage2( token, source, bookid, host );  
        
    }
    
   /**
    * Compares canonical paths, so ".." segments are resolved first. The base gets a trailing
    * separator so that a sibling sharing the prefix fails: base /data/book and target
    * /data/book2/a give prefix /data/book/ and false. The base itself also fails, and an
    * IOException counts as outside.
    */
   private static boolean isInsideDir(String base, String path) {
       try {
           String basePath = new File(base).getCanonicalPath();
           String targetPath = new File(path).getCanonicalPath();
           String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
           return targetPath.startsWith(prefix);
       } catch (IOException e) {
           return false;
       }
   }

   /**
    * arg2 is a percentage of bytes; for example, nDSize 30 of nSize 120 gives 25. It is forced to
    * 100 for code 1 and to 0 when nSize is 0, which also avoids dividing by zero.
    */
   public void packageMessage(long nCount, long nSize, long nDCount, long nDSize, int what )  {
       Message msg = handler.obtainMessage();
       msg.arg1 = what;
       if ( nSize == 0 ) {
           msg.arg2 = 0;
       } else {
           if ( what == 1) {
               msg.arg2 = 100;
           }
           else {
               msg.arg2 = (int) ( ( nDSize * 100 ) / nSize );
           }
       }
       handler.sendMessage(msg);
   }

    /**
     * Runs on the download thread. A first pass sums the listed sizes to fix the total; a second
     * pass fetches, checks and unzips each file in order, posting progress after each one. Every
     * exit posts exactly one final code: 1 success, 2 error, 3 empty, 4 cancel.
     */
    public void packageDownload(String strJson)
    {
        ErrorReturn error = new ErrorReturn();
        
        long nCount = 0;        // 下载次数
        long nSize = 0;         // 总计大小
        long nDCount = 0;       // 已完成次数
        long nDSize = 0;        // 已完成大小
        
        try {
            
            JSONObject obj_d = new JSONObject(strJson).getJSONObject("d");
            obj_d.getString("retcode").equalsIgnoreCase("1");      // retcode 必须存在，但不作判断
            JSONArray array_result = obj_d.getJSONArray("result");       
            
            // 统计文件数和总大小
            for (int j = 0; j < array_result.length(); j++) {
                JSONObject obj_result_item = array_result.getJSONObject(j);
                JSONArray array_package_list = obj_result_item.getJSONArray("package");
                for (int k = 0; k < array_package_list.length(); k++){
                    JSONObject obj_package_item = array_package_list.getJSONObject(k);
                    JSONArray array_file_list = obj_package_item.getJSONArray("file");
                    if (array_file_list != null){
                        for (int h = 0; h < array_file_list.length(); h++) {
                            JSONObject obj_file_item = array_file_list.getJSONObject(h);

                            // Entries lacking filename or size are skipped in both passes, so both
                            // passes count the same files.
                            if (obj_file_item.has("filename") && obj_file_item.has("size")) {

                                long filesize = obj_file_item.getLong("size");
                                nCount++;
                                nSize += filesize;
                            }
                        }
                    }
                }
            }
        
            // A zero total, including an empty result list, is posted as code 3 and nothing is
            // fetched.
            if ( nSize == 0 ) {
                packageMessage( 
                        nCount, 
                        nSize, 
                        nDCount, 
                        nDSize,
                        3 );
                
                return;
            }
            
            m_packagesizetotal = nSize;
            m_packagesizedownloaded = 0;
            
            for (int j = 0; j < array_result.length(); j++) {
                JSONObject obj_result_item = array_result.getJSONObject(j);
                JSONArray array_package_list = obj_result_item.getJSONArray("package");
                for (int k = 0; k < array_package_list.length(); k++){
                    JSONObject obj_package_item = array_package_list.getJSONObject(k);
                    JSONArray array_file_list = obj_package_item.getJSONArray("file");
                    if (array_file_list != null){
                        for (int h = 0; h < array_file_list.length(); h++) {
                            // Checked between files only, never during a transfer.
                            if (m_bStopFlag) {
                                packageMessage( 
                                        nCount, 
                                        nSize, 
                                        nDCount, 
                                        nDSize,
                                        4 );            // 取消下载
                                m_bStopFlag = false;
                                return;
                            }
                            
                            JSONObject obj_file_item = array_file_list.getJSONObject(h);
                            if (obj_file_item.has("filename") && obj_file_item.has("size")) {
                                
                                long filesize = obj_file_item.getInt("size");
                                nDCount++;
                                nDSize += filesize;

                                String urlpath = obj_file_item.getString("url");
                                
                                Log2.i(Log2.tag, "人教社课本下载，数据包：" + urlpath);
                                
                                String filename = obj_file_item.getString("filename");
                                String targetpath = FileUtilities.PathConcat(bookpath, filename );
                                // A filename that resolves outside bookpath, for example ../x,
                                // aborts the whole download with code 2 before anything is written
                                // to it.
                                if ( !isInsideDir( bookpath, targetpath ) ) {
                                    Log2.e(Log2.tag, "人教社课本下载，数据包文件名无效：" + filename);
                                    packageMessage( 
                                            nCount, 
                                            nSize, 
                                            nDCount, 
                                            nDSize,
                                            2 );
                                    
                                    return;
                                }

                                // 已存在且大小一致的文件不再下载
                                if ( filesize != FileUtilities.File_GetSize( targetpath ) ) {
                                    HttpUtils httputils = new HttpUtils();
                                    HttpUtils.download_msg downloadmsg = httputils.new download_msg();
                                    downloadmsg.handler = handler;
                                    
                                    // Any nonzero result aborts with code 2; archives unzipped
                                    // earlier stay in bookpath.
                                    if ( 0 != HttpUtils.doGet_Ex2( urlpath, targetpath, downloadmsg ) ) {
                                        Log2.e(Log2.tag, "人教社课本下载，数据包下载出错：" + urlpath);
                                        packageMessage( 
                                                nCount, 
                                                nSize, 
                                                nDCount, 
                                                nDSize,
                                                2 );
                                        
                                        return;
                                    }
                                }
                                // Counted before the unzip, so the byte total rises even if the
                                // unzip below fails.
                                m_packagesizedownloaded += filesize;

                                Log2.v(Log2.tag, "download, totalsize=" + String.valueOf( m_packagesizetotal ) + "m_packagesizedownloaded:" + String.valueOf( m_packagesizedownloaded ) );

                                Zip zip = new Zip();
                                // Each archive is unzipped into bookpath even when its download
                                // was skipped above.
                                if ( 0 !=  zip.unZip( targetpath, bookpath, error ) ) {
                                    Log2.e(Log2.tag, "人教社课本下载，数据包解压出错：" + targetpath);
                                    
                                    // The archive is deleted so that the next attempt fetches it
                                    // again instead of the size check reusing it.
                                    FileUtilities.delete( targetpath );
                                    packageMessage( 
                                            nCount, 
                                            nSize, 
                                            nDCount, 
                                            nDSize,
                                            2 );
                                    
                                    return;
                                }
                                
                                // Progress is posted once per finished file, not per chunk.
                                packageMessage( 
                                        nCount, 
                                        nSize, 
                                        nDCount, 
                                        nDSize,
                                        0 );
                            }
                        }
                    }
                }
            }
        
            BRIDEREL_ebook_Helper.HNSZJC_Inf res_data = getBookinf( bookid );
            if ( res_data != null ) {
                // Clears 0x2 and 0x8 and sets 0x10, so 0x2 becomes 0x10; download clears 0x2
                // afterwards, which changes nothing.
                res_data.bookStatus &= ~0xaL;
                res_data.bookStatus |= 0x10L;       // 已安装
                res_data.dump();      // 保存已安装的电子书列表
            }        
            
            packageMessage( 
                    nCount, 
                    nSize, 
                    nDCount, 
                    nDSize,
                    1 );
        } catch (Exception e) {
            // Any JSON or I/O error in either pass ends as code 2, with the counts reached so far.
            Log2.e(Log2.tag, "人教社课本下载错误：" + e.toString());
            
            packageMessage( 
                    nCount, 
                    nSize, 
                    nDCount, 
                    nDSize,
                    2 );
        }
        
    }
    

}
