package com.xiaomi.migameservice.easyfire;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.WindowManager;

import com.xiaomi.migameservice.utils.MLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {
    private static final String TAG = "Utils";

    public static Bitmap captureScreen(WindowManager windowManager, Method captureSpecialLayersMethod) {
        long start = System.currentTimeMillis();

        if (windowManager == null || captureSpecialLayersMethod == null) {
            MLog.e(TAG, "windowManager: " + windowManager
                    + ", captureSpecialLayersMethod: " + captureSpecialLayersMethod);
            return null;
        }

        Bitmap img = null;
        try {
            img = (Bitmap) captureSpecialLayersMethod.invoke(windowManager , "");
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        long end = System.currentTimeMillis();
        Log.i("MY_PERF", "capture consume: " + (end - start) + "ms");
        return img;
    }

    public static void saveBitmap(Bitmap bmp, String bitName, Context context) {
        // 得到应用内部的文件夹
        File file = context.getFilesDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, System.currentTimeMillis() + ".jpg");

        FileOutputStream fileOutputStream = null;
        //将bitmap写入到应用内部文件夹
        try {
            fileOutputStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
            }
        }
    }
}
