/*
 * Computes a target display density for the app from the screen's measured pixels per inch, a
 * per-device scale and the user's forced display density, and keeps both the system configuration
 * it started from and the adjusted target. A single shared instance is created lazily on first
 * access. init must run first, because it creates the target config that updateConfig later fills
 * in place. tryUpdateConfig reruns updateConfig only when size, density or font scale differ from
 * the stored origin. Each update first records the panel's largest physical mode and the current
 * resolution, then derives PPI and scale from them, so that order must be kept.
 */
package miuix.autodensity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import miuix.core.util.EnvStateManager;
import miuix.core.util.RomUtils;
import miuix.core.util.SystemProperties;
import miuix.os.Build;
import miuix.os.DeviceHelper;
import miuix.provider.ExtraSettings;

/**
 * Density info manager, will store origin config changed from system and new config which target to adapt.
 */
public class DensityConfigManager {
    private static final float STANDARD_PPI = 386f;
    private static final float STANDARD_DPI = 440f;
    /**
     * Multiplies the device PPI in updateConfig to give the standard dpi before the device and
     * accessibility scales are applied.
     */
    private static final float STANDARD_SCALE = 1.1398964f;

    /**
     * Created on the first getInstance call and reused afterwards; the creation check has no
     * locking.
     */
    private static DensityConfigManager sInstance;

    @Deprecated
    private boolean mUseDeprecatedDensityLogic = false;
    /**
     * Last scale chosen by getDeviceScale, returned by getCurrentDeviceScale; 0 until the first
     * update.
     */
    private float mDeviceScale = 0.0f;
    /**
     * Last PPI computed by updatePPIOfDevice, or the user PPI when one was set; 0 until the first
     * update.
     */
    private int mPPI = 0;
    /**
     * Values above zero override the computed scale and PPI on the next update; zero or negative
     * means compute them.
     */
    private float mUserDeviceScale = 0.0f;
    private int mUserPPI = 0;
    /**
     * Largest width and height in pixels over all display modes, each taken separately.
     */
    private Point mPhysicalScreenSize = new Point();
    /**
     * Current resolution, read from a system property when resolution switching is supported,
     * otherwise equal to the physical size.
     */
    private Point mScreenSize = new Point();

    /**
     * Null until the first updateConfig, which tryUpdateConfig treats as "always update".
     */
    private DensityConfig mOriginConfig;
    private DensityConfig mTargetConfig;
    private boolean mAutoDensityEnable = true;

    private DensityConfigManager() {
    }

