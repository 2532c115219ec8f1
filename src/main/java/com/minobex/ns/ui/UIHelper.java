/*
 * Collects static helpers for the app's navigation and messaging. String constants name the
 * actions carried by local broadcasts. The launch methods build explicit intents and store the
 * args bundle and page value under SimpleNoActionBarActivity's keys; showSimpleNoActonBar picks
 * the target activity class from the page value. jumpToStudy opens a book through UniNseSDK by
 * matching its view mode to an ActionTypeEnum name, and showLinkRedirect dispatches on a numeric
 * link type. sendLog sends a record only when an earlier positive timestamp was stored in
 * AppContext under the same action key; it then turns the gap into seconds and clears that
 * timestamp.
 */
package com.minobex.ns.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minobex.ns.AppContext;
import com.minobex.ns.model.SimpleBackPage;
import com.minobex.ns.model.study.RespBook;
import com.minobex.ns.service.NsApi;
import com.minobex.ns.utils.ChannelUtils;
import com.minobex.ns.widget.dialog.NsDialogHelp;
import com.minobex.sdk.UniNseSDK;
import com.minobex.sdk.listener.OpenBookListener;
import com.minobex.sdk.model.ActionTypeEnum;
import com.topstcn.core.utils.Lists;
import com.topstcn.core.utils.StringUtils;
import com.topstcn.core.utils.TDevice;
import com.topstcn.core.utils.TLog;
import com.topstcn.core.utils.http.RequestParams;
import com.topstcn.core.utils.http.TextHttpResponseHandler;
import com.topstcn.core.widget.flyco.dialog.listener.OnBtnClickL;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

/**
 * 界面帮助类
 * 
 */
public class UIHelper {


	/**
	 * Action strings for intents sent through sendBroadcast; a receiver matches only the exact
	 * same string, so changing a value silently cuts off every listener registered for the old
	 * one.
	 */
	public final static String INTENT_ACTION_POINT_NEXTPAGE="com.minobex.ns.ui.touch.point.nextpage";

	public final static String INTENT_ACTION_BOOKDETAIL_BACK_REFRESH_AUTH=
			"com.minobex.ns.ui.bookdetail.refresh.prevPage";

	public final static String INTENT_ACTION_MEMORY_INDEX_REFRESH_BOOKS=
			"com.minobex.ns.ui.memory.MemoryFragment.refresh.books";

	public final static String INTENT_ACTION_STUDY_INDEX_REFRESH_BOOKS=
			"com.minobex.ns.ui.study.StudyFragment.refresh.books";

	public final static String INTENT_ACTION_SDK_LOGIN=
			"com.minobex.ns.sdk.login";

	public final static String INTENT_ACTIVITY_SDK_BACK=
			"com.minobex.ns.sdk.attivity.back";

	public final static String INTENT_ACTION_SDK_NOPAY = "com.minobex.ns.sdk.nopay";

	public final static String INTENT_ACTION_SDK_AUTHORITY = "com.minobex.ns.sdk.authority";


	/**
	 * 触点通读自定义Action
	 */

	//刷新视图
	public final static String INTENT_ACTION_TOUCH_REFRESH="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.refresh";

	//播放器消失
	public final static String INTENT_ACTION_TOUCH_PLAYERBAR_HIDE="com.minobex.ns.ui.touch.playerbar.hide";

	//播放器控制
	public final static String INTENT_ACTION_TOUCH_STOPPLAY="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.stopPlay";

	//播放器出现
	public final static String INTENT_ACTION_TOUCH_PLAYERBAR_SHOW="com.minobex.ns.ui.touch.playerbar.show";

	//播放器停止播放
	public final static String INTENT_ACTION_TOUCH_PLAYERBAR_STOP="com.minobex.ns.ui.touch.playerbar.stop";

	//播放器切换
	public final static String INTENT_ACTION_TOUCH_PLAYERBAR_CHANGE="com.minobex.ns.ui.study.ui.touch.playerbar.chanage";

	//刷新视图
	public final static String INTENT_ACTION_TOUCH_REFRESH_VIEW="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.refresh.view";

	//没有点读内容
	public final static String INTENT_ACTION_TOUCH_SORT_DATA_NOT_EXIST="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.sort.data.notexist";

	//设置音量
	public final static String INTENT_ACTION_TOUCH_CHANGE_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.change.sound";

