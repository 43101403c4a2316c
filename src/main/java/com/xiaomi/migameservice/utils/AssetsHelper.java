package com.xiaomi.migameservice.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies model files out of the app's assets.
 */
public class AssetsHelper {
    private static final String TAG = "AssetsHelper";
    public static final String DIR_SUFFIX = ".modeldir";
    private static AssetsHelper sInstance;

    public static synchronized AssetsHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AssetsHelper();
        }
        return sInstance;
    }

    /**
     * Copies the top-level assets whose names end with the suffix into destDir, except the
     * skipped names.
     */
    public void copyAssets(AssetManager am, String destDir, String suffix, ArrayList<String> skipNames) {
        try {
            for (String name : am.list("")) {
                if (name.endsWith(suffix) && !skipNames.contains(name)) {
                    copyFile(am, name, new File(destDir, name));
                }
            }
        } catch (IOException e) {
            MLog.e(TAG, "copyAssets " + suffix + " failed: " + e);
        }
    }

    /**
     * Copies the asset folder "<name>.modeldir" with all it holds into destDir/<name>.
     */
    public void copyAssetsDir(AssetManager am, String assetDir, String destDir) {
        String name = assetDir.endsWith(DIR_SUFFIX)
                ? assetDir.substring(0, assetDir.length() - DIR_SUFFIX.length()) : assetDir;
        try {
            copyTree(am, assetDir, new File(destDir, name));
        } catch (IOException e) {
            MLog.e(TAG, "copyAssetsDir " + assetDir + " failed: " + e);
        }
    }

    private void copyTree(AssetManager am, String assetPath, File dest) throws IOException {
        String[] children = am.list(assetPath);
        if (children == null || children.length == 0) {
            copyFile(am, assetPath, dest);
            return;
        }
        dest.mkdirs();
        for (String child : children) {
            copyTree(am, assetPath + "/" + child, new File(dest, child));
        }
    }

    private void copyFile(AssetManager am, String assetPath, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        try (InputStream in = am.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
