/*
 * Checks and requests runtime permissions through ContextCompat and ActivityCompat. The camera and
 * microphone permissions are checked one at a time, and the missing ones are collected into a set.
 * A caller can pass that set back to askPermissions so that only the missing permissions are
 * requested. The storage check stands apart from that pair.
 */
package com.nordedex.facebooklite.videocall;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

/**
 * Runtime permissions for saving files and for calls.
 */
public class PermissionUtil {
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean isWriteStorePermissionsGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The call permissions not granted yet.
     */
    public static Set<String> getNotGrantedPermissions(Activity activity) {
        // The set is empty when both call permissions are already granted, which is what
        // isAllPermissionsGranted tests for.
        Set<String> notGranted = new HashSet<>();
        for (String permission : CALL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }

    public static boolean isAllPermissionsGranted(Activity activity) {
        return getNotGrantedPermissions(activity).isEmpty();
    }

    public static void askPermissions(Activity activity, Set<String> permissions, int requestCode) {
        // The set is turned into an array for the request. The answer arrives in the activity's
        // permission callback under requestCode.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), requestCode);
    }
}
