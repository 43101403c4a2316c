package com.xiaomi.gameaipubgmhdsolib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies model files from the app's assets into storage where the native library reads them.
 */
public class AssetsHelperUtils {

    /**
     * Copies every file of the asset folder assetDir into targetDir, which is created if missing.
     * A missing or empty asset folder copies nothing.
     */
    public static void copyAssetToInternalStorage(Context context, String assetDir, String targetDir)
            throws IOException {
        new File(targetDir).mkdirs();
        String[] names = context.getAssets().list(assetDir);
        if (names == null) {
            return;
        }
        for (String name : names) {
            copyFile(context, assetDir + File.separator + name, targetDir + File.separator + name);
        }
    }

    /**
     * Copies one asset file to targetPath, replacing what is there. Throws if the asset is missing.
     */
    public static void copyFile(Context context, String assetPath, String targetPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
