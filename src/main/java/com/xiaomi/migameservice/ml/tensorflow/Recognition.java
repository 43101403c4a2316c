package com.xiaomi.migameservice.ml.tensorflow;

import android.graphics.RectF;

/**
 * One detected object: its id, label, confidence and box in the input image.
 */
public class Recognition {
    private final String mId;
    private final String mTitle;
    private final Float mConfidence;
    private RectF mLocation;

    public Recognition(String id, String title, Float confidence, RectF location) {
        mId = id;
        mTitle = title;
        mConfidence = confidence;
        mLocation = location;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public Float getConfidence() {
        return mConfidence;
    }

    public RectF getLocation() {
        return new RectF(mLocation);
    }

    public void setLocation(RectF location) {
        mLocation = location;
    }

    @Override
    public String toString() {
        return "[" + mId + "] " + mTitle + " " + String.format("(%.1f%%) ", mConfidence * 100.0f) + mLocation;
    }
}
