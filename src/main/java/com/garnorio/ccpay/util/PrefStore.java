/*
 * Stores string values in the application's default SharedPreferences, the same store that other
 * code reads through PreferenceManager.
 */
package com.garnorio.ccpay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefStore {

    private final SharedPreferences preferences;

    public PrefStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 保存, 立即写入
     */
    public void put(String key, String value) {
        // commit writes the change to disk before returning, so a value saved here is already
        // persisted by the time the caller continues.
        preferences.edit().putString(key, value).commit();
    }

}
