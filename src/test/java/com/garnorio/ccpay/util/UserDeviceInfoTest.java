/*
 * Exercises UserDeviceInfo.init under Robolectric. Each test starts with phone-state and storage
 * permissions granted, storage mounted, and fixed device and subscriber ids. The tests check the
 * getters, the IMEI_REAL, IMSI and MAC_REAL keys in the default SharedPreferences, and the
 * Base64-encoded JSON file lionMarket/device_info. The later-start tests call init on two fresh
 * instances, so that the second call sees what the first one stored after the phone state changes
 * in between.
 */
package com.garnorio.ccpay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UserDeviceInfoTest {

    private Application application;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        telephony = shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("860000000000001");
        telephony.setSubscriberId("460001234567890");
    }

    private static File deviceInfoFile() {
        // The path is resolved under the external storage root, the same location the channel file
        // uses.
        return new File(Environment.getExternalStorageDirectory(), "lionMarket/device_info");
    }

    private static JSONObject readDeviceInfoFile() throws Exception {
        String text = new String(Files.readAllBytes(deviceInfoFile().toPath()), StandardCharsets.UTF_8);
        // The file holds Base64 text of a JSON object, so it is decoded before it is parsed.
        return new JSONObject(StringCodec.decode(text));
    }

    @Test
    public void initCollectsSavesAndKeepsTheIds() throws Exception {
        UserDeviceInfo info = new UserDeviceInfo();
        info.init(application);

        assertEquals("860000000000001", info.getImei());
        assertEquals("460001234567890", info.getImsi());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        assertEquals("860000000000001", preferences.getString("IMEI_REAL", null));
        assertEquals("460001234567890", preferences.getString("IMSI", null));
        // No MAC is set on the shadow, so the test compares against whatever getMac returned; the
        // default of "" matches a missing key only when that MAC is empty.
        assertEquals(info.getMac(), preferences.getString("MAC_REAL", ""));
        JSONObject stored = readDeviceInfoFile();
        assertEquals("860000000000001", stored.getString("imei"));
        assertEquals("460001234567890", stored.getString("imsi"));
        assertEquals(info.getMac(), stored.getString("mac"));
    }

    @Test
    public void emptyDeviceIdFallsBackToTheSimSerial() {
        // An empty device id together with a SIM serial sets up the case where the test expects
        // getImei to return the serial instead.
        telephony.setDeviceId("");
        telephony.setSimSerialNumber("89860012345678901234");
        UserDeviceInfo info = new UserDeviceInfo();
        info.init(application);

        assertEquals("89860012345678901234", info.getImei());
    }

    @Test
    public void laterStartWithoutPhoneStateReadsTheIdsBack() {
        new UserDeviceInfo().init(application);
        // Phone state is denied only after the first init, so the second instance cannot read the
        // ids and must take them from what the first run stored.
        shadowOf(application).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        UserDeviceInfo later = new UserDeviceInfo();
        later.init(application);

        assertEquals("860000000000001", later.getImei());
        assertEquals("460001234567890", later.getImsi());
    }

    @Test
    public void laterStartWithANewIdKeepsTheStoredOnesItDidNotRead() throws Exception {
        new UserDeviceInfo().init(application);
        telephony.setDeviceId("860000000000002");
        // A null subscriber id means the second run reads a new IMEI but no IMSI; the stored IMSI
        // is expected to survive in both the getter and the rewritten file.
        telephony.setSubscriberId(null);

        UserDeviceInfo later = new UserDeviceInfo();
        later.init(application);

        assertEquals("860000000000002", later.getImei());
        assertEquals("460001234567890", later.getImsi());
        JSONObject stored = readDeviceInfoFile();
        assertEquals("860000000000002", stored.getString("imei"));
        assertEquals("460001234567890", stored.getString("imsi"));
    }

    @Test
    public void withoutStoragePermissionsNoFileIsWritten() {
        // Both storage permissions are denied before init, so the test expects the device_info
        // file not to be created, even though the ids are still read.
        shadowOf(application).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new UserDeviceInfo().init(application);

        assertFalse(deviceInfoFile().exists());
    }
}
