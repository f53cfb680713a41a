/*
 * String keys for values passed between screens in bundles: login credentials and the auto-login
 * flag, quiz mode, catalog and question identifiers, and flags that record whether the answer
 * sheet or catalog screen was reached from records, favorites or the cache.
 */
package com.up91.androidhd.common.constant;

public class BundleKey {
    /** 用户名 */
    public static final String USER_NAME = "username";
    /** 密码 */
    public static final String PASSWORD = "password";
    /** 是否自动登陆 */
    public static final String IS_AUTO_LOGIN = "isAutoLogin";

    /** 答题模式 */
    public static final String QUIZ_MODE = "quiz_mode";
    /** 目录ID */
    public static final String CATALOG_ID = "catalog_id";
    /** 目录名称 */
    public static final String CATALOG_NAME = "catalog_name";
    /** 题目ID */
    public static final String QUESTION_ID = "question_id";

    /** 答题卡界面是否已经答题 */
    public static final String IS_FROM_RECORD = "from_record";
    /** 答题卡界面是否从收藏进入 */
    public static final String IS_FROM_FAV = "from_fav";
    /** 目录选择是否从缓存进入 */
    public static final String IS_FROM_LOAD = "from_load";
}
