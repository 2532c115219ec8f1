/*
 * Wraps the UniNseSDK singleton for outside callers. initData stores the user, app credentials,
 * channel and debug flag. Each open or download call first runs UniNseSDK init with those values
 * when the hasInit flag is false, and then performs its action inside the init success callback.
 * Once init has succeeded, the flag makes later calls skip init and call UniNseSDK directly. The
 * flag is cleared by a failed init, by logout, and by initData when the user id changes, so the
 * next call initializes again.
 */
package com.minobex.sdk.manager;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.minobex.sdk.UniNseSDK;
import com.minobex.sdk.listener.DownLoadListener;
import com.minobex.sdk.listener.InitAndOpenBookListener;
import com.minobex.sdk.listener.InitListener;
import com.minobex.sdk.listener.LogoutListener;
import com.minobex.sdk.listener.OpenBookListener;
import com.minobex.sdk.model.ActionTypeEnum;

/**
 * 提供给第三方调用
 */
public class NewStandantSdkForThirdManager {
    private Application applicationContext;
    /**
     * Shared by every entry point: false means the next open or download must run UniNseSDK init
     * first. It becomes true only in an init success callback, unless it is set from outside
     * through setHasInit.
     */
    private boolean hasInit = false;
    private final String TAG = "NewStandant_Data";
    /**
     * These fields are what init receives; they stay null until initData has been called.
     */
    private String uid;
    private String appid;
    private String appsecret;
    private boolean isdebug = false;
    private String channel;

    private static NewStandantSdkForThirdManager mNewStandantSdkForThirdManager;

    /**
     * Lazily creates one shared instance, synchronized so that two threads calling at once get the
     * same object. The constructor is public, so an instance built directly keeps its own flag and
     * credentials apart from this one.
     */
    public static synchronized NewStandantSdkForThirdManager getInstance() {
        if (mNewStandantSdkForThirdManager == null) {
            mNewStandantSdkForThirdManager = new NewStandantSdkForThirdManager();
        }
        return mNewStandantSdkForThirdManager;
    }

    /**
     * @param applicationContext application
     * @param userId             用户userid
     * @param appId              appid
     * @param appSecret          appSecret
     * @param channel            渠道
     * @param isdebug            isdebug
     */
    public void initData(Application applicationContext, String userId, String appId, String appSecret, String channel,
                         boolean isdebug) {
        this.applicationContext = applicationContext;
        this.appid = appId;
        this.appsecret = appSecret;
        this.isdebug = isdebug;
        // A different user invalidates the current init. Example: hasInit true, uid "a" and userId
        // "b" give hasInit false, so the next open or download inits again for "b". If either id
        // is null or the ids match, the flag is kept.
        if (hasInit && uid != null && userId != null && !userId.equals(uid)) {
            hasInit = false;
        }
        this.uid = userId;
        this.channel = channel;
    }

    public NewStandantSdkForThirdManager() {

    }