	//切换点读位置
	public final static String INTENT_ACTION_TOUCH_POINT_CURRENT_CHANGE_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.point.change.sound";

	//隐藏句子
	public final static String INTENT_ACTION_TOUCH_POINT_HIDE_TRANSLATE_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.point.hide.translate";

	//朗读模块显示/隐藏
	public final static String INTENT_ACTION_TOUCH_MODULE_SHOW_TRANSLATE_VIEW="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.module.show.translateview";
	/**
	 * Paired with the show action above, so a receiver can tell the two states apart by action
	 * alone instead of reading an extra.
	 */
	public final static String INTENT_ACTION_TOUCH_MODULE_HIDE_TRANSLATE_VIEW="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.module.hide.translateview";


	//朗读模块是否需要从本页开始朗读
	public final static String INTENT_ACTION_TOUCH_MODULE_NEXTPAGEREAD_VIEW="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.module.nextpageread.view";

	//刷新当前视图
	public final static String INTENT_ACTION_TOUCH_POINT_REFRESH_CURRENT_CHANGE_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.module.refresh.current.view";

	//开始朗读时，切换点读位置
	public final static String INTENT_ACTION_TOUCH_POINT_START_REREAD_CHANGE_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.start.reread.change.sound";

	//结束朗读时，切换点读位置
	public final static String INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.restore.reread.change.sound";

	//结束朗读时，重置点读位置
	public final static String INTENT_ACTION_TOUCH_POINT_RESTORE_REREAD_END_SOUND ="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.restore.reread.change.end.sound";


	//切换tab
	public final static String INTENT_ACTION_TOUCH_TAB_CHANGE="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.tab.change";
	/**
	 * This action and the next share the tab.change prefix but are distinct strings, so each needs
	 * its own filter entry.
	 */
	public final static String INTENT_ACTION_TOUCH_TRANS_CHANGE="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.tab.transchange";
	public final static String INTENT_ACTION_TOUCH_BORDER_CHANGE="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.tab.borderchange";

	//是否点击清除重读
	public final static String INTENT_ACTION_TOUCH_POINT_CLEARTIP_REREAD_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.clear.reread.change.sound";

	//是否点击清除全部并且点读
	public final static String INTENT_ACTION_TOUCH_POINT_ClEARALL_READ_SOUND="com.minobex.ns.ui.study.ui.touch.TouchLearnFragment.clearall.read.sound";

	//切换到朗读模块中去
	public final static String INTENT_ACTION_REREAD_MODULE_PLAYERBAR_SHOW="com.minobex.ns.ui.reread.module.playerbar.show";

	/**
	 * 打开系统默认浏览器
	 * 
	 * @param context
	 * @param url
	 */
	public static void openSysBrowser(Context context, String url) {
		// Any failure to parse or start the view intent lands in the catch below, including the
		// case where no installed app handles the URI.
		try {
			Uri uri = Uri.parse(url);
			// ACTION_VIEW with the parsed URI lets the system pick whichever app handles the
			// scheme, normally the default browser for http links.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.getInstance().showToastShort("无法浏览此网页");
		}
	}

	/**
	 * 发送App异常崩溃报告
	 * 
	 * @param context
	 */
	public static void sendAppCrashReport(final Context context) {
		// The process ends only when the user presses the confirm button; until then the dialog
		// just stays shown.
		NsDialogHelp.confirm(context, "程序发生异常", new OnBtnClickL() {
			public void onBtnClick() {
				 // Exits with status -1, ending the whole process, not just the current activity.
				 System.exit(-1);
			}
		});
	}
	

	public  static void showStartActivity(Activity activity) {

	}


	public static void jumpToStudy(FragmentActivity activity, RespBook book) {
		// Every enum value is checked, so a book whose view mode matches no name opens nothing,
		// with no error logged.
		for (ActionTypeEnum type : ActionTypeEnum.values()) {
			if (type.getName().equals(book.getViewMode())) {
				UniNseSDK.getInstance().openBook(activity, book.getBookId(), type, new OpenBookListener() {
					public void onSuccess(String bookId, ActionTypeEnum actionType) {
					}

					public void onFailure(String code, String msg) {
						// Code and message are joined with no separator, so code "404" and msg "x"
						// log as "404x".
						TLog.e("jumpToStudy", code + msg);
					}
				});
			}
		}
	}


