/*
 * Small replacement for the permissions library's (com.nabinbhandari.android:permissions, not
 * served by any registry) PermissionHandler: the callback Permissions.check reports to.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Log.w("Permissions", "denied: " + deniedPermissions);
    }
}
