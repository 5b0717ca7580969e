package com.dorrevik.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 通用工具
 */
public final class Util {
    /**
     * 读取默认SharedPreferences中保存的字符串
     * @param key 键
     * @param context 上下文
     * @return 值，没有时为""
     */
    public static String getFromSharedPreferences(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
