/*
 * Runs the worker's classifier on the first image of a frame and sends the first returned label as
 * "scene", tagged with the frame index. Nothing is sent if the worker is not ready or the
 * classifier returns no labels. When the debug flag is on, the classified image is also saved
 * under the "Regions" group.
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

public class CommonRegionRunnable extends MLRunnable<ImagesFeature> {
    private static final String TAG = CommonRegionRunnable.class.getSimpleName();

    public CommonRegionRunnable(ImagesFeature feature, Worker worker) {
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

        // Only element 0 of the image array is classified; any further images are ignored.
        List<Image> images = Arrays.asList(mFeature.getImages()[0]);
        List<MLResult> list = mWorker.getClassifier().recognizeImage(images);
        // Expects the first MLResult to carry a list of label strings; any other type fails this
        // cast.
        List<String> regions = (ArrayList<String>) list.get(0).getResult();

        if (regions.size() < 1) {
            return;
        }

        // Every label is sent, "unknown" included, unlike RegionRunnable, which drops it.
        String scene = regions.get(0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("scene", scene);
        sendResult(new JobResult<Object>(mFrameIndex, map));

        if (I19tDebug.DEBUG_SAVE_REGION_IMAGES) {
            List<String> labels = new ArrayList<>();
            // A fresh random UUID per run gives each saved image its own label.
            labels.add("REGION_" + UUID.randomUUID().toString());
            ResultLogger.getInstance().startSaveImages(images, labels, "Regions");
        }
    }
}
