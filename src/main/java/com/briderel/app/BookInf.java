/*
 * Keeps one book's metadata in a JSON object guarded by a reentrant lock, writes it with dump to a
 * per-book file, and drives the book through download, install and delete. The bookStatus bit
 * flags follow the flow: Book_Download_Start sets the downloading bit and hands a URL and the
 * partial file to Thread_BookDownload, whose callbacks record sizes and progress.
 * onDownloadSuccess promotes the downloading package ID and MD5 and calls Book_Install, which sets
 * the installing bit and unzips on a background thread, ending at status 16 or 0. When the
 * external reader type is 1, download and launch are delegated to ExternalAndroidReader_pep
 * instead. load or UpdateFromBookShelf must fill the JSON before dump can write anything.
 */
package com.briderel.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briderel.external.ExternalAndroidReader_pep;
import com.uzuz.util.ErrorReturn;
import com.uzuz.util.FileMD5;
import com.uzuz.util.FileUtilities;
import com.uzuz.util.Log2;
import com.uzuz.util.Zip;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

//功能：封装书本有关的信息
//bookStatus 标志位：2:正在下载; 8:正在安装; 16:已安装


public class BookInf {
	
	/**
	 * Created in the constructor; guards the JSON object and the error code and text, and is
	 * reentrant so locked code can call the put and get helpers.
	 */
	private Lock BookInf_lock=null;
	/**
	 * Stays null until load_FromFile parses a file or a put or UpdateFromBookShelf creates it;
	 * getters return their defaults while it is null.
	 */
	JSONObject m_BookInf_json=null;
	private Application_helper m_Application_helper;

	private String m_strError;
	private int m_nLastError;
	
	private long m_nErrorCount;
	private long m_nErrorTime;
	private boolean m_bPercentChanged;
	
	
	Thread_BookDownload m_Thread_BookDownload=null;
	
	
	static long invalid_int_value=-2;
	
	public boolean m_bIsDeleting;
	public int m_nExternalReaderType;//0:无外接阅读器; 1:使用ExternalAndroidReader_pep
		
	
	ExternalAndroidReader_pep m_ExternalAndroidReader_pep=null;

	
	/**
	 * Records the outcome of the last install; Book_Install2 calls it once per run with code 0 or
	 * a failure code.
	 */
	void setError(int nError,String szError)
	{
		BookInf_lock.lock();
		m_nLastError=nError;
		m_strError=szError;
		BookInf_lock.unlock();
	}
	int getErrorCode()
	{
		return m_nLastError;
	}
	String getErrorString()
	{
		BookInf_lock.lock();
		String strError=m_strError;
		BookInf_lock.unlock();
		return strError;
	}
	
