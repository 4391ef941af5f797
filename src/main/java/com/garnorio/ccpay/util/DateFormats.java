/*
 * Formats epoch-millisecond timestamps as date or date-time text in the default time zone,
 * building a new SimpleDateFormat on each call.
 */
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
    public static String formatDate(long datetime, boolean useDash) {
        // The useDash flag picks only the separator: true gives year-month-day joined by dashes,
        // false joins the same fields with dots.
        if (useDash) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(datetime));
        } else {
            return new SimpleDateFormat("yyyy.MM.dd").format(new Date(datetime));
        }
    }

}
