/*
 * Passes every image of a feature to the worker's classifier in one call. It sends the first
 * result's string list under the key "sequence", tagged with the frame index. An unready worker or
 * an empty result list ends the run without sending anything; when the debug flag is on, the
 * images are saved afterwards.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.ResultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class TextDetectionRunnable extends MLRunnable<ImagesFeature> {

    private static final String TAG = TextDetectionRunnable.class.getSimpleName();

    public TextDetectionRunnable(ImagesFeature feature, Worker worker) {
        super(feature, worker);
        mFrameIndex = feature.getFrameIndex();
    }

    @Override
    public void run() {
        super.run();
        if (!mWorker.ready()) {
            Log.w(TAG, mWorker.toString() + "is not ready yet!");
            return;
        }

        // Arrays.asList wraps the image array as a fixed-size list without copying it.
        List<Image> imageList = Arrays.asList(mFeature.getImages());
        List<MLResult> mlResultList = mWorker.getClassifier().recognizeImage(imageList);
        if (mlResultList.size() <= 0 ) {
            return;
        }
        MLResult mlResult = mlResultList.get(0);
        ArrayList<String> sequence = (ArrayList<String>) mlResult.getResult();
        HashMap<String, ArrayList<String>> hashMap = new HashMap<>();
        hashMap.put("sequence", sequence);
        // The result is sent before the optional debug save runs.
        sendResult(new JobResult<ArrayList<String>>(mFrameIndex, hashMap));
        if (I19tDebug.DEBUG_SAVE_TEXT_IMAGES) {
            ArrayList<String> temp = new ArrayList<>();
            // The label list holds one random UUID, while imageList may hold several images.
            temp.add(UUID.randomUUID().toString());
            ResultLogger.getInstance().startSaveImages(imageList, temp, "PUBGText_Runnable");
        }

    }
}
