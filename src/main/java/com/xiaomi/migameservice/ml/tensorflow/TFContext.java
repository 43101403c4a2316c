/*
 * Pairs the model file name, which is handed to ModelContext, with an AssetManager and a label
 * file name; all three are set only in the constructor and read through getters.
 */
package com.xiaomi.migameservice.ml.tensorflow;

import android.content.res.AssetManager;

import com.xiaomi.migameservice.ml.ModelContext;

public class TFContext extends ModelContext {
    private AssetManager mAssetManager;
    private String mLabelFileName;

    public TFContext(AssetManager assetManager, String tfModelFileName, String tfLabelFileName) {
        super(tfModelFileName);
        this.mAssetManager = assetManager;
        this.mLabelFileName = tfLabelFileName;
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    public String getLabelFileName() {
        return mLabelFileName;
    }
}
