/*
 * Default settings for XLog: a version string, the fallback push address read by getPushDomain, an
 * app key, a push interval of 10 * 1000 = 10000 and a batch count of 20.
 */
package com.common.xlog;

public class XLogConstants {
    public final static String XLOG_VERSION = "0.1.7";                                                   //定义 XLog的版本号

    public final static String XLOG_PUSH_DOMAIN = "https://logs.example/common/logs";                    //推送地址域名

    public final static String XLOG_APPKEY = "XLog";                                                     //定义 XLog的appkey

    public final static int XLOG_PUSH_TIME = 10 * 1000;                                                  //推送一次的时间  默认为10s

    public final static int XLOG_PUSH_COUNT = 20;                                                        //定义 每次推送为20条数据
}
