/*
 * Stores RecorderEntity records as JSON lines, one Gson-serialized object per line, and reads them
 * back into a list. recordToGSONFile appends to the path supplied by RecorderEnv, so
 * RecorderEnv.init must have run first or that lookup throws. parseGSONtoObject reads any given
 * file and turns each line into one entity.
 */
package com.xiaomi.recorder.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.xiaomi.recorder.data.RecorderEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GsonUtils {
    private static final String TAG = GsonUtils.class.getSimpleName();

    /**
     * Each line is parsed on its own. Any exception, such as a missing file or a malformed line,
     * ends reading silently, and the method returns the entities collected up to that point, which
     * may be an empty list.
     */
    public static ArrayList<RecorderEntity> parseGSONtoObject(File file) {
        ArrayList<RecorderEntity> recorderEntities = new ArrayList<>();
        try {
            FileInputStream fisJses = new FileInputStream(file);
            InputStreamReader isrJson = new InputStreamReader(fisJses, "UTF-8");
            BufferedReader brJson = new BufferedReader(isrJson);
            String strPerJson = "";
            while ((strPerJson = brJson.readLine()) != null) {
                Log.d(TAG, "entity gson = " + strPerJson);
                Gson gson = new Gson();
                RecorderEntity entityObj = gson.fromJson(strPerJson, RecorderEntity.class);
                recorderEntities.add(entityObj);
            }
            brJson.close();
        } catch (Exception ex) {
        }
        return recorderEntities;
    }

    public static void recordToGSONFile(RecorderEntity recorderEntityObj) {
        File outFile = new File(RecorderEnv.getInstance().getSharkTimeGSONPath());
        Gson gson = new Gson();
        String strOutJson = gson.toJson(recorderEntityObj);

        try {
            FileOutputStream fosJson;
            // Opening with append set to true adds one record per call instead of replacing the
            // file.
            fosJson = new FileOutputStream(outFile, true);
            fosJson.write(strOutJson.getBytes());
            // The newline ends the record, so readLine in parseGSONtoObject sees exactly one
            // object per line.
            fosJson.write('\n');
            fosJson.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
