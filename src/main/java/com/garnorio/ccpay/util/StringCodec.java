/*
 * Converts text to and from single-line Base64 of its UTF-8 bytes, so that decode(encode(s))
 * returns s, including non-ASCII text.
 */
package com.garnorio.ccpay.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringCodec {

    /**
     * 编码: UTF-8 文本的 Base64
     */
    public static String encode(String text) {
        // NO_WRAP leaves out line breaks, so the whole encoded value fits on one line of a file.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * 解码
     */
    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

}
