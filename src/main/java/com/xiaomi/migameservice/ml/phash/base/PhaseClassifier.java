/*
 * Holds the shared state for fingerprint-based scene classifiers: a started flag, a list of
 * reference Photo fingerprints, per-photo integer thresholds and an integer-to-label map.
 * applyModelInfo fills all three from a ModelInfo: it reads the model file as a JSON array of
 * Photo records, splits the "photo_threshold" parameter on commas, and copies the label title map
 * with integer keys. Loading and unloading the model do nothing here, so the data exists only
 * after applyModelInfo has run. Every public method is synchronized on the instance.
 */
package com.xiaomi.migameservice.ml.phash.base;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.ModelContext;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PhaseClassifier<T> extends Classifier<T>{

    private static final String TAG = PhaseClassifier.class.getSimpleName();
    /**
     * Set by start, cleared by stop and read by isStarted; nothing else in this class checks it.
     */
    private boolean bStart = false;
    public static final String PARAMS_KEY_PHOTOTHRESHOLD = "photo_threshold";
    /**
     * Keys are the label map's string keys parsed as integers; it is never cleared, so entries
     * from an earlier applyModelInfo stay unless a later call overwrites them.
     */
    protected HashMap<Integer,String> mLabelsMap = new HashMap<>();
    /**
     * Null until applyModelInfo runs with a non-null local model path.
     */
    protected ArrayList<Photo> mPhotos;
    protected ArrayList<Integer> mPhotoThreshold = new ArrayList<>();


    @Override
    public synchronized void enableStatLogging(boolean debug) {

    }

    @Override
    protected synchronized void unloadModel() {
    }

    @Override
    protected synchronized void  loadModel(ModelContext modelContext) {

    }

    @Override
    public synchronized void start() {
        bStart = true;
    }

    @Override
    public synchronized void stop() {
        bStart = false;
    }

    @Override
    public synchronized boolean isStarted() {
        return bStart;
    }

    @Override
    public synchronized boolean applyModelInfo(Application app, ModelInfo modelInfo) {
        HashMap<String, String> params = modelInfo.getParams();
        if (modelInfo.getLocalModelPath() != null){
            // On a read or JSON error, parsePhotoObject logs the error and this becomes an empty
            // list.
            mPhotos = parsePhotoObject(new File(modelInfo.getLocalModelPath()));
            for (Photo photo : mPhotos) {
                photo.setRect(photo.getRect());
            }
        }
        if (params != null && params.containsKey(PARAMS_KEY_PHOTOTHRESHOLD)) {
            String photoThreshold = params.get(PARAMS_KEY_PHOTOTHRESHOLD);
            // A value of "10,12,8" gives thresholds [10, 12, 8]; a non-integer entry throws
            // NumberFormatException out of this method, after the list has been cleared.
            String[] splits = photoThreshold.split(",");
            mPhotoThreshold.clear();
            for (int i = 0; i < splits.length; i++) {
                int photoThresholdInt = Integer.parseInt(splits[i]);
                mPhotoThreshold.add(photoThresholdInt);
            }
        }
        loadLabelsMap(modelInfo);
        return false;
    }

    /**
     * Gson fills each Photo by field name (finger, mRect, mName), so the JSON keys must use those
     * names.
     */
    private ArrayList<Photo> parsePhotoObject(File file) {
        ArrayList<Photo> mPhotos = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            Gson gson = new Gson();
            mPhotos = gson.fromJson(bufferedReader, new TypeToken<List<Photo>>() {
            }.getType());
            bufferedReader.close();
        } catch (Exception e) {
            Log.d(TAG, "e = " + e.toString());
        }
        return mPhotos;
    }

    /**
     * Each key must be an integer string or Integer.valueOf throws; the -1 entry is written last,
     * so it replaces any "-1" key from the model.
     */
    private void loadLabelsMap(ModelInfo modelInfo){
        HashMap<String, String> labelsTitleMap = modelInfo.getLabelTitleMap();
        for (java.util.Iterator iterator = labelsTitleMap.keySet().iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();
            String value = labelsTitleMap.get(key);
            mLabelsMap.put(Integer.valueOf(key), value);
        }
        mLabelsMap.put(-1,"unknown");
    }
}
