/*
 * Opens one book in an external reader app, first fetching and unpacking its content when needed.
 * reader_start checks the reader install, book id and token, then either calls launchBook right
 * away or starts a chain of calls: Package_get, then the checkeBookRight callback, then
 * getPackage2, then the getPackageList callback, then download. packageDownload runs on a worker
 * thread and walks the package JSON twice, first summing sizes, then fetching, path-checking and
 * unzipping each file. Each step is reported through packageMessage to a main-looper Handler,
 * which updates BookInf, shows toasts or calls launchBook. reader_start overwrites the per-book
 * fields (uid, bookid, token, bookpath, bookinf), and the download thread and the callbacks read
 * those fields later.
 */
package com.briderel.external;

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
import com.briderel.app.BookInf;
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

public class ExternalAndroidReader_pep extends ExternalAndroidReader implements
		PackageListCallback {
	/**
	 * Volatile because reader_download_stop sets it on the caller's thread while the download
	 * thread polls it between files.
	 */
	public volatile boolean m_bStopFlag = false;
	private Context context;
	private String pepPackage = "com.peplibrary";
	private String pepShelfClass = "com.wawayaya.ui.PepLibraryActivity";
    private String host = "https://ex.mypep.cn";

	String uid;
	String bookid;
	String source;
	String bookpath;
	String token;
	String strPackageList;
	BookInf bookinf = null;

	@Override
	public String getPackageName() {
		return pepPackage;
	}

	@Override
	public boolean openBook(Context ctx, String op_uid, String op_book_id) {
        reader_start(ctx, op_book_id, op_uid);
		return true;
	}

	@Override
	public boolean deleteBook(Context ctx, String op_uid, String op_book_id) {
		return true;
	}

	@Override
	public boolean downloadBook(Context ctx, String op_uid, String op_book_id) {
        reader_start(ctx, op_book_id, op_uid);
		return true;
	}

	/**
	 * Byte counters shared with the Handler: the total is summed in packageDownload's first pass,
	 * and the downloaded count grows by each finished file's declared size.
	 */
	int m_packagesizetotal = 0;
	int m_packagesizedownloaded = 0;
	/**
	 * Created inside the download thread but bound to the main looper, so handleMessage runs on
	 * the main thread; packageMessage dereferences it, so it must be set by download before any
	 * message is sent.
	 */
	private Handler handler = null;

	/**
	 * Runs the whole fetch on a new thread and keeps status bit 0x2 set on bookinf while
	 * packageDownload runs, clearing it once packageDownload returns.
	 */
	private void download() {
		new Thread() {
			public void run() {

				handler = new Handler(context.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						long percent;
						// arg1 carries the what code from packageMessage: 0 for a finished file, 1
						// when all files are done, 2 for failure, 3 for an empty list and 4 for a
						// cancel, besides the HttpUtils codes handled first.
						int what = msg.arg1;

						switch (what) {
						case HttpUtils.MSG_PROGRESS:
							if (0 != m_packagesizetotal) {
								percent = m_packagesizedownloaded
										+ (long) msg.arg2;
								percent *= 100;
								percent /= m_packagesizetotal;
							}
							break;
						case HttpUtils.MSG_SIZE:
							break;
						case 0:
							// Reports bytes of fully finished files only, not the partial progress
							// of the file currently downloading.
							if ((0 != m_packagesizetotal) && (bookinf != null)) {
								bookinf.onDownloadProgress(m_packagesizedownloaded);
							}
							break;
						case 1:
							launchBook();
							break;
						// Codes 2, 3 and 4 arrive here; the status loses bits 0x1a, which include
						// the 0x2 bit, and is dumped before the matching toast is shown.
						default:
							if (bookinf != null) {
								int bookStatus=bookinf.getBookStatus();
								bookinf.setBookStatus(bookStatus&~0x1a);
								bookinf.dump();
							}
							if (msg.arg1 == 2) {
								Toast.makeText(
										Application_hnszjc.getHelper().getContext(),
										"下载失败,请检查网络和存储空间！", Toast.LENGTH_LONG)
										.show();
							} else if (msg.arg1 == 3) {
								Toast.makeText(
										Application_hnszjc.getHelper()
												.getContext(),
										String.format("获取下载路径失败！(uid=%s,bookid=%s)", uid,
												bookid), Toast.LENGTH_LONG)
										.show();
							} else if (msg.arg1 == 4) {
								Toast.makeText(
										Application_hnszjc.getHelper()
												.getContext(), "下载被取消",
										Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
				};

				try {
					if (bookinf != null) {
						int bookStatus=bookinf.getBookStatus();
						bookinf.setBookStatus(bookStatus|2);
					}
					packageDownload(strPackageList);
					if (bookinf != null) {
						int bookStatus=bookinf.getBookStatus();
						bookinf.setBookStatus(bookStatus&~2);
					}

				} catch (Exception e) {

				}
			}
		}.start();

	}

	public void reader_download_stop() {
		m_bStopFlag = true;
	}

	/**
	 * Shared by openBook and downloadBook, which pass the book id and uid in the reverse order of
	 * their own parameters; the stop flag is reset so a stop left over from an earlier run does
	 * not cancel this one.
	 */
	public void reader_start(Context ctx, String bookid, String uid) {
		this.context = ctx;
		this.bookid = bookid;
		this.uid = uid;
		m_bStopFlag = false;
		// A true result ends the call after the toast, so the book is neither fetched nor opened
		// until reader_start is called again.
		if (PackageUtils.CheckPackageVersionAndInstallFromAssets(
				this.context, this.pepPackage, "pep.mp3")) {
			// install
			Toast.makeText(this.context, "未安装人教社数字教材阅读器，请安装!",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (this.bookid == null) {
			Toast.makeText(this.context, "无效的课本数据，请检查", Toast.LENGTH_LONG)
					.show();
			return;
		}

        bookinf =Application_hnszjc.getHelper().BookInf_BookID2BookInf_get(this.bookid);
		int bookStatus = 0;
		if(bookinf != null){
			bookStatus=bookinf.getBookStatus();
		}
		this.bookpath = Application_hnszjc.getHelper().BookData_dir_install(bookid);
		this.token = Application_hnszjc.getHelper().pepToken(bookid, uid);
		if (this.token == null || this.token.length() == 0) {
			Toast.makeText(Application_hnszjc.getHelper().getContext(),
					"无法查找token，请检查网络", Toast.LENGTH_LONG).show();
			return;
		}

		this.source = "henan";

		// Status 0, which is also the value used when no BookInf exists, or a leftover 0x2 bit
		// means the content is fetched again; otherwise any of bits 0x1c opens the book. A status
		// such as 0x1 matches neither branch and does nothing.
		if (bookStatus == 0 || (bookStatus & 2) != 0) {
			this.m_packagesizetotal = 0;
			this.m_packagesizedownloaded = 0;
			if (bookinf != null) {
				bookinf.onDownloadInit();

			}
			// Created up front because every file is both downloaded and unzipped into this
			// directory.
			File filemk = new File(bookpath + "/");
			if (!filemk.exists()) {
				filemk.mkdirs();
			}
			Package_get(this.token, this.source, this.bookid, host);
		} else if ((bookStatus & 0x1c) != 0) {
			launchBook();
		}
	}

	private void launchBook() {
		Bundle bundle = new Bundle();
		// bookid must be numeric, since parseLong otherwise throws NumberFormatException; this
		// runs both from reader_start and from the Handler for code 1.
		long id=Long.parseLong(this.bookid);
		bundle.putString("target", "reader");
		bundle.putString("token", this.token);
		bundle.putString("source", this.source);
		bundle.putString("bookPath", this.bookpath);
		bundle.putLong("bookId", id);
		bundle.putString("bookname", "义务教育教科书 人教数字教材");

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtras(bundle);
		String packagename = this.pepPackage; /* 包名 */
		String classname = this.pepShelfClass; /* Activity名 */
		// Android requires this flag when startActivity is called from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName com = new ComponentName(packagename, classname);
		intent.setComponent(com);
		Application_hnszjc.getHelper().getContext().startActivity(intent);
	}

	private void Package_get(String token, String source, String bookid,
			String host) {
		// A new PepPackage is made on each call with this instance as its callback;
		// checkeBookRight then moves on to getPackage2 whatever JSON it receives.
		PepPackage pep = new PepPackage(this, host);

		pep.getCheckBookRight(token, source, bookid);
	}

	private void getPackage2(String token, String source, String bookid,
			String host) {
		PepPackage pep = new PepPackage(this, host);

		pep.getBookZip(token, source, bookid);
	}

	@Override
	public void getPackageList(String json) {
		Log2.v(Log2.tag, "activity result json:" + json);
		// Stored here so the download thread can read it; download starts from whichever thread
		// delivers this callback.
		this.strPackageList = json;
		download();
	}

	@Override
	public void checkeBookRight(String json) {
		Log2.v(Log2.tag, "指定电子书的权限校验结果:" + "json:"
				+ json);
		getPackage2(this.token, this.source, this.bookid, host);
	}

	/**
	 * Turns byte counts into a 0–100 arg2. For example, packcur 300 of packtotal 1200 sends 25.
	 * Code 1 always sends 100, and a packtotal of zero sends 0 so nothing divides by zero.
	 */
	public void packageMessage(long filtotal, long packtotal, long filcur,
			long packcur, int what) {
		long percent = 0;
		Message msg = handler.obtainMessage();
		msg.arg1 = what;
		if (0 == packtotal) {
			msg.arg2 = 0;
		} else if (what != 1) {
			percent = (100 * packcur);
			percent /= packtotal;
			msg.arg2 = (int) percent;
		} else {
			msg.arg2 = 100;
		}

		handler.sendMessage(msg);
	}

	public void packageDownload(String packageList) {
		int i, k, j;

		String filename = "";
		int filesize = 0;
		String fileurl = "";
		long totalSize = 0;
		ErrorReturn err = new ErrorReturn();
		long totalfiles = 0;
		long downfiles = 0;
		long downsize = 0;
		try {
			// Expects d.result[].package[].file[] entries holding filename, size and url; a
			// missing key or a parse error falls to the catch below as failure code 2.
			JSONObject jsonObjs = new JSONObject(packageList).getJSONObject("d");
			boolean rc = jsonObjs.getString("retcode").equalsIgnoreCase("1") ? true
					: false;
			JSONArray resultArray = jsonObjs.getJSONArray("result");
			// The first pass only totals sizes so BookInf learns the overall size before any
			// transfer starts; it must skip exactly the entries the second pass skips, or the
			// progress totals will not match.
			for (i = 0; i < resultArray.length(); i++) {
				JSONArray package_array = resultArray.getJSONObject(i)
						.getJSONArray("package");
				for (j = 0; j < package_array.length(); j++) {
					JSONArray file_array = package_array.getJSONObject(j)
							.getJSONArray("file");
					if (file_array == null) {
						continue;
					}
					for (k = 0; k < file_array.length(); k++) {
						JSONObject sp = file_array.getJSONObject(k);
						if (!sp.has("filename") || !sp.has("size"))
							continue;
						filesize = sp.getInt("size");
						totalfiles++;
						totalSize += filesize;

					}
				}
			}

			// A list with no sized files deletes the book and reports code 3.
			if (0 == totalSize) {
			    if (bookinf != null) {
                    bookinf.Book_Delete();
                }
                packageMessage(totalfiles, totalSize, downfiles, downsize, 3);
				return;
			}
			m_packagesizetotal = (int) totalSize;
			m_packagesizedownloaded = 0;
			if (bookinf != null) {
				bookinf.onDownloadStart(totalSize);
			}
			for (i = 0; i < resultArray.length(); i++) {
				JSONArray package_array = resultArray.getJSONObject(i)
						.getJSONArray("package");
				for (j = 0; j < package_array.length(); j++) {
					JSONArray file_array = package_array.getJSONObject(j)
							.getJSONArray("file");
					if (file_array == null) {
						continue;
					}
					for (k = 0; k < file_array.length(); k++) {
						// Cancelling is checked only between files, so a transfer already under
						// way finishes first; the flag is reset so the next run starts
						// uncancelled.
						if (m_bStopFlag) {
							packageMessage(totalfiles, totalSize, downfiles,
									downsize, 4);
							m_bStopFlag = false;
							return;
						}

						JSONObject sp = file_array.getJSONObject(k);
						if (!sp.has("filename") || !sp.has("size"))
							continue;
						filesize = sp.getInt("size");
						downfiles++;
						downsize += filesize;

						fileurl = sp.getString("url");
						filename = sp.getString("filename");

						String localfile = FileUtilities.PathConcat(bookpath,
								filename);
						// Rejects a filename such as "../x.zip" that resolves outside bookpath;
						// the thrown IOException is caught below and reported as failure 2.
						if (!isInsideDir(bookpath, localfile)) {
							throw new IOException("invalid file name: " + filename);
						}

						// A local file whose size already matches the declared size is not
						// downloaded again but is still unzipped, so an interrupted book can
						// resume.
						if (filesize == FileUtilities
								.File_GetSize(localfile)) {
						} else {
							HttpUtils http = new HttpUtils();
							HttpUtils.download_msg msg = http.new download_msg();
							msg.handler = handler;
							int ret_nettowk = HttpUtils.doGet_Ex2(fileurl,
									localfile, msg);
							// Any non-zero result is failure 2, and only a result of 443 keeps the
							// book from being deleted.
							if (0 != ret_nettowk) {
								if (bookinf != null) {
									if (443 != ret_nettowk) {
										bookinf.Book_Delete();
									}
								}
								packageMessage(totalfiles, totalSize,
										downfiles, downsize, 2);
								return;
							}

						}
						// Counted before unzipping, so the count includes a file whose extraction
						// then fails.
						m_packagesizedownloaded += filesize;
						Log2.v(Log2.tag, "download, totalsize="
								+ String.valueOf(m_packagesizetotal)
								+ "m_packagesizedownloaded:"
								+ String.valueOf(m_packagesizedownloaded));

						
						Zip zip = new Zip();
						int ret = zip.unZip(localfile, bookpath, err);
						if (0 != ret) {
							if (bookinf != null) {
								bookinf.Book_Delete();
							}
							packageMessage(totalfiles, totalSize, downfiles,
									downsize, 2);
							return;
						}
						packageMessage(totalfiles, totalSize, downfiles,
								downsize, 0);

					}
				}
			}
			if (bookinf != null) {
				int bookStatus=bookinf.getBookStatus();
				// Success clears bits 0x2 and 0x8 and sets 0x10, so 0x1e becomes 0x14, and the
				// next reader_start then takes the launchBook branch.
				bookinf.setBookStatus((bookStatus&~0xa)|0x10);
				bookinf.dump();

			}
			packageMessage(totalfiles, totalSize, downfiles, downsize, 1);

		} catch (Exception e) {
			if (bookinf != null) {
			    bookinf.Book_Delete();
            }
			packageMessage(totalfiles, totalSize, downfiles, downsize, 2);
			return;
		}

	}


	private static boolean isInsideDir(String base, String path)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links, so "/books/42/../x.zip" becomes
		// "/books/x.zip" and fails the check; the trailing separator keeps a sibling such as
		// "/books/421" from matching the base "/books/42".
		String basePath = new File(base).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return target.startsWith(prefix);
	}

	@Override
	public String getPressName() {
		return "人教版";
	}
}
