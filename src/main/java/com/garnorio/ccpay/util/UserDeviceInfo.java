/*
 * Keeps one process-wide set of device identifiers (wlan0 MAC, IMEI with SIM serial as fallback,
 * and IMSI) and mirrors them to a device_info file in a lionMarket folder on external storage.
 * init must run first: it creates the PrefStore, loads saved values from the file, then collects
 * live values, putting each non-empty one into the PrefStore. When storage permissions are
 * granted, live values that differ from the loaded ones replace the fields and the file is
 * rewritten as JSON passed through StringCodec.encode. readDeviceInfo reverses this with
 * StringCodec.decode.
 */
package com.garnorio.ccpay.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UserDeviceInfo {

    /**
     * Set by readDeviceInfo from the saved file and replaced by collectDeviceInfo only when a
     * differing non-empty value is found; stays null if neither assigns it.
     */
    private String mac;
    private String imei;
    private String imsi;
    /**
     * Created by init; collectDeviceInfo calls store.put directly, so init must run before it.
     */
    public PrefStore store;
    private static UserDeviceInfo instance;

    /**
     * Creates the singleton on first call, checking again inside the class lock so threads racing
     * past the first null check build only one instance.
     */
    public static UserDeviceInfo getInstance() {
        if (instance == null) {
            synchronized (UserDeviceInfo.class) {
                if (instance == null) {
                    instance = new UserDeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        store = new PrefStore(context);
        long startTime = System.currentTimeMillis();
        // 读取存储的设备信息
        this.readDeviceInfo(context);
        // 收集设备信息
        this.collectDeviceInfo(context);
        long spendTimes = System.currentTimeMillis() - startTime;
        AppLogger.log("UserDeviceInfoHelper", "init spend times:" + spendTimes);
    }

    /**
     * 获取mac
     */
    public String getMac() {
        return mac;
    }

    /**
     * 获取imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * 获取imsi
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * 收集设备信息
     */
    public void collectDeviceInfo(Context context) {
        long startTime = System.currentTimeMillis();
        // Start empty so any lookup that fails or is not permitted counts as "no value" in the
        // checks below.
        String mac = "";
        String imei = "";
        String imsi = "";

        // 获取mac
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only an interface named wlan0 (any case) supplies the MAC; with no match, mac
                // stays empty.
                if (intf.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macs = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        macs = intf.getHardwareAddress();
                    }
                    if (macs != null) {
                        StringBuilder sb = new StringBuilder();
                        for (byte aB : macs) {
                            // Each byte becomes two uppercase hex digits and a colon, e.g. bytes
                            // 0x0A and -1 give "0A:FF:", trimmed below to "0A:FF".
                            sb.append(String.format("%02X:", aB));
                        }
                        // Removes the trailing colon; an empty hardware address leaves an empty
                        // string.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        mac = sb.toString();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        if (!TextUtils.isEmpty(mac)) {
            store.put("MAC_REAL", mac);
        }

        TelephonyManager telephonyManager;
        // 获取imei和imsi
        if (UserDeviceInfo.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    imei = telephonyManager.getDeviceId();
                    if (TextUtils.isEmpty(imei)) {
                        imei = telephonyManager.getSimSerialNumber();
                    }
                }
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(imei)) {
                store.put("IMEI_REAL", imei);
            }

            // If getSystemService returns null, the call below throws, the catch swallows it, and
            // imsi stays empty.
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = "";
            try {
                 imsi = telephonyManager.getSubscriberId();
            } catch (Exception ignored) {
            }
            if (!TextUtils.isEmpty(imsi)) {
                store.put("IMSI", imsi);
            }

        }

        String storagePermissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 如果有权限的话，那么判断当前读取的和已经存储的是否一致，不一致的话那么重新存储
        if (UserDeviceInfo.hasPermissions(context, storagePermissions)) {
            boolean needWrite = false;
            // A non-empty live value that differs wins and marks a rewrite; otherwise the local
            // takes the saved field so the write keeps it. Example: saved imei X, live imei empty
            // gives imei X and no rewrite from that field.
            if (!TextUtils.isEmpty(mac) && !mac.equals(this.mac)) {
                this.mac = mac;
                needWrite = true;
            } else {
                mac = this.mac;
            }
            if (!TextUtils.isEmpty(imei) && !imei.equals(this.imei)) {
                this.imei = imei;
                needWrite = true;
            } else {
                imei = this.imei;
            }
            if (!TextUtils.isEmpty(imsi) && !imsi.equals(this.imsi)) {
                this.imsi = imsi;
                needWrite = true;
            } else {
                imsi = this.imsi;
            }
            if (needWrite) {
                AppLogger.log("UserDeviceInfoHelper", "getAndSaveDeviceInfo", "mac:" + this.mac, "imei:" + this.imei, "imsi:" + this.imsi);
                // The locals now equal the fields, so the file always holds a complete set rather
                // than blanks for values missing this time.
                writeDeviceInfo(context, mac, imei, imsi);
            }
        }
        long spendTimes = System.currentTimeMillis() - startTime;
        AppLogger.log("UserDeviceInfoHelper", "getAndSaveDeviceInfo spend times:" + spendTimes);
    }

    /**
     * 从sd卡读取设备信息
     */
    public void readDeviceInfo(Context context) {
        long startTime = System.currentTimeMillis();
        AppLogger.log("UserDeviceInfoHelper", "readUserDeviceInfo 1111");
        String storagePermissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // getStorageDir also requires write permission, so with read permission alone the path is
        // empty and no saved file is found.
        if (UserDeviceInfo.hasPermissions(context, storagePermissions)) {
            AppLogger.log("UserDeviceInfoHelper", "readUserDeviceInfo 2222");
            try {
                File file = new File(getStorageDir(context), "device_info");
                if (file.exists()) {
                    byte[] buffer = new byte[1024];
                    try (FileInputStream input = new FileInputStream(file)) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        int length;
                        while ((length = input.read(buffer)) > 0) {
                            output.write(buffer, 0, length);
                        }
                        String deviceInfo = output.toString("UTF-8");
                        deviceInfo = StringCodec.decode(deviceInfo);
                        AppLogger.log("UserDeviceInfoHelper", "readUserDeviceInfo", "deviceInfo:" + deviceInfo);
                        // A malformed file throws here, before any field is set; optString gives
                        // an empty string for a missing key.
                        JSONObject jsonObject = new JSONObject(deviceInfo);
                        this.mac = jsonObject.optString("mac");
                        this.imei = jsonObject.optString("imei");
                        this.imsi = jsonObject.optString("imsi");
                        AppLogger.log("UserDeviceInfoHelper", "readUserDeviceInfo", "mac:" + this.mac, "imei:" + this.imei, "imsi:" + this.imsi);
                        output.close();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Normalizes to empty so the getters return "" instead of null once this permitted
            // read has run, even if the file was missing or unreadable.
            if (TextUtils.isEmpty(this.mac)) {
                this.mac = "";
            }
            if (TextUtils.isEmpty(this.imei)) {
                this.imei = "";
            }
            if (TextUtils.isEmpty(this.imsi)) {
                this.imsi = "";
            }
        }
        long spendTimes = System.currentTimeMillis() - startTime;
        AppLogger.log("UserDeviceInfoHelper", "readUserDeviceInfo spend times:" + spendTimes);
    }

    /**
     * 写入设备信息
     */
    private synchronized void writeDeviceInfo(Context context, String mac, String imei, String imsi) {
        long startTime = System.currentTimeMillis();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", mac);
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);
            String result = jsonObject.toString();
            AppLogger.log("UserDeviceInfoHelper", "writeUserDeviceInfo", "deviceInfo:" + result);

            File file = new File(getStorageDir(context), "device_info");
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append truncates the file, so the encoded JSON replaces all earlier
            // content.
            FileOutputStream output = new FileOutputStream(file);
            result = StringCodec.encode(result);
            output.write(result.getBytes("UTF-8"));
            output.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long spendTimes = System.currentTimeMillis() - startTime;
        AppLogger.log("UserDeviceInfoHelper", "writeUserDeviceInfo spend times:" + spendTimes);
    }

    /**
     * Same folder rule as UserChannelReader.getStorageDir: mounted storage plus write permission,
     * otherwise an empty path.
     */
    private String getStorageDir(Context context) {
        String path = "";
        File sdcardDir = null;
        boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdcardExist && UserDeviceInfo.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            sdcardDir = new File(Environment.getExternalStorageDirectory(), "lionMarket");
        }
        if (sdcardDir != null && (sdcardDir.exists() || sdcardDir.mkdirs())) {
            path = sdcardDir.getPath();
        }
        return path;
    }

    /**
     * 检测是否有权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Before Android 6.0, permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检测是否以下权限
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false at the first denied permission; an empty array yields true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