	/**
	 * Returns false only if JSONObject.put throws; the object is created on first use, so a put
	 * works before any load.
	 */
	public boolean put(String name,String value)
	{
		BookInf_lock.lock();
		try
		{
			if(m_BookInf_json==null)
			{
				m_BookInf_json=new JSONObject();
			}
			
			m_BookInf_json.put(name, value);
		
		}
		
		catch (Exception e)  
		{
			return false;
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return true;
	}
	public int getBookStatus()
	{
		return getInt("bookStatus", 0);
	}
	/**
	 * Stored as a long but read back through getInt, so only values that fit an int are
	 * meaningful.
	 */
	public void setBookStatus(long SourceStatus)
	{
		put("bookStatus", SourceStatus);
	}
	public String getBookID()
	{
		return getString("bookID", null);
	}
	/**
	 * Any failed lookup, such as a missing key, is swallowed and yields defaultvalue.
	 */
	public String getString(String name,String defaultvalue)
	{
		if(m_BookInf_json==null)
			return defaultvalue;
		String str=defaultvalue;
		BookInf_lock.lock();
		try
		{
			str=m_BookInf_json.getString(name);
		}
		catch (Exception e)  
		{
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return str;
		
	}
	boolean put(String name,long value)
	{
		BookInf_lock.lock();
		try
		{
			if(m_BookInf_json==null)
			{
				m_BookInf_json=new JSONObject();
			}
			m_BookInf_json.put(name, value);
		
		}
		catch (Exception e)  
		{
			return false;
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return true;
	}
	boolean put(String name,int value)
	{
		BookInf_lock.lock();
		try
		{
			if(m_BookInf_json==null)
			{
				m_BookInf_json=new JSONObject();
			}
			m_BookInf_json.put(name, value);
		
		}
		catch (Exception e)  
		{
			return false;
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return true;
	}
	long getLong(String name,long defaultvalue)
	{
		if(m_BookInf_json==null)
			return defaultvalue;
		long lValue=defaultvalue;
		BookInf_lock.lock();
		try
		{
			lValue=m_BookInf_json.getLong(name);
		}
		catch (Exception e)  
		{
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return lValue;
		
	}
	
	int getInt(String name,int defaultvalue)
	{
		if(m_BookInf_json==null)
			return defaultvalue;
		int iValue=defaultvalue;
		BookInf_lock.lock();
		try
		{
			iValue=m_BookInf_json.getInt(name);
		}
		catch (Exception e)  
		{
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return iValue;
		
	}
	/**
	 * The defaults differ on purpose per key, so a missing current or last value never counts as
	 * equal: if both bookPackageID and last_bookPackageID are absent, "pi" differs from "li" and
	 * the result is true.
	 */
	boolean HasNewVersion()
	{
		String strbookPackageID=getString("bookPackageID", "pi");
		String strlast_bookPackageID=getString("last_bookPackageID", "li");
		String strbookMD5=getString("bookMD5", "m5");
		String strlast_bookMD5=getString("last_bookMD5", "l5");
		if(strbookPackageID.equals(strlast_bookPackageID) && strbookMD5.equals(strlast_bookMD5))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the progress that onDownloadProgress stores; e.g. bookSize 2000 and downloadedSize 500
	 * give 25.0, truncated to 25, and a size of 0 gives 0 instead of dividing by zero.
	 */
	int GetDownloadPercent()
	{
		if(m_nExternalReaderType==1)
		{
			Log2.w(Application_helper.m_taguzuz, "RJ.GetDownloadPercent");
		}
		long bookSize=getLong("downloading_bookSize", 0);
		long downloadedSize=getLong("downloading_downloadedSize", 0);
		double dPercent=bookSize==0?0.0:downloadedSize*100.0/bookSize;
		return (int)dPercent;
	}

	
	
	//标记为正在安装，然后在独立线程中清空安装目录并解压数据包
	public long Book_Install()
	{
		// E.g. status 2 becomes 8, and 18 (installed and downloading) becomes 24; the state is
		// saved before the thread starts so a reload sees it.
		int status=getBookStatus();
		status&=~2;//清除正在下载标志
		status|=8;//设置正在安装标志
		setBookStatus(status);
		dump();
		
		// Returns 0 at once; the real result arrives later through the status flags and setError.
		// The old install directory is removed first so files from an earlier package cannot mix
		// with the new one.
		new Thread()
		{
			@Override
            public void run()
            {
				String BookID=getBookID();
				String strIndtallDir=m_Application_helper.BookData_dir_install(BookID);
				FileUtilities.Dir_del(strIndtallDir);
				Book_Install2();
            }
		}.start();
		return 0;
	}
	long Book_Install2()
	{
		// Every break before the unzip keeps this code, so those failures all report it.
		int errorcode=1002010;
		String strError="";
		
		String strIndtallDir=null;
		String strBookID=getBookID();
		strIndtallDir=m_Application_helper.BookData_dir_install(strBookID);
		do
		{
			if(strIndtallDir==null)
			{
				strError="无法获取安装路径";
				break;
			}
			
			FileUtilities.Dir_Create(strIndtallDir);
			
			if(FileUtilities.isExist(strIndtallDir)==false)
			{
				//创建目录安装目录失败
				strError="无法创建安装目录";
				break;
			}
			
			String strPackagePath=m_Application_helper.BookData_path(strBookID);
			if(strPackagePath==null)
			{
				strError="无法获取数据包路径";
				break;
			}
			Log2.v(Log2.tag,"book_install:strPackagePath="+strPackagePath+",strIndtallDir="+strIndtallDir);

			// A zero size marks the package as useless, so the status is reset before giving up.
			long lPackageFileSize= FileUtilities.File_GetSize(strPackagePath);
			if(lPackageFileSize==0)
			{
				setBookStatus(0);
				strError="无效数据包";
				break;
			}
			
			long freesize_external= FileUtilities.getAvailableSpaceMB_external();	//能向sd卡写入的最大空间
			// Needs the package size in MB plus one, times 1.5, truncated: a 10485760-byte package
			// gives (10+1)*1.5 = 16.5, so 16 MB.
			double flpackage=((float)lPackageFileSize/(1024.0*1024)+1)*1.5;
			long inpackage=(long)flpackage;
			
			//空间不足时只记录提示信息，仍继续解压
			if(freesize_external<inpackage)
			{
				// This message is kept even if the unzip then succeeds, so setError may pair code
				// 0 with this text.
				long allsize_external= FileUtilities.getAllSpaceMB(strIndtallDir);		//手机内存卡的总空间
				strError="存储空间不足，无法安装课本:"+strIndtallDir;
				strError=strError+",least need:"+String.valueOf(inpackage)+"MB,freesize:"+String.valueOf(freesize_external)+"MB,totalsize:"+String.valueOf(allsize_external);
			}
			
			ErrorReturn pErrorReturn=new ErrorReturn();
			Zip zip=new Zip();
			errorcode=zip.unZip(strPackagePath, strIndtallDir,pErrorReturn);
			if(errorcode!=0)
			{
				if(errorcode==Zip.ERROR_BAD_PACKAGE)
				{
					// A corrupt package is removed through Book_Delete and the status reset, so
					// the next attempt downloads it again.
					FileMD5.MD5(m_Application_helper.BookData_path(strBookID));
					Book_Delete(); 
					setBookStatus(0);
					strError=getString("bookTitle", "")+" .数据包MD5不匹配,请重新下载";
				}
				else
				{
					strError=pErrorReturn.toString();
				}
				
				break;
			}
		
			errorcode=0;
			
		}while(false);
		if(errorcode!=0)
		{
			final String strToast="书本安装失败:"+strError;
			// Runs on the install thread: the toast is shown from the main thread.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(m_Application_helper.getContext(), strToast, Toast.LENGTH_LONG).show());
			setBookStatus(0);
		}
		else
		{
			// On success the package file is deleted and status 16 replaces every other flag.
			FileUtilities.delete(Application_hnszjc.getHelper().BookData_path(strBookID));
			setBookStatus(16);//安装完成
		}

		setError(errorcode,strError);
	
		dump();//保存安装状态
		return errorcode;
	}


	/**
	 * Does nothing unless the external reader type is 1 and a reader exists; always returns 0.
	 */
	public int Book_ExternalReader_Launch(Context context)
	{
		if(m_nExternalReaderType==1)
		{
			if(m_ExternalAndroidReader_pep!=null)
			{
				m_ExternalAndroidReader_pep.reader_start(context,getBookID(), m_Application_helper.m_strUID);
			}

		
		}
		return 0;
	
	}
	/**
	 * Chooses the external reader from the given ID, then load_FromFile chooses it again from the
	 * bookID stored in the file.
	 */
	public int load(String BookID)
	{

		int nExternalReaderType=m_Application_helper.ExternalReader_type(BookID);
		m_nExternalReaderType=nExternalReaderType;
		if(nExternalReaderType==1)
		{
			m_ExternalAndroidReader_pep=new ExternalAndroidReader_pep();
		}
		else
		{
			m_ExternalAndroidReader_pep=null;
		}
		String bookPath=m_Application_helper.BookInf_path(BookID);
		
		return load_FromFile(bookPath);
	}
	/**
	 * The JSON is cleared first, so a failed read or parse leaves it null and returns 1002010
	 * without touching the status.
	 */
	public int load_FromFile(String bookInfPath)
	{
		int errcode=1002010;
		BookInf_lock.lock();
		m_BookInf_json=null;
		try
		{
			String jsonstr= FileUtilities.readString(bookInfPath);
			Log2.v(Log2.tag,"bookdata_info_get_json:"+bookInfPath+":"+jsonstr);
			m_BookInf_json=new JSONObject(jsonstr );
			
			int nExternalReaderType=m_Application_helper.ExternalReader_type(getBookID());
			m_nExternalReaderType=nExternalReaderType;
			if(nExternalReaderType==1)
			{
				m_ExternalAndroidReader_pep=new ExternalAndroidReader_pep();
			}
			else
			{
				m_ExternalAndroidReader_pep=null;
			}

			errcode=0;
		}
		catch(Exception  e)
		{
			errcode=1002010;
		}
		finally
		{
			BookInf_lock.unlock();
		}
		if(m_BookInf_json==null)
			return errcode;
		int status=getBookStatus();
		// Downloading and installing flags are saved by dump while those steps run; clearing them
		// here stops a reloaded book from showing a step with no thread behind it, e.g. status 26
		// becomes 16. Only memory changes until the next dump.
		status&=~(8|2);//清除正在安装和正在下载标志
		setBookStatus(status);
		
		return errcode;
	}
	
	public BookInf()
	{
		BookInf_lock = new ReentrantLock();
		m_Application_helper=Application_hnszjc.getHelper();
		m_nErrorCount=0;
		m_nErrorTime=0;
		m_bPercentChanged=false;
		m_nLastError=0;
		// Every method takes the lock, so it must exist before any call; the download thread is
		// created here and again on demand if cleared.
		m_Thread_BookDownload=new Thread_BookDownload(this);
		m_nExternalReaderType=0;

	}
	public long Book_Download_Start()
	{
		try
		{
			// External-reader books skip the local download and status changes entirely.
			if(m_nExternalReaderType==1)
			{
				if(m_ExternalAndroidReader_pep==null)
				{
					m_ExternalAndroidReader_pep=new ExternalAndroidReader_pep();
				}
				m_ExternalAndroidReader_pep.reader_start(m_Application_helper.getContext(), getBookID(), m_Application_helper.m_strUID);
			}
			else
			{
				// Any running download is stopped first, which also clears the downloading flag
				// and saves it.
				Book_Download_Stop();
				String strbookPackageID=getString("bookPackageID", "pi");
				String strdownloading_bookPackageID=getString("downloading_bookPackageID", "di");
				String strlast_bookPackageID=getString("last_bookPackageID", "li");
				String strbookMD5=getString("bookMD5", "m5");
				String strdownloading_bookMD5=getString("downloading_bookMD5", "d5");
				String strlast_bookMD5=getString("last_bookMD5", "l5");
				String strBookURL=getString("bookURL", "");
				String strBookID=getBookID();
				String strpath=m_Application_helper.BookData_path(strBookID);
				
				String strurl_booksrouce;
				long lDownloadSize;
				//正在下载的版本与最新版本不一致时，删除已下载的部分
				if(!strdownloading_bookPackageID.equals(strlast_bookPackageID) || !strdownloading_bookMD5.equals(strlast_bookMD5))
				{
					FileUtilities.delete(Application_hnszjc.getHelper().BookData_path(strBookID));						
					put("downloading_bookPackageID",strlast_bookPackageID);
					put("downloading_bookMD5",strlast_bookMD5);
				}
				strurl_booksrouce=m_Application_helper.BookData_url(strBookURL,strlast_bookPackageID);
				
				long lTotalSize=-1;
				
				
				// The size of the partial file on disk is the resume offset; it is 0 after the
				// delete above or on a fresh start.
				lDownloadSize=FileUtilities.File_GetSize(strpath);

				int status=getBookStatus();
				status |=2;//设置正在下载标志
				put("downloading_downloadedSize", lDownloadSize);
				setBookStatus(status);
				// The flag and offset are saved before the thread starts; if startDownload
				// refuses, the flag is cleared only in memory.
				dump();

				if(m_Thread_BookDownload==null)
				{
					m_Thread_BookDownload=new Thread_BookDownload(this);
				}
				if(m_Thread_BookDownload.startDownload(strurl_booksrouce, strpath, lDownloadSize, lTotalSize)==false)
				{
					status=getBookStatus();
					status&=~2;
					setBookStatus(status);
				}
			}
		}
		catch(Exception e)
		{
			int status=getBookStatus();
			status&=~2;
			setBookStatus(status);
		}

		
		return 0;
	}

	public long Book_Download_Stop()
	{
		if(m_nExternalReaderType==1)
		{
			// With no external reader there is nothing to stop, and the status is left unchanged.
			if(m_ExternalAndroidReader_pep==null)
				return 0;
			m_ExternalAndroidReader_pep.reader_download_stop();
		}
		else
		{
			try
			{
				if(m_Thread_BookDownload!=null)
				{
					m_Thread_BookDownload.stopDownload();
				}
			}
			catch(Exception e)
			{
				// Dropping the thread makes Book_Download_Start build a fresh one on the next
				// call.
				m_Thread_BookDownload=null;
			}
			int status=getBookStatus();
			status&=~2;
			setBookStatus(status);
			dump();//保存书本状态
		}

		return 0;
	}
	
	public void onDownloadSuccess(String Url,String lpath)
	{
		// The downloaded package ID and MD5 become the current ones before installing, so
		// HasNewVersion compares against what is now on disk.
		put("bookPackageID", getString("downloading_bookPackageID", ""));
		put("bookMD5", getString("downloading_bookMD5", ""));
		
		dump();
		
		Book_Install();//进行安装
	}
	
	/**
	 * Fails with 1002010 when there is no JSON or no bookID key, since the file path is derived
	 * from the bookID.
	 */
	public long dump()
	{
		if(m_BookInf_json==null)
			return 1002010;
		
		long errcode=1002010;
		BookInf_lock.lock();
		try
		{
			String jsonstr=m_BookInf_json.toString();
			if(jsonstr==null)
				return errcode;
			String bookID= m_BookInf_json.getString("bookID");

			FileUtilities.writeString(m_Application_helper.BookInf_path(bookID), jsonstr);
			errcode=0;
		}
		catch(Exception e)
		{
			errcode=1002010;
		}
		finally
		{
			BookInf_lock.unlock();
		}
		return errcode;
	}

	public long Book_Delete()
	{
			// Without an ID no paths can be built, so nothing is deleted.
			String strBookID=getBookID();
			if(strBookID==null)
				return 1002010;
			
			m_bIsDeleting=true;//标记该书本处于被删除状态
			
			//删除本地信息缓存
			String strFileName;
			strFileName=m_Application_helper.BookInf_path(strBookID);
			FileUtilities.delete(strFileName);//删除本地缓存
			
			strFileName=m_Application_helper.BookLst_path(strBookID);
			FileUtilities.delete(strFileName);//删除目录缓存
			
			//启动独立线程进行删除操作
			
			{
				// The remaining cleanup runs on Thread_BookDelete; this method returns 0 before it
				// finishes.
				Thread_BookDelete pThread_BookDelete=new Thread_BookDelete(this);
				pThread_BookDelete.start();
			}

		return 0;
	}	

	
	long Book_Unzip(String indtallDir,String IndtallDir2)
	{
		return 0;

	}


	/**
	 * jsonArray is one flat row-major table: a cell sits at indexOfRow*colsize plus the column
	 * index found by the upper-cased column name, e.g. row 2, colsize 5 and column ABBR at 1 give
	 * index 11.
	 */
	boolean UpdateFromBookShelf(String strbookID,String strbookPackageID,String bookMD5,int rowsize,int colsize,int indexOfRow,JSONArray jsonArray,Map<String,Integer> mColName_data)
	{
	
		BookInf_lock.lock();
		// The reader type is set before the try, so it changes even when the fields below fail.
		int nExternalReaderType=m_Application_helper.ExternalReader_type(strbookID);
		m_nExternalReaderType=nExternalReaderType;
		if(nExternalReaderType==1)
		{
			m_ExternalAndroidReader_pep=new ExternalAndroidReader_pep();
		}
		else
		{
			m_ExternalAndroidReader_pep=null;
		}
		try
		{
			if(m_BookInf_json==null)
			{
				m_BookInf_json=new JSONObject();
			}
			{
				m_BookInf_json.put("gid", strbookID);
				m_BookInf_json.put("bookID", strbookID);
				// The status is reset to 0 and current, downloading and last all get the same
				// package ID and MD5, so HasNewVersion is false right after this call.
				m_BookInf_json.put("bookStatus", 0);
				String strTitle=jsonArray.getString(indexOfRow*colsize+mColName_data.get("abbr".toUpperCase()));
				m_BookInf_json.put("bookTitle", strTitle);
				m_BookInf_json.put("bookSize", 0);	//数据包文件的大小
				m_BookInf_json.put("downloadedSize", 0);//下载量
				m_BookInf_json.put("imageURL", jsonArray.getString(indexOfRow*colsize+mColName_data.get("baseImage".toUpperCase())));
				m_BookInf_json.put("bookURL", jsonArray.getString(indexOfRow*colsize+mColName_data.get("bookPath".toUpperCase())));//服务器地址
				m_BookInf_json.put("bookMD5", bookMD5);//数据包的MD5代码
				m_BookInf_json.put("editionName", strTitle);
				m_BookInf_json.put("editionTime", "");//版本创建时间
				m_BookInf_json.put("editionDesc", strTitle);//说明
				
				m_BookInf_json.put("bookPackageID", strbookPackageID);//用于确定服务器资源是否更新
				
				m_BookInf_json.put("downloading_bookMD5", bookMD5);//正在下载的
				m_BookInf_json.put("downloading_bookSize", 0);
				m_BookInf_json.put("downloading_downloadedSize", 0);
				m_BookInf_json.put("downloading_bookPackageID", strbookPackageID);
				
				m_BookInf_json.put("last_bookPackageID", strbookPackageID);
				m_BookInf_json.put("last_bookMD5", bookMD5);
					
			}
			
		}
		catch (Exception e)  
		{
			
		}
		finally
		{
			BookInf_lock.unlock();
		}

		
		dump();

		return true;
	}
	
	
	
	public long Book_Upgrade()
	{
		return 0;
	}
	
	
	/**
	 * Saved at once so the total size survives a restart, unlike progress updates.
	 */
	public void onDownloadStart(long totalSize)
	{
		put("downloading_bookSize", totalSize);
		
		dump();//保存下载信息
	}
	
	/**
	 * Zeroes both counters in memory only; the next dump writes them.
	 */
	public void onDownloadInit()
	{
		put("downloading_bookSize",(long)0);
		put("downloading_downloadedSize",(long)0);
		
	}
	/**
	 * Called for each progress update, so it only updates memory and never writes the file.
	 */
	public void onDownloadProgress(long lDownloadedSize)
	{
		put("downloading_downloadedSize", lDownloadedSize);
	}
	
		
	public void onDownloadResume()
	{

	}
	
	/**
	 * Pause and cancel are handled the same as a failure: only the downloading flag is cleared and
	 * saved.
	 */
	public void onDownloadPause()
	{
		onDownloadFail();	
	}
	
	public void onDownloadFail()
	{
		int status=getBookStatus();
		status&=~2;//只清除正在下载标志，保留其他标志
		setBookStatus(status);
		
		dump();//保存下载状态
	}
	
	public void onDownloadCancel()
	{
		onDownloadFail();
	}	
}
