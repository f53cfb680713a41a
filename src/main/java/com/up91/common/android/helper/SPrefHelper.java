/*
 * Wraps one private SharedPreferences file with typed put and get methods. Each put opens a fresh
 * editor and commits synchronously, so the value is on disk when put returns, at the cost of
 * blocking the calling thread.
 */
package com.up91.common.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对一个SharedPreferences文件的便捷读写，写入立即提交。
 */
public class SPrefHelper {

    private final SharedPreferences mSp;

    public SPrefHelper(Context context, String name) {
        mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public void put(String key, long value) {
        mSp.edit().putLong(key, value).commit();
    }

    public void put(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public void put(String key, String value) {
        mSp.edit().putString(key, value).commit();
    }

    /** 没有该键时返回0 */
    public int getInt(String key) {
        return mSp.getInt(key, 0);
    }

    /** 没有该键时返回0 */
    public long getLong(String key) {
        return mSp.getLong(key, 0);
    }

    /** 没有该键时返回null */
    public String getString(String key) {
        return mSp.getString(key, null);
    }

    /**
     * Tells a stored 0 or null apart from a missing key, which the getters cannot do.
     */
    public boolean contains(String key) {
        return mSp.contains(key);
    }
}
