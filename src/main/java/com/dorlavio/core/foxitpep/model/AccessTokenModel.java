/*
 * Holds the sign-in reply with no logic. Callers read the public fields directly, and any field
 * the reply leaves out keeps Java's default of null or 0.
 */
package com.dorlavio.core.foxitpep.model;

import java.util.List;

/**
 * The sign-in reply (auth/accessToken.json): the access token, the signed-in user with the
 * storage device that takes their uploads, the file servers by id and the SDK functions this
 * client may use.
 */
public class AccessTokenModel {
    public int _APP_RESULT_OPT_CODE;
    public String _APP_RESULT_OPT_DESC;
    public DataMapBean dataMap;

    public static class DataMapBean {
        public AccessTokenBean access_token;
        public UserBean user_bean;
        /**
         * Servers come as a list, not a map, so finding one by id means scanning for a matching
         * server_id.
         */
        public List<ServerBean> server_list;
        public List<String> function_list;
    }

    public static class AccessTokenBean {
        public String access_token;
        /** Seconds the token lives. */
        public long expires_in;
    }

    public static class UserBean {
        public String user_id;
        public String reg_name;
        /** 0 visitor, 1 student, 2 teacher. */
        public int user_type;
        /** School stage: 1 primary, 2 junior, 3 senior. */
        public int xd;
        /**
         * Has the same type as DefDeviceModel's deviceBean, so the device reads the same from
         * either reply.
         */
        public DeviceDataMapModel.DeviceBeanBean deviceBean;
    }

    /** A file server: its id (10000 textbooks, 10001 tools, 10002 user files, 10003 images). */
    public static class ServerBean {
        public String server_id;
        public String host;
        /** 1: reached with the access token, and re-signed for a direct download. */
        public int sign_type;
    }
}
