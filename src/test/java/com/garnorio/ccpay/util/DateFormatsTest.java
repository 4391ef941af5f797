/*
 * Checks date formatting against one fixed instant. The default time zone is pinned to UTC before
 * each test and restored afterwards, so the expected strings hold on any machine and other tests
 * keep their own zone.
 */
package com.garnorio.ccpay.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateFormatsTest {

    // 2024-03-05 07:09:00 UTC
    private static final long TIME = 1709622540000L;
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // The expected strings are UTC wall-clock times, so the formatter is only checked
        // correctly while the default zone is UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void formatsDateTimeAndDateWithBothSeparators() {
        assertEquals("2024-03-05 07:09", DateFormats.formatDateTime(TIME));
        assertEquals("2024-03-05", DateFormats.formatDate(TIME, true));
        assertEquals("2024.03.05", DateFormats.formatDate(TIME, false));
    }
}
