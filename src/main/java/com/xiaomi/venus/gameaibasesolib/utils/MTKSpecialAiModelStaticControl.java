package com.xiaomi.venus.gameaibasesolib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * MTK芯片特殊处理
 */
public class MTKSpecialAiModelStaticControl extends BaseAiModelStaticControl {
    private static final String MTK_RES_DIR = "apulibs";
    private static final String K70_ULTRA_PRODUCT_NAME = "k70 ultra";
    private static final String K70_ULTRA_DEVICE_NAME = "rothko";
    private static final String K60_ULTRA_PRODUCT_NAME = "K60 ultra";
    private static final String K60_ULTRA_DEVICE_NAME = "corot";

    private static MTKSpecialAiModelStaticControl instance;

    public static MTKSpecialAiModelStaticControl getInstance() {
        if (instance == null) {
            synchronized (MTKSpecialAiModelStaticControl.class) {
                if (instance == null) {
                    instance = new MTKSpecialAiModelStaticControl();
                }
            }
        }
        return instance;
    }

    private MTKSpecialAiModelStaticControl() {

    }

    @Override
    public String handleResourceIo(Context context) throws Exception {
        // Only the "mtk" CPU product gets resources here. Other chips get an empty string and the
        // files-dir failure gets null, so callers can tell the two cases apart.
        if (TextUtils.equals(getVenusAiCpuProduct(), "mtk")) {
            String productName = getPhoneProduct();
            // Matching is done in lower case. The K60 product constant starts with an upper-case
            // letter and is lowercased at its compare; any new name must be compared the same way.
            productName = productName.toLowerCase();
            String assetDir;
            if (productName.contains(K70_ULTRA_DEVICE_NAME) || productName.contains(K70_ULTRA_PRODUCT_NAME)) {
                assetDir = MTK_RES_DIR + "_" + "7.0.2";
            } else if (productName.contains(K60_ULTRA_DEVICE_NAME)
                    || productName.contains(K60_ULTRA_PRODUCT_NAME.toLowerCase())) {
                assetDir = MTK_RES_DIR + "_" + "6.0.5";
            } else {
                // Any MTK device not matched above falls back to the 8.0.2 asset set.
                assetDir = MTK_RES_DIR + "_" + "8.0.2";
            }
            File filesDir = context.getFilesDir();
            if (filesDir == null) {
                return null;
            }
            // The destination is always "apulibs" whatever version was picked, so only one asset
            // set lives on disk under filesDir.
            String destDir = filesDir.getAbsolutePath() + File.separator + MTK_RES_DIR;
            AssetsHelperUtils.CopyResult copyResult = AssetsHelperUtils.copyAssetToInternalStorage(context,
                    destDir, assetDir);
            return copyResult.getCopyPath();
        }
        return "";
    }

    @Override
    public synchronized void release() {

    }

    @Override
    public void handleLoadLibrary(String libDir) throws Exception {
        // An empty or null libDir, as returned for non-MTK chips, loads nothing.
        if (!TextUtils.isEmpty(libDir)) {
            loadDynamicLibrary(libDir + File.separator + "libapu_mdw.so");
            loadDynamicLibrary(libDir + File.separator + "libapu_mdw_batch.so");
            loadDynamicLibrary(libDir + File.separator + "libneuron_runtime.so");
        }
    }

    @Override
    public boolean handleNativeInit(String libDir) throws Exception {
        return true;
    }

    @Override
    public void handleNativeRelease() throws Exception {

    }
}
