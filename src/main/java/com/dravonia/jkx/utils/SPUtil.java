package com.dravonia.jkx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravonia.jkx.JkxApplication;
import com.dravonia.jkx.common.JkxConstant;

/**
 * 用   途： SharedPreferences本地存储工具类
 * Writes use commit(), so a value is on disk when the call returns (the restart flag is written
 * just before the process is killed).
 */
public class SPUtil {

    private static SharedPreferences getSp() {
        return JkxApplication.getInstance().getSharedPreferences(JkxConstant.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        getSp().edit().putInt(key, value).commit();
    }
}