	public static void showSimpleBack(Context context, SimpleBackPage page,
			Bundle args, int canFlag) {
		Intent intent = new Intent(context, SimpleBackActivity.class);
		// Only 1 adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
		// Activity, such as an application or service context; any other value leaves the flags
		// unchanged.
		if (canFlag == 1) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The target is SimpleBackActivity, but the extras use SimpleNoActionBarActivity's key
		// constants, so the receiving side must read these same keys.
		intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_ARGS, args);
		intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, page.getValue());
		context.startActivity(intent);
	}

	public static void showSimpleBack(Context context, SimpleBackPage page,
			Bundle args) {
		// Defaults canFlag to 0, so callers of this overload must pass an Activity context.
		showSimpleBack(context, page, args, 0);
	}

    public static void showSimpleNoActonBar(Context context, SimpleBackPage page) {
        // Passes null args and canFlag 0; the receiving screen must cope with a null args extra.
        showSimpleNoActonBar(context, page, null, 0);
    }

    public static void showSimpleNoActonBar(Context context, SimpleBackPage page, Bundle args) {
        showSimpleNoActonBar(context, page, args, 0);
    }

    /**
     * 打开无ActionBar的页面
     * @param context
     * @param page
     * @param args
     * @param canFlag
     */
    public static void showSimpleNoActonBar(Context context, SimpleBackPage page,
                                            Bundle args, int canFlag) {
        Intent intent = null;
        // The page value picks the activity class: 32, 34–37, 40–44 and 52 each map to a dedicated
        // activity. For example, a page whose getValue() is 35 opens SimpleNoActionBarFMActivity.
        if (page.getValue() == 32) {//学书-新
            intent = new Intent(context, SimpleNoActionBarTouchLearnActivity.class);
        } else if (page.getValue() == 34) {//批量下载
            intent = new Intent(context, SimpleNoActionBarBatchDownloadActivity.class);
        } else if (page.getValue() == 35) {//FM
            intent = new Intent(context, SimpleNoActionBarFMActivity.class);
        }else if(page.getValue()==36){//通用目录
            intent=new Intent(context,SimpleNoActionBarBookIndexActivity.class);
        }else if(page.getValue()==37){//本地播放
            intent=new Intent(context,SimpleNoActionBarPlayerActivity.class);
        }
        else if(page.getValue()==40){//场景
            intent=new Intent(context,SimpleNoActionBarSceneActivity.class);
        }
        else if(page.getValue()==41){//语音测试 test
            intent=new Intent(context,SimpleNoActionBarVoiceTestActivity.class);
        }
        else if(page.getValue()==42){//朗读练习列表

            intent=new Intent(context,SimpleNoActionBarOralActivity.class);
        }
        else if(page.getValue()==43){//会员播放
            intent=new Intent(context,SimpleNoActionBarSPlayerActivity.class);
        }
        else if(page.getValue()==44){//录音测试
            intent=new Intent(context,SimpleNoActionBarVoiceRecordActivity.class);
        }

        else if(page.getValue()==52){//缓存页面
            intent=new Intent(context,SimpleNoActionBarCacheActivity.class);
        }

        // As in showSimpleBack, 1 adds FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start
        // the screen.
        if (canFlag == 1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // canFlag is also passed on as "isPush", so the started screen sees 1 when it was opened
        // with the new-task flag and 0 otherwise.
        intent.putExtra("isPush", canFlag);
        intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_ARGS, args);
        intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, page.getValue());
        context.startActivity(intent);
    }

    public static void showSimpleNoActonBarForResult(Activity act, SimpleBackPage page, Bundle args, int requestCode) {
        // Unlike showSimpleNoActonBar, this always targets SimpleNoActionBarActivity whatever the
        // page value; the result comes back to the activity's onActivityResult with requestCode.
        Intent intent = new Intent(act, SimpleNoActionBarActivity.class);
        intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_ARGS, args);
        intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, page.getValue());
        act.startActivityForResult(intent, requestCode);
    }

    public static void showSimpleNoActonBarForResult(Fragment fragment, SimpleBackPage page, Bundle args, int requestCode) {
        // Started from the fragment, so its own onActivityResult receives the result with
        // requestCode.
        Intent intent = new Intent(fragment.getContext(), SimpleNoActionBarActivity.class);
        intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_ARGS, args);
        intent.putExtra(SimpleNoActionBarActivity.BUNDLE_KEY_PAGE, page.getValue());
        fragment.startActivityForResult(intent, requestCode);
    }

	public static void showProductDetail(Long productId, Activity act) {
		// Delegates with no tryUse value and flag 0.
		showProductDetail(productId,null,act,0);
	}


	public static void showProductDetail(Long productId, String tryUse, Activity activity, int flg) {

	}


	/**
	 * 按链接类型处理跳转
	 * @param context
	 */
	public static void showLinkRedirect(Context context, int linkType, Long productId,
			String href) {
		// Handled link types: 1 opens href in the browser, 19 shows product detail, 37 shows it
		// with tryUse "try", and 36 shows a no-permission alert. Unlisted types fall through to
		// default and do nothing.
		switch (linkType) {
		case 18:
			Bundle bundle = new Bundle();
			bundle.putString("BUNDLE_KEY_CATALOG", URLDecoder.decode(href));
			break;
		case 1:
			UIHelper.openSysBrowser(context, href);
			break;
		case 2:
			AppContext.getInstance().isLogin();
			break;
		case 19:
			// The context is cast to Activity here and in case 37, so callers passing these types
			// must supply an Activity or the cast throws ClassCastException.
			showProductDetail(productId, (Activity) context);
			break;
		case 36:
			// 弹窗
			NsDialogHelp.alert(context, "您没有权限，请联系客服哦");
			break;
		case 37:
			showProductDetail(productId, "try", (Activity) context, 0);
			break;
		default:
			break;
		}
	}

	public static void sendLog(Context context, String third, String extra,
			String brand) {
		// Fields are joined with the single 0x01 control character, which cannot appear in normal
		// text, so the receiving side can split on it without escaping.
		byte[] sp = { 0x01 };
		String sps = new String(sp);
		long currentTime = new Date().getTime();
		String CURTIME = currentTime + "";

		List<String> logs = Lists.newArrayList();
		logs.add(CURTIME);// 时间戳
		// A fixed loopback address fills the ip position so later fields keep their offsets.
		logs.add("127.0.0.1");// ip
		logs.add(third);// 行为
		logs.add(AppContext.getInstance().getLoginUid() + "");// 用户id
		logs.add(UniNseSDK.getInstance().getAppid());// appid
		// 依赖的参数
		 long until_current_time = AppContext.getInstance().get(third, 0L);
		long dtime = currentTime - until_current_time;
		// Nothing is sent if no start time exists or the clock reads at or before it. Returning
		// before the clear below leaves a future timestamp stored.
		if(until_current_time<=0 || dtime<=0){
			return ;
		}
		// Integer division drops the remainder: stored 1,000,000 ms and now 1,005,500 ms give 5500
		// ms, then 5 seconds.
		dtime /= 1000;
		// 清除记录的时间
		AppContext.set(third, 0L);
		logs.add(dtime + "");

		// Blank brand and extra still add an empty field, so the record always has the same field
		// count and order.
		if (StringUtils.isNotBlank(brand)) {
			logs.add(brand);
		} else {
			logs.add("");
		}
		if (StringUtils.isNotBlank(extra)) {
			logs.add(extra);
		} else {
			logs.add("");
		}
		// The channel field is "android_" plus the manifest's UMENG_CHANNEL meta-data value.
		// ChannelUtils.getChanel() is used only when getPackageManager() returns null.
		String array = "android_";

		// 获取渠道channel
		try {
			String value = context.getPackageManager() != null ? context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL") : ChannelUtils.getChanel();
			array += value;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Only a missing package falls back to "MINOBEX"; other exceptions are not caught here.
			array += "MINOBEX";
		}

		logs.add(array);
		logs.add(TDevice.getIMEI());
		RequestParams formData = new RequestParams();
		// The record is time, ip, action, uid, appid, seconds, brand, extra, channel and IMEI,
		// joined into one "msg" parameter.
		formData.put("msg", StringUtils.join(logs, sps));
		TLog.log("SendLog:", logs.toString());
		// The request is asynchronous: the handler only logs the response text, and sendLog
		// returns before it arrives.
		NsApi.baseUserGet("https://log.example/ucenter/books/log.do", formData,
				new TextHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						TLog.log("log.nse-->" + responseString);

					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TLog.log("log.nse-error->" + responseString);
					}

					public void onFinish() {
						super.onFinish();
					}
				});

	}
	
	/**
	 * LocalBroadcastManager delivers the intent only within this process, to receivers registered
	 * through that same manager, not to ones registered on the Context.
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		TLog.log("【sendBroadcast】--->" + intent);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

}
