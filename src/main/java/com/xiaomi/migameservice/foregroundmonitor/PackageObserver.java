/*
 * Callback for objects that want to hear of each foreground app change.
 */
package com.xiaomi.migameservice.foregroundmonitor;

import miui.process.ForegroundInfo;

public interface PackageObserver {
    void updateForegroundPackage(ForegroundInfo foregroundInfo);
}
