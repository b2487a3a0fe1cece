/*
 * Checks each runtime permission in permissions and, if any are missing, requests only those in
 * one system prompt under request code MULTIPLE_PERMISSIONS.
 */
package com.zendedor.teradownloader.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHandler {

    //permissions
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * Returns true only when all are already granted. False means a request was started, and the
     * user's answer arrives later through the activity's permission-result callback with code 10.
     */
    public static boolean checkPermissions(Activity activity) {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
