/*
 * Finds round icons in the first image of a frame, crops each one to a 100x100 disc, and hands
 * their fingerprints to the worker's classifier. The first two classifier results become a map
 * with a hero name and an affirm flag, which is sent as a JobResult tagged with the frame index.
 * Each bitmap and OpenCV Mat is recycled or released once it has been used.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;
import com.xiaomi.migameservice.utils.PicProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class SkillsRecognizeRunnable extends MLRunnable<ImagesFeature> {
    private final String TAG = SkillsRecognizeRunnable.class.getSimpleName();

    public SkillsRecognizeRunnable(ImagesFeature imagesFeature, Worker worker) {
        super(imagesFeature, worker);
        // The frame index is kept so that the result sent later can be matched to its frame.
        mFrameIndex = imagesFeature.getFrameIndex();
    }

    @Override
    public void run() {
        super.run();
        // If the worker is not ready, nothing is sent for this frame.
        if (!mWorker.ready()) {
            Log.w(TAG, mWorker.toString() + "is not ready yet!");
            return;
        }
        List<Image> images = Arrays.asList(mFeature.getImages());
        // Only the first image is read. Its dumped bitmap is recycled inside
        // getHoughCircleBitmaps, so it must not be used after this call.
        List<Bitmap> houghCircleList = getHoughCircleBitmaps(images.get(0).dumpToBitmap());
        List recognizeImages = new ArrayList<>();
        for (Bitmap bitmap : houghCircleList) {
            recognizeImages.add(SimilarPhoto.calculateFingerPrint(bitmap));
            // Each crop is recycled right after its fingerprint is computed, so only the
            // fingerprint list stays alive.
            bitmap.recycle();
        }


        List mlResult = mWorker.getClassifier().recognizeImage(recognizeImages);
        // With fewer than two results, no result is sent.
        if (mlResult.size() < 2) {
            return;
        }
        HashMap<String, String> results = new HashMap<>();
        results.put("heroName", (String) ((MLResult) mlResult.get(0)).getResult());
        // Affirm is the string "true" only when the second result's integer is 0.
        results.put("affirm", String.valueOf(((Integer) ((MLResult) mlResult.get(1)).getResult()).intValue() == 0));

        sendResult(new JobResult<>(mFrameIndex, results));
    }

    // Detects circular icons and crops each one to a rounded 100x100 bitmap.
    private ArrayList<Bitmap> getHoughCircleBitmaps(Bitmap bitmap) {
        Mat matCircle = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, matCircle);
        Mat gray = new Mat(matCircle.rows(), matCircle.cols(), CvType.CV_8UC1);
        Imgproc.cvtColor(matCircle, gray, Imgproc.COLOR_BGRA2GRAY);
        Bitmap grayBitmap = Bitmap.createBitmap(matCircle.cols(), matCircle.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(gray, grayBitmap);
        Mat circles = new Mat();
        // The arguments are dp 1, a 10 px minimum distance between centres, a Canny upper
        // threshold of 150, an accumulator threshold of 20, and radii from 40 to 70 px.
        Imgproc.HoughCircles(gray, circles, Imgproc.CV_HOUGH_GRADIENT, 1, 10, 150, 20, 40, 70);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Rect validRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < circles.rows(); i++) {
            for (int j = 0; j < circles.cols(); j++) {
                // Each circle entry holds x, y and radius as floats, which are truncated to ints
                // here.
                int cx = (int) circles.get(i, j)[0];
                int cy = (int) circles.get(i, j)[1];
                int radius = (int) circles.get(i, j)[2];

                Rect rect = new Rect(cx - radius, cy - radius, cx + radius, cy + radius);
                // A circle whose bounding square leaves the image is skipped, because the crop
                // below would fall outside the bitmap. For example, cx=30 and radius=40 give
                // left=-10, so the circle is skipped.
                if (!validRect.contains(rect)) {
                    continue;
                }
                Bitmap circleBitmap = Bitmap.createBitmap(bitmap, cx - radius, cy - radius,
                        radius * 2, radius * 2);
                circleBitmap = PicProcess.scaleImage(circleBitmap, 100, 100);
                // A corner radius of 50 on a 100x100 bitmap turns the rounded rectangle into a
                // full circle.
                circleBitmap = getRoundedCornerBitmap(circleBitmap, 50f);
                bitmaps.add(circleBitmap);
            }
        }
        bitmap.recycle();
        grayBitmap.recycle();
        matCircle.release();
        gray.release();
        circles.release();
        return bitmaps;
    }

    /**
     * Draws an opaque rounded-rectangle mask, then draws the source through it, so the corners
     * become transparent. The input bitmap is recycled.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask is already opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }
}