    public static DensityConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new DensityConfigManager();
        }

        return sInstance;
    }

    /**
     * @deprecated Force the deprecated density logic that uses the logical screen size
     */
    @Deprecated
    public void setUseDeprecatedDensityLogic(boolean useDeprecated) {
        mUseDeprecatedDensityLogic = useDeprecated;
    }

    public boolean isUseDeprecatedDensityLogic() {
        // ROM versions below 14 use the old logic regardless of the setter.
        return mUseDeprecatedDensityLogic || RomUtils.getMiuiVersion() < 14;
    }

    /**
     * Set user density scale to adapt Auto Density
     */
    public void setUserDeviceScale(float userDeviceScale) {
        mUserDeviceScale = userDeviceScale;
    }

    /**
     * Set user PPI to adapt Auto Density
     */
    public void setUserPPI(int ppi) {
        mUserPPI = ppi;
    }

    public float getCurrentDeviceScale() {
        return mDeviceScale;
    }

    public int getCurrentPPI() {
        return mPPI;
    }

    public DensityConfig getTargetConfig() {
        return mTargetConfig;
    }

    public DensityConfig getOriginConfig() {
        return mOriginConfig;
    }

    public boolean isAutoDensityEnabled() {
        return mAutoDensityEnable;
    }

    public void init(Context context) {
        // Must exist before updateConfig runs, since updateConfig writes its fields rather than
        // replacing the object.
        mTargetConfig = new DensityConfig(context.getResources().getConfiguration());
        DebugUtil.printDensityLog("DensityConfigManager init");

        updateConfig(context, context.getResources().getConfiguration());
    }

    /**
     * Try to update device config. If config has changed or origin config is null, will update config and return true
     *
     * @param context   device context
     * @param newConfig device origin config
     * @return Return true if device config changed or origin config is null. Else return false.
     */
    public boolean tryUpdateConfig(Context context, Configuration newConfig) {
        DebugUtil.printDensityLog("tryUpdateConfig newConfig " + newConfig + " context " + context);

        if (null != mOriginConfig) {
            // Any single difference in width, height, densityDpi or fontScale triggers a full
            // recompute; an identical configuration returns false and leaves the target untouched.
            if (newConfig.screenWidthDp != mOriginConfig.windowWidthDp
                    || newConfig.screenHeightDp != mOriginConfig.windowHeightDp
                    || newConfig.densityDpi != mOriginConfig.densityDpi
                    || newConfig.fontScale != mOriginConfig.fontScale) {
                updateConfig(context, newConfig);
                return true;
            }
        } else {
            updateConfig(context, newConfig);
            return true;
        }

        DebugUtil.printDensityLog("tryUpdateConfig failed");
        return false;
    }

    /**
     * Update device config.
     *
     * @param context   device context
     * @param newConfig device origin config
     */
    public void updateConfig(Context context, Configuration newConfig) {
        DebugUtil.printDensityLog("DensityConfigManager updateConfig " + newConfig + " context " + context);
        // Stored before the PPI and scale steps, so getDeviceDefaultDpi can fall back to this
        // densityDpi when the system property is missing.
        mOriginConfig = new DensityConfig(newConfig);
        EnvStateManager.updateOriginConfig(mOriginConfig);

        // Must run first: the PPI and scale calculations below read mPhysicalScreenSize and
        // mScreenSize.
        updatePhysicalSize(context);

        int defaultDeviceDpi = updatePPIOfDevice(context);
        float standardDpi = defaultDeviceDpi * STANDARD_SCALE;
        float deviceScale = updateDeviceScale(context);
        // Example: PPI 400 gives 400 × 1.1398964 ≈ 455.96; with scale 1.0 the target is 455, cast
        // down. For an origin densityDpi of 440 the ratio below is about 1.034, so density 2.75
        // becomes about 2.84.
        int targetBitmapDpi = (int) (standardDpi * deviceScale);

        // default bitmap dpi
        float scale = targetBitmapDpi * 1.0f / newConfig.densityDpi;

        mTargetConfig.defaultBitmapDensity = targetBitmapDpi;
        mTargetConfig.densityDpi = targetBitmapDpi;
        mTargetConfig.density = mOriginConfig.density * scale;
        mTargetConfig.scaledDensity = mOriginConfig.scaledDensity * scale;
        // fontScale is multiplied by the same ratio as density, so text grows or shrinks together
        // with layout.
        mTargetConfig.fontScale = mOriginConfig.fontScale * scale;

        DebugUtil.printDensityLog("Config changed. Raw config(" + mOriginConfig + ") "
                + "TargetConfig(" + mTargetConfig + ")");
    }

    private void updatePhysicalSize(Context context) {
        updatePhysicalSizeFromDisplay(((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY));

        if (DensityUtil.isSupportSwitchResolution()) {
            // Expected as "width,height". A value without a comma or with non-numeric parts throws
            // from the array index or Integer.valueOf.
            String screenResolution = SystemProperties.get("persist.sys.miui_resolution", null);
            DebugUtil.printDensityLog("screenResolution: " + screenResolution);
            if (!TextUtils.isEmpty(screenResolution)) {
                String[] params = screenResolution.split(",");

                int screenWidth = Integer.valueOf(params[0]);
                int screenHeight = Integer.valueOf(params[1]);
                mScreenSize.set(screenWidth, screenHeight);
            } else {
                mScreenSize.set(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
            }
        } else {
            mScreenSize.set(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        }
    }

    private int updatePPIOfDevice(Context context) {
        // A user PPI skips all measurement, including the flip-device override below.
        if (mUserPPI > 0) {
            mPPI = mUserPPI;
            return mUserPPI;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        DebugUtil.printDensityLog("physical size: " + mPhysicalScreenSize + " cur size: " + mScreenSize
                + ", display xdpi: " + displayMetrics.xdpi + ", ydpi: " + displayMetrics.ydpi);
        // Sorting the larger dpi onto the long side and the smaller onto the short side makes the
        // result independent of orientation.
        float xdpi = Math.max(displayMetrics.xdpi, displayMetrics.ydpi);
        float ydpi = Math.min(displayMetrics.xdpi, displayMetrics.ydpi);

        float physicalWidth = Math.max(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        float physicalHeight = Math.min(mPhysicalScreenSize.x, mPhysicalScreenSize.y);

        float logicalWidth = Math.max(mScreenSize.x, mScreenSize.y);
        float logicalHeight = Math.min(mScreenSize.x, mScreenSize.y);

        // In the old logic the logical size stands in for the physical one, so the diagonal in
        // inches and the PPI both follow the current resolution.
        if (isUseDeprecatedDensityLogic()) {
            physicalWidth = logicalWidth;
            physicalHeight = logicalHeight;
        }

        float physicalX = physicalWidth / xdpi;
        float physicalY = physicalHeight / ydpi;
        double physicalSize = Math.sqrt(
                Math.pow(physicalX, 2) + Math.pow(physicalY, 2)
        );
        // Example: a 1080×2400 panel at 400 dpi is 6 × 2.7 inches, about 6.58 inches diagonal. At
        // full resolution the PPI is about 400; switched to 720×1600 it drops to about 266.
        int defaultPPI = (int) (Math.sqrt(Math.pow(logicalWidth, 2)
                + Math.pow(logicalHeight, 2)) / physicalSize);

        if (Build.IS_FLIP) {
            // Converts the long side to dp; at 640 dp or less, and when an SKU PPI exists, that
            // PPI replaces the measured one.
            float logicalSysSize = logicalWidth / displayMetrics.density;
            if (logicalSysSize <= 640 && SkuScale.hasSkuPPI()) {
                defaultPPI = SkuScale.getSkuPPI(context, false);
            }
        }

        mPPI = defaultPPI;
        DebugUtil.printDensityLog("Screen inches : " + physicalSize + ", ppi:" + defaultPPI + ", physicalX:" + physicalX + " physicalY:" + physicalY
                + ", logicalX:" + mScreenSize.x + " logicalY:" + mScreenSize.y + ",min size inches: " + (Math.min(physicalY, physicalX) / 2.8f));
        return defaultPPI;
    }

    private float updateDeviceScale(Context context) {
        float scale = getDebugScale();
        // A negative debug scale only clears the enable flag; the return below still uses the
        // device scale, because only positive debug values override it.
        if (scale < 0f) {
            mAutoDensityEnable = false;
            Log.d("AutoDensity", "disable auto density in debug mode");
        } else {
            mAutoDensityEnable = true;
        }

        // Example: device scale 1.0 and an accessibility delta of 1.125 give 1.125.
        return (scale > 0 ? scale : getDeviceScale(context)) * getAccessibilityDelta(context);
    }

    private float getDebugScale() {
        // Debug scale is only honoured on rooted devices; a negative value disables auto density
        return RootUtil.isDeviceRooted() ? DebugUtil.getAutoDensityScaleInDebugMode() : 0f;
    }

    private float getDeviceScale(Context context) {
        if (mUserDeviceScale > 0) {
            mDeviceScale = mUserDeviceScale;
            return mUserDeviceScale;
        }

        float scale;
        if (SkuScale.hasSkuScale()) {
            scale = SkuScale.getSkuScale(context);
        } else if (Build.IS_FOLDABLE) {
            // This device name alone among foldables gets a fixed scale of 1.
            if ("cetus".contentEquals(android.os.Build.DEVICE)) {
                scale = 1f;
            } else {
                scale = calcPhoneScale(context);
            }
        } else if (Build.IS_TABLET) {
            scale = calcPadScale(context);
        } else {
            scale = calcPhoneScale(context);
        }
        DebugUtil.printDensityLog("getDeviceScale " + scale);
        mDeviceScale = scale;
        return scale;
    }

    private float getAccessibilityDelta(Context context) {
        // The small external screen of a flip device ignores forced density and always uses a
        // delta of 1.
        if (Build.IS_FLIP && DeviceHelper.isTinyScreen(context)) {
            DebugUtil.printDensityLog("in flip external screen delta: 1.0f");
            return 1.0f;
        }
        float delta = 1f;
        int defaultDpi = getDeviceCurrentDefaultDpi();
        DebugUtil.printDensityLog("default dpi: " + defaultDpi);
        // Isolated processes return 1 before reading settings.
        if (android.os.Process.isIsolated()) {
            Log.d("AutoDensity", "getAccessibilityDelta failed reason: this process is isolated");
            return 1f;
        }

        // A default dpi of -1 means none could be determined, so the delta stays 1.
        if (defaultDpi != -1) {
            int currentDpi;
            try {
                currentDpi = ExtraSettings.Secure.getInt(context.getContentResolver(), "display_density_forced");
            } catch (Exception e) {
                Log.d("AutoDensity", "getAccessibilityDelta Exception: " + e);
                // Falling back to the default makes the delta exactly 1 when the forced value
                // can't be read.
                currentDpi = defaultDpi;
            }
            // Example: default 440 and forced 495 give 495 / 440 = 1.125.
            delta = 1f * currentDpi / defaultDpi;
            DebugUtil.printDensityLog("accessibility dpi: " + currentDpi + ", delta: " + delta);
        }
        return delta;
    }

    private float calcPhoneScale(Context context) {
        // calc density by physical size
        float minPhysicalSizeInch = getMinSizeInch(context);
        float phoneStandardPhysicalSize = 2.8f;

        // Only screens narrower than 2.7 inches are shrunk; 2.52 inches gives 2.52 / 2.8 = 0.9,
        // and 2.7 or wider gives 1.
        return minPhysicalSizeInch < 2.7f ? minPhysicalSizeInch / phoneStandardPhysicalSize : 1f;
    }

    private float calcPadScale(Context context) {
        // calc density by physical size
        float maxPhysicalSizeInch = getMaxSizeInch(context);
        float padStandardSize = 9.3f;
        // Clamped to [1, 1.15]: 8 inches gives about 0.91, raised to 1; 10 inches gives about
        // 1.14; 11 inches gives about 1.25, capped to 1.15.
        return Math.max(1f, Math.min(maxPhysicalSizeInch / padStandardSize * 1.06f, 1.15f));
    }

    private WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private float getMinSizeInch(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float xdpi = Math.max(displayMetrics.xdpi, displayMetrics.ydpi);
        float ydpi = Math.min(displayMetrics.xdpi, displayMetrics.ydpi);

        float physicalWidth = Math.max(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        float physicalHeight = Math.min(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        if (isUseDeprecatedDensityLogic()) {
            physicalWidth = Math.max(mScreenSize.x, mScreenSize.y);
            physicalHeight = Math.min(mScreenSize.x, mScreenSize.y);
        }

        return Math.min(physicalHeight / ydpi, physicalWidth / xdpi);
    }

    private float getMaxSizeInch(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float xdpi = Math.max(displayMetrics.xdpi, displayMetrics.ydpi);
        float ydpi = Math.min(displayMetrics.xdpi, displayMetrics.ydpi);

        float physicalWidth = Math.max(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        float physicalHeight = Math.min(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        if (isUseDeprecatedDensityLogic()) {
            physicalWidth = Math.max(mScreenSize.x, mScreenSize.y);
            physicalHeight = Math.min(mScreenSize.x, mScreenSize.y);
        }

        return Math.max(physicalHeight / ydpi, physicalWidth / xdpi);
    }

    private void updatePhysicalSizeFromDisplay(Display display) {
        // Reset first, so the maxima reflect only the current mode list; an empty list leaves 0×0.
        mPhysicalScreenSize.set(0, 0);
        Display.Mode[] supportedModes = display.getSupportedModes();
        for (int i = 0; i < supportedModes.length; i++) {
            Display.Mode mode = supportedModes[i];
            DebugUtil.printDensityLog("updatePhysicalSizeFromDisplay mode" + i + " " + mode);
            mPhysicalScreenSize.x = Math.max(mode.getPhysicalWidth(), mPhysicalScreenSize.x);
            mPhysicalScreenSize.y = Math.max(mode.getPhysicalHeight(), mPhysicalScreenSize.y);
        }

        DebugUtil.printDensityLog("updatePhysicalSizeFromDisplay mPhysicalScreenSize " + mPhysicalScreenSize + " "
                + "mScreenSize " + mScreenSize);
    }

    @Deprecated
    public int getAccessibilityDefaultDisplayDpi(int accessibilityDpi) {
        // Same calculation as getDeviceCurrentDefaultDpi, except that any Throwable yields -1.
        try {
            int deviceCurrentDefaultDpi = getDeviceDefaultDpi();
            if (!DensityUtil.isSupportSwitchResolution()) {
                return deviceCurrentDefaultDpi;
            }

            float currentDpi = Math.max(mScreenSize.x, mScreenSize.y);
            float physicalDpi = Math.max(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
            if (currentDpi == physicalDpi) {
                return deviceCurrentDefaultDpi;
            } else {
                currentDpi = Math.min(mScreenSize.x, mScreenSize.y);
                physicalDpi = Math.min(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
                return Math.round(deviceCurrentDefaultDpi * currentDpi * 1.0f / physicalDpi);
            }

        } catch (Throwable ignored) {
        }

        return -1;
    }

    public int getDeviceCurrentDefaultDpi() {
        int deviceCurrentDefaultDpi = getDeviceDefaultDpi();
        if (!DensityUtil.isSupportSwitchResolution()) {
            return deviceCurrentDefaultDpi;
        }

        // Equal long sides mean the panel runs at full resolution, so the default dpi applies
        // unchanged.
        float currentDpi = Math.max(mScreenSize.x, mScreenSize.y);
        float physicalDpi = Math.max(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
        if (currentDpi == physicalDpi) {
            return deviceCurrentDefaultDpi;
        } else {
            currentDpi = Math.min(mScreenSize.x, mScreenSize.y);
            physicalDpi = Math.min(mPhysicalScreenSize.x, mPhysicalScreenSize.y);
            // Scales the default dpi by the short-side ratio, e.g. 480 × 1080 / 1440 = 360.
            return Math.round(deviceCurrentDefaultDpi * currentDpi * 1.0f / physicalDpi);
        }
    }

    public int getDeviceDefaultDpi() {
        // Falls back to the origin densityDpi, or to -1 before the first update.
        return SystemProperties.getInt("ro.sf.lcd_density", mOriginConfig != null ? mOriginConfig.densityDpi : -1);
    }
}
