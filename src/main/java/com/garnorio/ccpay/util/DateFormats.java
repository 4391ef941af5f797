package com.garnorio.ccpay.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormats {

    /**
     * 日期格式化
     */
    public static String formatDateTime(long datetime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(datetime));
    }

    /**
     * 日期格式化
     */
    public static String formatDate(long formatter, boolean useReplace) {
        if (useReplace) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(formatter));
        } else {
            return new SimpleDateFormat("yyyy.MM.dd").format(new Date(formatter));
        }
    }

}
