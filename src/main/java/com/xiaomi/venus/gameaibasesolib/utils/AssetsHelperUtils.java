/*
 * Mirrors the files from one or more asset folders into a single flat target directory. It first
 * checks that the target and everything inside it is readable and writable; if not, it retries
 * once with "RE" appended to the path. It then deletes every entry in the target whose name is not
 * among the listed asset names, and copies each asset unless a file with the same name and size is
 * already there. deleteFile removes files and whole directory trees. CopyResult carries a count
 * and the path actually used.
 */
package com.xiaomi.venus.gameaibasesolib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetsHelperUtils {

    /**
     * This suffix is appended to the target path for the single retry. A path that already ends
     * with it stops the recursion.
     */
    private static final String RETRY_SUFFIX = "RE";

    /**
     * Returns a count of -1 when neither path is usable. Returns 0 when no folder yields any
     * asset, in which case the target is deleted. Otherwise returns the number of names listed.
     * Exceptions from opening, reading or writing an asset propagate and abort the remaining
     * copies.
     */
    public static CopyResult copyAssetToInternalStorage(Context context,
                                                        String targetPath,
                                                        String... modelFolders) throws Exception {
        File targetFile = new File(targetPath);
        targetFile.mkdirs();
        // The mkdirs result is ignored. A directory that could not be created fails this check,
        // because it cannot be read.
        boolean hasPermission = recurGetFilesHasPermission(targetFile);
        if (!hasPermission) {
            Log.e("AssetsHelperUtils", "no permission:" + targetPath);
            // Example: if "/x/models" fails, "/x/modelsRE" is tried; if that also fails, -1 is
            // returned with "/x/modelsRE". A caller path that already ends in "RE" gets no retry.
            if (targetPath.endsWith(RETRY_SUFFIX)) {
                return new CopyResult(-1, targetPath);
            }
            CopyResult copyResult = copyAssetToInternalStorage(context, targetPath + RETRY_SUFFIX, modelFolders);
            return copyResult;
        }
        // With no folders, the whole target directory is removed, itself included.
        if (modelFolders == null || modelFolders.length == 0) {
            deleteFile(targetFile);
            return new CopyResult(0, targetPath);
        }
        // 获取Assets对象
        AssetManager mgr = context.getAssets();
        //判断是否多余的文件需要删除
        String[] assets;
        Map<String, String[]> totalAssets = new LinkedHashMap<>();
        List<String> assetDelFiles = new ArrayList<>();
        for (String modelFolder : modelFolders) {
            if (TextUtils.isEmpty(modelFolder)) {
                continue;
            }
            // Empty folder names, and folders that list nothing, are skipped. Every name is later
            // copied straight under targetPath. If two folders hold the same name with different
            // sizes, the later folder's file replaces the earlier one.
            assets = mgr.list(modelFolder);
            if (assets == null || assets.length <= 0) {
                continue;
            }
            totalAssets.put(modelFolder, assets);
            assetDelFiles.addAll(Arrays.asList(assets));
        }
        if (assetDelFiles.isEmpty()) {
            deleteFile(targetFile);
            return new CopyResult(0, targetPath);
        }
        // Stale entries are matched by name alone, whatever folder they came from. A subdirectory
        // in the target whose name is not listed is removed recursively.
        File[] listFiles = targetFile.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (!assetDelFiles.contains(file.getName())) {
                    deleteFile(file);
                }
            }
        }
        for (Map.Entry<String, String[]> entrySet : totalAssets.entrySet()) {
            String modelFolder = entrySet.getKey();
            String[] fileNames = entrySet.getValue();
            for (String fileName : fileNames) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = mgr.open(modelFolder + File.separator + fileName);
                    //大小相同的已有文件不再复制
                    int length = inputStream.available();
                    File iconFile = new File(targetPath, fileName);
                    if (iconFile.exists() && iconFile.length() == length) {
                        continue;
                    }
                    if (iconFile.exists()) {
                        iconFile.delete();
                    }
                    outputStream = new FileOutputStream(iconFile);
                    // Copies in 1 MiB chunks, writing only the bytes each read returned.
                    byte[] buffer = new byte[1024 * 1024];
                    int available = -1;
                    while ((available = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, available);
                    }
                    outputStream.flush();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // The count includes unchanged files that were skipped, and names that occur in more than
        // one folder are counted each time.
        return new CopyResult(assetDelFiles.size(), targetPath);
    }

    /**
     * Null is ignored. A directory is emptied depth-first and then removed. A path that is neither
     * a file nor a listable directory, such as one that does not exist, is left alone. The results
     * of delete are ignored.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File file1 : files) {
            deleteFile(file1);
        }
        file.delete();
    }

    /**
     * Returns true only when the file and every descendant can be both read and written. A null
     * file, an unreadable file, or a directory that cannot be listed gives false. The walk stops
     * at the first failure.
     */
    public static boolean recurGetFilesHasPermission(File file) {
        if (file == null) {
            Log.e("AssetsHelperUtils", "file == null:" + file);
            return false;
        }
        if (!file.canRead() || !file.canWrite()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                Log.e("AssetsHelperUtils", "files == null:" + file.getAbsolutePath());
                return false;
            }
            for (File file1 : files) {
                boolean recurGetFilesHasPermission = recurGetFilesHasPermission(file1);
                if (!recurGetFilesHasPermission) {
                    Log.e("AssetsHelperUtils", "recurGetFilesHasPermission is false:" + file1.getAbsolutePath());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The count is -1, 0 or the number of listed asset names, as set by
     * copyAssetToInternalStorage. The path is the directory actually used, which may carry the
     * retry suffix.
     */
    public static class CopyResult {
        private int copyCount;
        private String copyPath;

        public CopyResult(int count, String path) {
            this.copyCount = count;
            this.copyPath = path;
        }

        public int getCopyCount() {
            return copyCount;
        }

        public void setCopyCount(int copyCount) {
            this.copyCount = copyCount;
        }

        public String getCopyPath() {
            return copyPath;
        }

        public void setCopyPath(String copyPath) {
            this.copyPath = copyPath;
        }
    }
}
