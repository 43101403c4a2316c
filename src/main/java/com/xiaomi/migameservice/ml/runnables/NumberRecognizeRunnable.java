/*
 * Classifies all images of a frame and sends the digits from the first result as a flat string map
 * with the frame index. Nothing is sent if the worker is not ready.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NumberRecognizeRunnable extends MLRunnable<ImagesFeature> {
    private static final String TAG = NumberRecognizeRunnable.class.getSimpleName();

    public NumberRecognizeRunnable(ImagesFeature feature, Worker worker) {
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

        List<Image> images = Arrays.asList(mFeature.getImages());
        List<MLResult> list = mWorker.getClassifier().recognizeImage(images);
        // Only the first MLResult is read; its payload must be a list of recognized digits.
        List<Object> digits = (ArrayList<Object>) (list.get(0).getResult());

        HashMap<String, Object> map = new HashMap<>();
        // For digits [3, 7] the map is {"count": "2", "0": "3", "1": "7"}; an empty list still
        // sends {"count": "0"}.
        map.put("count", String.valueOf(digits.size()));
        for (int i = 0; i < digits.size(); i++) {
            map.put(String.valueOf(i), String.valueOf(digits.get(i)));
        }
        sendResult(new JobResult<Object>(mFrameIndex, map));
    }
}
