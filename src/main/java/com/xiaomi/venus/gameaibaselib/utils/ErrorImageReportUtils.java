/*
 * Saves a bitmap as a PNG under the app's external cache dir, then uploads it through
 * FdsServerModelUtils in two steps. First it requests signed upload and download URLs for the file
 * name; then it posts the file to the upload URL. The local file is deleted after an upload
 * attempt or after a failed URL request. On success the download URL is returned; each failure
 * gives null. Uploading performs blocking network calls.
 */
package com.xiaomi.venus.gameaibaselib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.FdsResultResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.FdsSignResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ErrorImageReportUtils {

    private static final String TAG = "ErrorImageReportUtils";

    /**
     * Returns the absolute path of the saved file. It returns null for a null context or bitmap, a
     * recycled bitmap, or any exception. Files are written under error_images/<sdk>/<type>.
     */
    public static String saveErrorImage(Context context, Bitmap bitmap, String sdk, String type) {
        if (context == null) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isRecycled()) {
            FileOutputStream imageOutStream = null;
            try {
                String errorDirPath = context.getExternalCacheDir().getAbsolutePath() + "/error_images/" + sdk + "/" + type;
                File folder = new File(errorDirPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Millisecond time plus a random UUID keeps names distinct even within the same
                // millisecond. The name has no extension.
                String fileName = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
                File file = new File(folder, fileName);
                file.createNewFile();
                imageOutStream = new FileOutputStream(file);
                // The quality value 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
                imageOutStream.flush();
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including after the return inside try.
                if (imageOutStream != null) {
                    try {
                        imageOutStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static String uploadFileAndDelete(File file) {
        if (!file.exists()) {
            return null;
        }
        //fds上传
        NetResponse<FdsSignResponse> netResponse = FdsServerModelUtils.syncFdsGenerateFileUploadURL(file.getName());
        // Both URLs must be present. Otherwise the reason is logged, the file is deleted and null
        // is returned.
        if (!netResponse.isSuccess() || TextUtils.isEmpty(netResponse.getData().getUpload_url()) || TextUtils.isEmpty(netResponse.getData().getDownload_url())) {
            LogUtils.d(TAG, "异常图片文件 预链接获取失败 code=" + netResponse.getCode() + " msg=" + netResponse.getMsg(), true);
            try {
                file.delete();
            } catch (Exception ignored) {
            }
            return null;
        }
        NetResponse<FdsResultResponse> fdsResultResponseNetResponse = FdsServerModelUtils.syncFdsFileUpload(
                netResponse.getData().getUpload_url(),
                netResponse.getData().getObject_name(),
                file);

        // The file is deleted whether or not the post succeeded, so a failed upload leaves nothing
        // to retry from.
        try {
            file.delete();
        } catch (Exception ignored) {
        }

        if (!fdsResultResponseNetResponse.isSuccess()) {
            LogUtils.d(TAG, "异常图片文件 上传失败 code=" + fdsResultResponseNetResponse.getCode() + " msg=" + fdsResultResponseNetResponse.getMsg(), true);
            return null;
        }

        // The returned URL comes from the first step; the upload response only decides success or
        // failure.
        return netResponse.getData().getDownload_url();
    }

}
