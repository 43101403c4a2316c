/*
 * Runs one image through a Classifier and reports the time taken and the results as text. The
 * Bitmap is converted to an Image of packed pixels either in the first constructor or through
 * setImage. The second constructor leaves the image unset, so setImage must come before test.
 * start applies the model info to the classifier and then starts it, and stop stops it.
 */
package com.xiaomi.migameservice.activity.tester;

import android.app.Application;
import android.graphics.Bitmap;

import com.xiaomi.migameservice.ml.Classifier;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseTester extends Tester {
    /**
     * The formatter and Date are shared and mutated by every test call rather than created per
     * call.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");
    private Date mDate = new Date();

    private Image mImage;

    public BaseTester(Bitmap selectedImage, Classifier classifier, ModelInfo modelInfo, Application application) {
        int width = selectedImage.getWidth();
        int height = selectedImage.getHeight();
        int[] pixels = new int[width * height];
        // All pixels are copied row by row with a stride equal to the width, so pixel (x, y) lands
        // at index y * width + x; Image takes height before width.
        selectedImage.getPixels(pixels, 0, width, 0, 0, width, height);
        this.mImage = new Image(pixels, height, width);
        mClassifier = classifier;
        mModelInfo = modelInfo;
        mApplication = application;
    }

    public BaseTester(Classifier classifier, ModelInfo modelInfo, Application application) {
        mClassifier = classifier;
        mModelInfo = modelInfo;
        mApplication = application;
    }

    public void setImage(Bitmap selectedImage) {
        int width = selectedImage.getWidth();
        int height = selectedImage.getHeight();
        int[] pixels = new int[width * height];
        selectedImage.getPixels(pixels, 0, width, 0, 0, width, height);
        mImage = new Image(pixels, height, width);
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
        List<Image> images = new ArrayList<>();
        images.add(mImage);
        long start = System.nanoTime();
        List<MLResult> results = mClassifier.recognizeImage(images);
        long elapsed = System.nanoTime() - start;
        // Nanoseconds become whole milliseconds, truncated: 25,400,000 ns becomes 25.
        elapsed = elapsed / 1000 / 1000;
        mDate.setTime(System.currentTimeMillis());
        String msgString = mSimpleDateFormat.format(mDate);
        msgString += "  -> comsuming :" + elapsed + "ms \n info: " + mClassifier.toString() + "\n";
        if (results.size() > 0) {
            for (int index = 0; index < results.size(); index++) {
                MLResult mlResult = results.get(index);
                msgString += "(" + index + ") : " + mlResult.toString() + "\n";
            }
        } else {
            // With no results, the whole message, timestamp and timing included, is replaced by
            // this text.
            msgString = "none recognize";
        }
        return msgString;
    }
}
