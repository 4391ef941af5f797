/*
 * Reads a channel string from a user_channel file in a lionMarket folder on external storage and
 * returns its UTF-8 text after StringCodec.decode. The folder is used only when storage is mounted
 * and, on Android 6.0 and later, write permission is granted; otherwise the directory path is
 * empty. Any exception is printed and the method returns an empty string.
 */
package com.garnorio.ccpay.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class UserChannelReader {

    /**
     * 读取 user_channel 文件
     */
    public static String readUserChannel(Context context) {
        String result = "";
        try {
            // An empty directory path makes File resolve the name against a system-dependent
            // default directory, not the lionMarket folder.
            File file = new File(getStorageDir(context), "user_channel");
            if (file.exists()) {
                byte[] buffer = new byte[1024];
                try (FileInputStream input = new FileInputStream(file)) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int length;
                    // Copies the file in 1024-byte chunks into memory so the whole content is
                    // decoded as one UTF-8 string.
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                    result = output.toString("UTF-8");
                    result = StringCodec.decode(result);
                    output.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String getStorageDir(Context context) {
        String path = "";
        File sdcardDir = null;
        boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdcardExist && hasStoragePermission(context)) {
            sdcardDir = new File(Environment.getExternalStorageDirectory(), "lionMarket");
        }
        // mkdirs creates the folder when missing; if that also fails, the returned path stays
        // empty.
        if (sdcardDir != null && (sdcardDir.exists() || sdcardDir.mkdirs())) {
            path = sdcardDir.getPath();
        }
        return path;
    }

    /**
     * 检测是否有权限
     */
    private static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissions = new ArrayList<>();
        // The list holds at most one entry, so a non-empty list means write permission is denied.
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() != 0) {
            return false;
        }
        return true;
    }
}
