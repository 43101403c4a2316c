/*
 * Computes a perceptual-hash fingerprint for each image of a frame and passes the fingerprints,
 * not the images, to the worker's classifier. The first result becomes "scene", and the results at
 * even indices, without duplicates, become a space-separated "multi_scene". For the
 * "wzry_status_loading" scene, the frame's last image is sent along as a new feature. Nothing is
 * sent if the worker is not ready or fewer than two results come back.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.graphics.Bitmap;
import android.util.Log;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.phash.base.Photo;
import com.xiaomi.migameservice.ml.phash.base.SimilarPhoto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PhashImageRecognizeRunnable extends MLRunnable<ImagesFeature> {
    private String TAG = PhashImageRecognizeRunnable.class.getSimpleName();

    public PhashImageRecognizeRunnable(ImagesFeature feature, Worker worker) {
        super(feature, worker);
        mFrameIndex = feature.getFrameIndex();
    }

    @Override
    public void run() {
        if (!mWorker.ready()) {
            Log.w(TAG, mWorker.toString() + "is not ready yet!");
            return;
        }

        List<Image> images = Arrays.asList(mFeature.getImages());
        List<Bitmap> bitmapList = new ArrayList<>();
        for(int a = 0; a < images.size();a++){
            // Each image is copied into its own Bitmap, which is recycled once fingerprinted.
            bitmapList.add(images.get(a).dumpToBitmap());
        }

        List<Photo> fingerPrintList = new ArrayList<Photo>();
        for(Bitmap bitmap : bitmapList){
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();

            Photo finger = SimilarPhoto.calculateFingerPrint(bitmap);
            fingerPrintList.add(finger);
            // Recycled here, so the bitmap's pixels cannot be used after this point.
            bitmap.recycle();
        }

        List<MLResult> list = mWorker.getClassifier().recognizeImage(fingerPrintList);
        // Fewer than two results ends the run without sending anything.
        if( list.size() < 2){
            return;
        }

        HashMap<String, Object> map = new HashMap<>();

        // Result 0 must be a String, because it is compared to the loading scene name below.
        String real_scene = (String) list.get(0).getResult();
        map.put("scene", real_scene);

        // every second result, de-duplicated and joined by spaces
        String multi_scenes = new String();
        ArrayList<String> scenes = new ArrayList<String>();
        // For results [a, x, b, y, a], indices 0, 2 and 4 give a and b, and the second a is
        // skipped, so the output is "a b".
        for(int a = 0; a < list.size(); a= a+2){
            if(!scenes.contains(list.get(a).getResult())){
                multi_scenes = multi_scenes + list.get(a).getResult()+" ";
                scenes.add(""+list.get(a).getResult());
            }
        }
        scenes.clear();
        // Removes the trailing space left by the last appended scene.
        multi_scenes = multi_scenes.trim();
        map.put("multi_scene", multi_scenes);
        Log.d(TAG, "multiScenes : " + multi_scenes);

        if(real_scene.equals("wzry_status_loading")){
            Image[] imageArray = mFeature.getImages();
            // The last image of the frame is the one forwarded, whatever the array length.
            Image bgImg = imageArray[imageArray.length -1];
            sendResult(new JobResult<Object>(mFrameIndex, map, new ImagesFeature(bgImg)));
        }else {
            sendResult(new JobResult<Object>(mFrameIndex, map));
        }
    }
}
