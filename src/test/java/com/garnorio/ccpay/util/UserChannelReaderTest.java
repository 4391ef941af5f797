/*
 * Checks that readUserChannel decodes the Base64 channel text from lionMarket/user_channel in
 * external storage, and that it returns an empty string when that file is absent.
 */
package com.garnorio.ccpay.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserChannelReaderTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Write permission is granted because the test itself creates the channel file before
        // reading it.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void readsTheEncodedChannelLeftByTheMarketApp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "lionMarket");
        dir.mkdirs();
        FileOutputStream output = new FileOutputStream(new File(dir, "user_channel"));
        // Non-ASCII text checks that the UTF-8 and Base64 round trip keeps multi-byte characters
        // intact.
        output.write(StringCodec.encode("渠道-market_7").getBytes("UTF-8"));
        output.close();

        assertEquals("渠道-market_7", UserChannelReader.readUserChannel(application));
    }

    @Test
    public void givesEmptyWithoutTheFile() {
        // The expected result is an empty string, not null, so callers can use the value without a
        // null check.
        assertEquals("", UserChannelReader.readUserChannel(application));
    }
}
