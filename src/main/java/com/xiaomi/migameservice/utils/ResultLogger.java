package com.xiaomi.migameservice.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.xiaomi.migameservice.ml.datas.FrameResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.SingleNumberResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Per-frame store of the recognition results of a session: the monitors open a frame for each
 * screenshot, the number processor reads and writes its digits, and with the debug switches on
 * results and images are written under DCIM/mitime_debug.
 */
public class ResultLogger {
    private static final String TAG = "ResultLogger";
    private static final String[] NUMBER_TYPES = new String[]{"k_num", "d_num", "blue_num", "red_num"};
    private static ResultLogger sInstance;

    private final TreeMap<Integer, FrameResult> mFrames = new TreeMap<>();
    private int mCount = 0;
    private int mFaction = -1;
    private File mLogDir;
    private File mResultFile;
    private final Gson mGson = new Gson();

    public static synchronized ResultLogger getInstance() {
        if (sInstance == null) {
            sInstance = new ResultLogger();
        }
        return sInstance;
    }

    public synchronized void initFile() {
        mLogDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "mitime_debug");
        mResultFile = new File(mLogDir, "results_" + System.currentTimeMillis() + ".gson");
        MLog.d(TAG, "log file " + mResultFile.getAbsolutePath());
    }

    public synchronized void reset() {
        mFrames.clear();
        mCount = 0;
    }

    public synchronized int getCount() {
        return mCount;
    }

    public synchronized int addNewFrame() {
        int index = mCount++;
        mFrames.put(index, new FrameResult(index, System.currentTimeMillis()));
        return index;
    }

    public synchronized FrameResult getFrameResult(int index) {
        FrameResult result = mFrames.get(index);
        if (result == null) {
            result = new FrameResult(index, System.currentTimeMillis());
            mFrames.put(index, result);
        }
        return result;
    }

    public synchronized ArrayList<SingleNumberResult> getOrCreateNumberInfos(int index) {
        FrameResult result = getFrameResult(index);
        if (result.getNumberList() == null) {
            ArrayList<SingleNumberResult> numbers = new ArrayList<>();
            for (String type : NUMBER_TYPES) {
                numbers.add(new SingleNumberResult(type));
            }
            result.setNumberList(numbers);
        }
        return result.getNumberList();
    }

    /**
     * The numbers of the latest recognized frame before this one, or null.
     */
    public synchronized ArrayList<SingleNumberResult> getPreviousNumbers(int index) {
        for (FrameResult result : mFrames.headMap(index, false).descendingMap().values()) {
            if (result.isNumRecognized()) {
                return result.getNumberList();
            }
        }
        return null;
    }

    public synchronized ArrayList<SingleNumberResult> getLastestNumbers() {
        return getPreviousNumbers(Integer.MAX_VALUE);
    }

    public synchronized void writeResult(FrameResult result) {
        if (!I19tDebug.DEBUG_SAVE_RESULT_NUMBER || mResultFile == null) {
            return;
        }
        mLogDir.mkdirs();
        try (FileWriter writer = new FileWriter(mResultFile, true)) {
            writer.write(mGson.toJson(result));
            writer.write("\n");
        } catch (IOException e) {
            MLog.w(TAG, "writeResult failed: " + e);
        }
    }

    public int getFaction() {
        return mFaction;
    }

    public void setFaction(int faction) {
        mFaction = faction;
    }

    public void startSaveImages(List<Image> images, List<String> names, String folder) {
        if (mLogDir == null) {
            initFile();
        }
        final File dir = new File(mLogDir, folder);
        final List<Image> imageList = new ArrayList<>(images);
        final List<String> nameList = new ArrayList<>(names);
        new Thread(new Runnable() {
            @Override
            public void run() {
                dir.mkdirs();
                for (int i = 0; i < imageList.size() && i < nameList.size(); i++) {
                    Bitmap bitmap = imageList.get(i).dumpToBitmap();
                    try (FileOutputStream out = new FileOutputStream(new File(dir, nameList.get(i) + ".png"))) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        MLog.w(TAG, "save image failed: " + e);
                    }
                    bitmap.recycle();
                }
            }
        }, "ResultLogger-images").start();
    }
}
