package me.tx.speeddev.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import me.tx.speeddev.ui.activity.BaseActivity;

/**
 * Load returns true when every permission is held; otherwise it asks for the missing ones, whose
 * answer comes back through the activity's onRequestPermissionsResult, and returns false.
 */
public class PermissionLoader {
    private Activity activity;

    public PermissionLoader(Activity activity) {
        this.activity = activity;
    }

    public boolean Load(String[] permissions) {
        return Load(permissions, BaseActivity.PERMISSION_REQUEST_CODE);
    }

    public boolean Load(String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }
}
