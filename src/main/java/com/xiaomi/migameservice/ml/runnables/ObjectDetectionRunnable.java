/*
 * Classifies every image of a frame and sends the detections, keyed by title, together with the
 * original feature. Results with a null or empty title are dropped. When the debug flag is on, the
 * images are also saved under the "OD" group.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.tensorflow.Recognition;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.ResultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ObjectDetectionRunnable extends MLRunnable<ImagesFeature> {
    private static final String TAG = "ObjectDetectionRunnable";

    public ObjectDetectionRunnable(ImagesFeature feature, Worker worker) {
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
        HashMap<String, Object> recognitions = new HashMap<>();
        for (MLResult result : list) {
            // Each MLResult must carry a Recognition; any other payload fails this cast.
            Recognition recognition = (Recognition) result.getResult();
            if (recognition.getTitle() != null && !recognition.getTitle().isEmpty()) {
                // Titles are map keys, so a later result with the same title replaces the earlier
                // one.
                recognitions.put(recognition.getTitle(), recognition);
            }
        }
        // Fewer than four distinct titles only logs a warning; the result is still sent.
        if (recognitions.size() < 4) {
            Log.w(TAG, "recognitions less than 4");
        }

        // The feature is passed on so that the receiver also gets the images the detections came
        // from.
        sendResult(new JobResult<Object>(mFrameIndex, recognitions, mFeature));

        if (I19tDebug.DEBUG_SAVE_OBJECT_DETECTION_IMAGES) {
            List<String> labels = new ArrayList<>();
            labels.add("OD_" + UUID.randomUUID().toString());
            ResultLogger.getInstance().startSaveImages(images, labels, "OD");
        }
    }
}
