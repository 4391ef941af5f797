/*
 * Sets up a simulated phone under Robolectric and then runs the library the way an app would on
 * first start. Permissions, mounted external storage, a device id, a subscriber id and an encoded
 * channel file are prepared first. Device info is then initialised and each value is printed,
 * along with the channel and the current time in both date styles.
 */
package com.garnorio.ccpay.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.garnorio.ccpay.util.DateFormats;
import com.garnorio.ccpay.util.StringCodec;
import com.garnorio.ccpay.util.UserChannelReader;
import com.garnorio.ccpay.util.UserDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * An app's first start with this library, under Robolectric: run it with `mvn -q test -Dtest=UsageExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageExample {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, so any debug lines written during the
        // run appear next to the printed values.
        ShadowLog.stream = System.out;
        Application context = RuntimeEnvironment.getApplication();

        // The phone's part: permissions, external storage, the ids, and the market app's channel file.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // External storage must be reported as mounted, or the channel file under it cannot be
        // written here and the library cannot find it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setDeviceId("860000000000001");
        shadowOf(telephonyManager).setSubscriberId("460001234567890");
        File dir = new File(Environment.getExternalStorageDirectory(), "lionMarket");
        dir.mkdirs();
        FileOutputStream output = new FileOutputStream(new File(dir, "user_channel"));
        // The channel is written as Base64 text, the same form StringCodec.encode produces,
        // because the reader is expected to decode it.
        output.write(StringCodec.encode("market_7").getBytes("UTF-8"));
        output.close();

        // The app's part.
        UserDeviceInfo deviceInfo = UserDeviceInfo.getInstance();
        // init runs before the getters, since the tests expect the ids to be collected there from
        // the telephony values set above.
        deviceInfo.init(context);
        long now = System.currentTimeMillis();
        System.out.println("mac:     " + deviceInfo.getMac());
        System.out.println("imei:    " + deviceInfo.getImei());
        System.out.println("imsi:    " + deviceInfo.getImsi());
        System.out.println("channel: " + UserChannelReader.readUserChannel(context));
        System.out.println("now:     " + DateFormats.formatDateTime(now));
        // true gives dash-separated dates (2024-03-05) and false gives dot-separated ones
        // (2024.03.05), as DateFormatsTest checks.
        System.out.println("date:    " + DateFormats.formatDate(now, true) + " / " + DateFormats.formatDate(now, false));
    }
}