    public Application getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Application applicationContext) {
        this.applicationContext = applicationContext;
    }


    /**
     * Runs init only while hasInit is false; when it is already true, the method returns without
     * calling the listener.
     */
    public void initsdk(final InitAndOpenBookListener initAndOpenBookListener) {
        if (hasInit == false) {
            try {
                UniNseSDK.getInstance().init(applicationContext, uid, appid, appsecret, channel, isdebug, new InitListener() {
                    @Override
                    public void onSuccess(String userId) {
                        // The flag is set before the caller is notified, so an open started from
                        // the listener sees the sdk as initialized and skips init.
                        hasInit = true;
                        initAndOpenBookListener.onSuccess("success", userId);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        initAndOpenBookListener.onFailure(code, msg);
                        hasInit = false;
                    }
                });
            } catch (Exception e) {
                // A synchronous exception from init is reported with code "1000" and the exception
                // message, the same way as an init failure.
                initAndOpenBookListener.onFailure("1000", "init报错:" + e.getMessage());
                hasInit = false;
            }

        }
    }

    /**
     * Shared by the public open methods, which differ only in the ActionTypeEnum passed. When
     * uninitialized, the book opens only from the init success callback, and the listener gets the
     * user id from init. When initialized, the book opens directly and the listener gets an empty
     * string as the user id.
     */
    private void openBook(final Context context, final ActionTypeEnum type, final String bookid, final InitAndOpenBookListener initAndOpenBookListener) {
        if (hasInit == false) {
            try {
                UniNseSDK.getInstance().init(applicationContext, uid, appid, appsecret, channel, isdebug, new InitListener() {
                    @Override
                    public void onSuccess(final String userId) {
                        hasInit = true;
                        // Opening waits for init success; an init failure goes to the listener and
                        // no open is attempted.
                        UniNseSDK.getInstance().openBook(context, bookid, type, new OpenBookListener() {
                            @Override
                            public void onSuccess(String msg, ActionTypeEnum actionTypeEnum) {
                                initAndOpenBookListener.onSuccess("success", userId);
                            }

                            @Override
                            public void onFailure(String code, String msg) {
                                initAndOpenBookListener.onFailure(code, msg);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        initAndOpenBookListener.onFailure(code, msg);
                        hasInit = false;
                    }
                });
            } catch (Exception e) {
                initAndOpenBookListener.onFailure("1000", "init报错:" + e.getMessage());
                hasInit = false;
            }

        } else {
            try {
                UniNseSDK.getInstance().openBook(context, bookid, type, new OpenBookListener() {
                    @Override
                    public void onSuccess(String msg, ActionTypeEnum actionTypeEnum) {
                        Log.d(TAG, "onSuccess");
                        initAndOpenBookListener.onSuccess("success", "");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        initAndOpenBookListener.onFailure(code, msg);
                    }
                });
            } catch (Exception e) {
                // An exception from the direct open call is reported with code "1000" and an
                // openbook prefix instead of the init one.
                initAndOpenBookListener.onFailure("1000", "openbook 报错：" + e.getMessage());
            }
        }
    }


    /**
     * Clears the flag before calling logout, whatever the logout result, so any later open or
     * download runs init again; a logout failure is ignored.
     */
    public void logoutNewStandtansSdk() {
        hasInit = false;
        UniNseSDK.getInstance().logout(new LogoutListener() {
            @Override
            public void onSuccess() {
                Log.e("dianduData", "logoutNewStandtansDianDuSdk");
            }

            @Override
            public void onFailure(String code, String msg) {

            }
        });
    }


    /**
     * Follows the same init-then-act pattern as openBook. Init failures go to the
     * DownLoadListener, and success reporting is left to downBookRes, which receives the same
     * listener.
     */
    public void downloadBookRes(final Context context, final String bookId, final int type, final DownLoadListener downLoadListener) {
        if (hasInit == false) {
            try {
                UniNseSDK.getInstance().init(applicationContext, uid, appid, appsecret, channel, isdebug, new InitListener() {
                    @Override
                    public void onSuccess(String userId) {
                        hasInit = true;
                        downRes(context, bookId, type, downLoadListener);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        downLoadListener.onFailure(code, msg);
                        hasInit = false;
                    }
                });
            } catch (Exception e) {
                downLoadListener.onFailure("1000", "init报错:" + e.getMessage());
                hasInit = false;
            }
        } else {
            downRes(context, bookId, type, downLoadListener);
        }
    }

    /**
     * Passes the listener straight through; this class adds no result handling of its own for
     * downloads.
     */
    private void downRes(Context context, String bookId, int type, DownLoadListener downLoadListener) {
        UniNseSDK.getInstance().downBookRes(context, bookId, type, downLoadListener);
    }

    /**
     * Opens with ActionTypeEnum.POINT; the open methods below do the same with FM, ANI, SCENE,
     * TEST and ORAL.
     */
    public void openDianDuBook(Context context, String bookId, InitAndOpenBookListener initAndOpenBookListener) {
        openBook(context, ActionTypeEnum.POINT, bookId, initAndOpenBookListener);
    }

    public void openFmBook(Context context, String bookId, InitAndOpenBookListener initAndOpenBookListener) {
        openBook(context, ActionTypeEnum.FM, bookId, initAndOpenBookListener);
    }

    public void openAniBook(Context context, String bookId, InitAndOpenBookListener initAndOpenBookListener) {
        openBook(context, ActionTypeEnum.ANI, bookId, initAndOpenBookListener);
    }

    public void openSceneBook(Context context, String bookId, InitAndOpenBookListener initAndOpenBookListener) {
        openBook(context, ActionTypeEnum.SCENE, bookId, initAndOpenBookListener);
    }

    /**
     * 打开测评
     *
     * @param context
     * @param bookId
     * @param initAndOpenBookListener
     */
    public void openTestBook(Context context, String bookId, InitAndOpenBookListener initAndOpenBookListener) {
        openBook(context, ActionTypeEnum.TEST, bookId, initAndOpenBookListener);
    }

    /**
     * 打开口语测评
     *
     * @param context
     * @param bookId
     * @param initAndOpenBookListener
     */
    public void openOralBook(Context context, String bookId, InitAndOpenBookListener initAndOpenBookListener) {
        openBook(context, ActionTypeEnum.ORAL, bookId, initAndOpenBookListener);
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * Setting true skips init on the next call even if init never succeeded; setting false forces
     * init again.
     */
    public void setHasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }


}
