/*
 * Joins any number of message parts with single spaces and writes them as one debug log line under
 * the given tag.
 */
package com.garnorio.ccpay.util;

import android.text.TextUtils;
import android.util.Log;

public class AppLogger {

    /**
     * 输出一行调试日志
     */
    public static void log(String tag, String... messages) {
        Log.d(tag, TextUtils.join(" ", messages));
    }

}
