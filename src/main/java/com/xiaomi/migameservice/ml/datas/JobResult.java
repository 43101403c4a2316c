/*
 * Carries a frame index, a map of named results of type V and an optional ImagesFeature, and
 * converts to and from a Bundle. toBundle writes an "includeFeature" flag so the Bundle
 * constructor knows whether an "imagesFeature" entry exists. The key names used in both methods
 * must stay in step.
 */
package com.xiaomi.migameservice.ml.datas;

import android.os.Bundle;

import java.util.HashMap;

public class JobResult<V> {
    private HashMap<String, V> datas;
    private ImagesFeature imagesFeature = null;
    private int frameIndex;

    public JobResult(int frameIndex, HashMap<String, V> datas) {
        this.frameIndex = frameIndex;
        this.datas = datas;
    }

    public JobResult(int frameIndex, HashMap<String, V> datas, ImagesFeature imagesFeature) {
        this.frameIndex = frameIndex;
        this.imagesFeature = imagesFeature;
        this.datas = datas;
    }

    public JobResult(Bundle bundle) {
        // A Bundle with no "frameIndex" key yields -1.
        frameIndex = bundle.getInt("frameIndex", -1);
        if (!bundle.getBoolean("includeFeature", false)) {
            imagesFeature = null;
        } else {
            imagesFeature = bundle.getParcelable("imagesFeature");
        }
        // This is an unchecked cast: a Bundle without "datas" gives null, and values that are not
        // really V only fail later, when one is used as V.
        datas= (HashMap<String, V>) bundle.getSerializable("datas");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("frameIndex", frameIndex);
        if (imagesFeature == null) {
            bundle.putBoolean("includeFeature", false);
        } else {
            bundle.putBoolean("includeFeature", true);
            bundle.putParcelable("imagesFeature", imagesFeature);
        }
        // When the Bundle is parcelled, the map and its values go through Java serialization, so
        // every V value must be Serializable at that point.
        bundle.putSerializable("datas", datas);
        return bundle;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public ImagesFeature getImagesFeature() {
        return imagesFeature;
    }

    public HashMap<String, V> getDatas() {
        return datas;
    }
}
