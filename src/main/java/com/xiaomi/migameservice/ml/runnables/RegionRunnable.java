/*
 * Classifies the first image of a frame into a scene label and sends every label except "unknown"
 * as "scene", tagged with the frame index. For the loading scene, when the frame holds exactly two
 * images, the second one is forwarded as a new feature. Nothing is sent if the worker is not ready
 * or no label comes back. When the debug flag is on, the classified image is saved under the
 * "Regions" group, even for "unknown".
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

public class RegionRunnable extends MLRunnable<ImagesFeature> {
    private static final String TAG = RegionRunnable.class.getSimpleName();
    /**
     * Labels are compared to classifier output by exact string equality, so each value must match
     * the model's label text exactly.
     */
    public static final String SCENE_KEY_UNKNOWN = "unknown";
    public static final String SCENE_KEY_PUBG_BASIC = "cjzc_basic";
    public static final String SCENE_KEY_PUBG_MAP = "cjzc_map";
    public static final String SCENE_KEY_PUBG_FINISHED = "cjzc_finished";
    public static final String SCENE_KEY_PUBG_PLAYING = "cjzc_playing";
    public static final String SCENE_KEY_PUBG_SETTING = "cjzc_setting";
    public static final String SCENE_KEY_PUBG_OTHERS = "cjzc_others";
    public static final String SCENE_KEY_KPL_BASIC = "wzry_basic";
    public static final String SCENE_KEY_KPL_VICTORY = "wzry_victory";
    public static final String SCENE_KEY_KPL_DEFEAT = "wzry_defeat";
    public static final String SCENE_KEY_KPL_PLAYING = "wzry_playing";
    public static final String SCENE_KEY_KPL_SETTINGS = "wzry_settings";
    /**
     * This is the only loading key checked here; PhashImageRecognizeRunnable compares against the
     * text of SCENE_KEY_KPL_STATUS_LOADING instead.
     */
    public static final String SCENE_KEY_KPL_LOADING = "wzry_lvs";
    public static final String SCENE_KEY_FRXY_BASIC = "frxy_basic";
    public static final String SCENE_KEY_FRXY_VICTORY = "frxy_victory";
    public static final String SCENE_KEY_FRXY_DEFEAT = "frxy_defeat";
    public static final String SCENE_KEY_FRXY_BEGIN = "frxy_begin";
    public static final String SCENE_KEY_FRXY_PLAYING = "frxy_playing";
    public static final String SCENE_KEY_PUBG_PHASH_LOADING = "cjzc_status_loading";
    public static final String SCENE_KEY_PUBG_PHASH_FINISH = "cjzc_status_finished";
    public static final String SCENE_KEY_PUBG_PHASH_CHICKEN = "cjzc_status_chicken";
    public static final String SCENE_KEY_PUBG_PHASH_VICTORY = "cjzc_status_victory";
    public static final String SCENE_KEY_PUBG_PHASH_DEFEAT = "cjzc_status_defeat";
    public static final String SCENE_KEY_KPL_STATUS_LOADING = "wzry_status_loading";
    public static final String SCENE_KEY_KPL_STATUS_460 =  "wzry_status_460";
    public static final String SCENE_KEY_KPL_STATUS_VICTORY = "wzry_status_victory";
    public static final String SCENE_KEY_KPL_STATUS_DEFEAT = "wzry_status_defeat";
    public static final String SCENE_KEY_KPL_STATUS_DEATH = "wzry_status_death";


    public RegionRunnable(ImagesFeature feature, Worker worker) {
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

        // Only image 0 is classified; image 1, if present, is used only as the background attached
        // for the loading scene.
        List<Image> images = Arrays.asList(mFeature.getImages()[0]);
        List<MLResult> list = mWorker.getClassifier().recognizeImage(images);
        // Expects the first MLResult to carry a list of label strings; any other type fails this
        // cast.
        List<String> regions = (ArrayList<String>) list.get(0).getResult();

        // An empty label list returns before the debug save, so no image is stored for that frame.
        if (regions.size() < 1) {
            return;
        }

        String scene = regions.get(0);
        // Dropping "unknown" here skips only the send; the debug save below still runs.
        if(!scene.equals(SCENE_KEY_UNKNOWN)){
            HashMap<String, Object> map = new HashMap<>();
            map.put("scene", scene);
            // Only exactly two images attach a background: a loading frame with one image, or
            // three or more, is sent without it.
            if(scene.equals(SCENE_KEY_KPL_LOADING) && mFeature.getImages().length == 2){
                    Image bgImg = mFeature.getImages()[1];
                    sendResult(new JobResult<Object>(mFrameIndex, map, new ImagesFeature(bgImg)));
            }else {
                sendResult(new JobResult<Object>(mFrameIndex, map));
            }
        }

        // Reached for every frame with at least one label, whether or not a result was sent.
        if (I19tDebug.DEBUG_SAVE_REGION_IMAGES) {
            List<String> labels = new ArrayList<>();
            labels.add("REGION_" + UUID.randomUUID().toString());
            ResultLogger.getInstance().startSaveImages(images, labels, "Regions");
        }
    }
}
