/*
 * Crops several regions out of one bitmap and sends them together to a Classifier in a single
 * call, returning the results joined by semicolons. The crops are made once in the constructor.
 * start applies the model info and starts the classifier, and stop stops it.
 */
package com.xiaomi.migameservice.activity.tester;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class MultiImagesTester extends Tester {
    private List<Image> mImages = new ArrayList<>();

    public MultiImagesTester(Bitmap selectedImage, Classifier classifier, ModelInfo modelInfo, List<Rect> rects, Application application) {
        for (Rect rect : rects) {
            // Rect edges become an origin and a size: Rect(10, 20, 110, 70) crops 100x50 pixels
            // starting at (10, 20).
            Bitmap cutBitmap = Bitmap.createBitmap(selectedImage, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            mImages.add(new Image(cutBitmap));
            // Bitmap.createBitmap can return the source itself when the region covers the whole
            // bitmap, and this check keeps the caller's image from being recycled in that case.
            if (cutBitmap != selectedImage) cutBitmap.recycle();
        }
        mModelInfo = modelInfo;
        mClassifier = classifier;
        mApplication = application;
    }

    @Override
    public void start() {
        mClassifier.applyModelInfo(mApplication, mModelInfo);
        if (mClassifier != null) {
            mClassifier.start();
        }
    }

    @Override
    public void stop() {
        if (mClassifier != null) {
            mClassifier.stop();
        }
    }

    public String test() {
        long start = System.nanoTime();
        List<MLResult> results = mClassifier.recognizeImage(mImages);
        long elapsed = System.nanoTime() - start;
        elapsed = elapsed / 1000 / 1000;
        StringBuilder msgStrBuilder = new StringBuilder();
        // Each result is followed by a semicolon, e.g. "A;B;"; no results give an empty string.
        for (int i = 0; i < results.size(); i++) {
            msgStrBuilder.append(results.get(i).toString() + ";");
        }

        return msgStrBuilder.toString();
    }
}
