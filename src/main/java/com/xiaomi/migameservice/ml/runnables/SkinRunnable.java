/*
 * Reads one screenshot, cuts ten skin squares from it in two rows of five, and sends them to the
 * worker's classifier, reading the first result as a list of labels. It then scans ten name-label
 * strips laid out in the same column pattern, scores each strip by colour, and picks the best
 * strip as the "heroMe" slot. Both lists are built top row first, so slot i and label i refer to
 * the same column. The map it sends holds "heroMe" plus keys "0" to "9". Nothing is sent if no
 * strip scores above zero.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import androidx.palette.graphics.Palette;

import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.utils.I19tDebug;
import com.xiaomi.migameservice.utils.ResultLogger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SkinRunnable extends MLRunnable<ImagesFeature> {

    public static final String TAG = SkinRunnable.class.getSimpleName();

    private final int SKIN_SQUARE_SIZE = 210; // 皮肤方块的大小是 210*210
    private final int UP_SKIN_START_Y = 60; // 设定场上玩家的最初Y座标
    private final int DOWN_SKIN_START_Y = 650; // 设定最底下玩家的最初Y座标
    private final int SQUARE_HORIZONTAL_INTERVAL = 70; // 皮肤之间的间隔

    private final int NAME_LABEL_WIDTH = 230; // 英雄名称框的宽度是 230
    private final int NAME_LABEL_HEIGHT = 30; // 英雄名称框的高度是 30
    private final int UP_NAME_START_Y = 370; // 标签框上排的起始 Y 位置
    private final int DOWN_NAME_START_Y = 970; // 标签框下排的起始 Y 位置
    private final int NAME_HORIZONTAL_INTERVAL = 70; // 名称框之间的间隔

    public SkinRunnable(ImagesFeature feature, Worker worker) {
        super(feature, worker);
        mFrameIndex = feature.getFrameIndex();
    }

    @Override
    public void run() {
        super.run();
        // If the worker is not ready, the frame is dropped with only a warning.
        if (!mWorker.ready()) {
            Log.w(TAG, mWorker.toString() + "is not ready yet!");
            return;
        }

        Image[] images = mFeature.getImages();
        Image screenShot = images[0];
        // Only images[0] is used, and it becomes an RGB_565 bitmap that both cropping passes read
        // from.
        Bitmap screenshotBitmap = Bitmap.createBitmap(screenShot.getPixels(),
                screenShot.getWidth(), screenShot.getHeight(), Bitmap.Config.RGB_565);
        List<Image> skinList = getSkinImages(screenshotBitmap);
        // Only the first MLResult is read, and its result is cast to a list of strings; further
        // down, label i is stored under key i, next to crop i.
        MLResult mlResult = (MLResult) mWorker.getClassifier().recognizeImage(skinList).get(0);
        List<String> skinNameList = (ArrayList<String>) mlResult.getResult();
        HashMap<String, String> hashMap = new HashMap<>();
        ArrayList<String> temp = new ArrayList<>();
        for (String skinName: skinNameList) {
            // Every "skin_" or "previous_" anywhere in a label is removed, so "skin_previous_abc"
            // becomes "abc".
            skinName = skinName.replaceAll("(skin_)|(previous_)", "");
            temp.add(skinName);
        }
        skinNameList = temp;
        if (I19tDebug.DEBUG_SAVE_HERO_NAME_IMAGES) {
            ResultLogger.getInstance().startSaveImages(skinList, skinNameList, "Heros");
        }
        // getMyPos crops from this same bitmap, so it has to run before recycle.
        int myPos = getMyPos(screenshotBitmap);
        screenshotBitmap.recycle();
        if (myPos >= 0) {
            hashMap.put("heroMe", String.valueOf(myPos));
            Log.i(TAG, "myPos = " + myPos);
            for (int i = 0; i < skinNameList.size(); i++) {
                hashMap.put(String.valueOf(i), skinNameList.get(i));
            }
            sendResult(new JobResult<String>(mFrameIndex, hashMap));
        } else {
            Log.w(TAG, "No Hero reg with myPos = -1");
        }

    }

    /**
     * startX centres five 210-px columns and then shifts them 140 px left; (5*210)/2 is integer
     * division and gives 525. For a 2000-px-wide frame, -525+1000-140 = 335, so the squares start
     * at 335, 615, 895, 1175 and 1455, a step of 210+70. Each crop has to lie inside the
     * screenshot or createBitmap throws, so the frame must be at least 860 px tall (650+210).
     */
    public List<Image> getSkinImages(Bitmap originImage) {
        List<Image> imageList = new ArrayList<>();
        // 计算皮肤方块的起始 X 位置
        int startX = (int)(0. - (5 * SKIN_SQUARE_SIZE) / 2 +
                originImage.getWidth() / 2 - 140);
        // 计算每个英雄的皮肤
        for (int i = 0; i < 5; i++) {
            Bitmap square = Bitmap.createBitmap(originImage,
                    startX + i * (SQUARE_HORIZONTAL_INTERVAL + SKIN_SQUARE_SIZE), UP_SKIN_START_Y,
                    SKIN_SQUARE_SIZE, SKIN_SQUARE_SIZE);
            // Each crop is recycled as soon as it has been wrapped in an Image.
            imageList.add(new Image(square));
            square.recycle();
        }
        for (int i = 0; i < 5; i++) {
            Bitmap square = Bitmap.createBitmap(originImage,
                    startX + i * (SQUARE_HORIZONTAL_INTERVAL + SKIN_SQUARE_SIZE), DOWN_SKIN_START_Y,
                    SKIN_SQUARE_SIZE, SKIN_SQUARE_SIZE);
            imageList.add(new Image(square));
            square.recycle();
        }
        return imageList;
    }

    /**
     * The label rects follow the same centring rule: (5*230)/2 is 575, so at width 2000 the first
     * rect starts at 285 and each next one starts 300 px later. The top row sits at y=370 and the
     * bottom row at y=970. The method returns the index of the highest score, or -1.
     */
    private int getMyPos(Bitmap originBitmap) {
        List<Rect> rects= new ArrayList<>();
        // 计算名称标签框的 起始 X 位置
        int nameStartX = (int)(0. - (5 * NAME_LABEL_WIDTH) / 2 +
                originBitmap.getWidth() / 2 - 140);
        for (int i = 0; i < 5; i++) {
            Rect rect = new Rect(nameStartX + i * (NAME_LABEL_WIDTH + NAME_HORIZONTAL_INTERVAL),
                    UP_NAME_START_Y,
                    nameStartX + i * (NAME_LABEL_WIDTH + NAME_HORIZONTAL_INTERVAL) + NAME_LABEL_WIDTH,
                    UP_NAME_START_Y + NAME_LABEL_HEIGHT);
            rects.add(rect);
        }
        for (int i = 0; i < 5; i++) {
            Rect rect = new Rect(nameStartX + i * (NAME_LABEL_WIDTH + NAME_HORIZONTAL_INTERVAL),
                    DOWN_NAME_START_Y,
                    nameStartX + i * (NAME_LABEL_WIDTH + NAME_HORIZONTAL_INTERVAL) + NAME_LABEL_WIDTH,
                    DOWN_NAME_START_Y + NAME_LABEL_HEIGHT);
            rects.add(rect);
        }
        int[] numbers = new int[rects.size()];
        for (int i = 0; i < numbers.length; i++) {
            Rect temp = rects.get(i);
            Bitmap croppedBitmap = Bitmap.createBitmap(originBitmap, temp.left, temp.top, temp.width(),
                    temp.height(), null, false);
            // A strip with no matching swatch scores 0.
            numbers[i] = getDarkVibrantNumber(croppedBitmap);
            croppedBitmap.recycle();
        }
        return getMaxNumberIndex(numbers);
    }

    /**
     * Returns the population of the matching swatch that is closest to the target among the
     * most-populous swatches, or 0 if none of them matches.
     */
    private int getDarkVibrantNumber(Bitmap croppedBitmap) {
        Palette mPalette = new Palette.Builder(croppedBitmap).generate();
        int minDistance = Integer.MAX_VALUE;
        int minSwatch = 0;
        int finalResult = 0;
        // The channels are compared starting from the low byte, so 20 is matched against blue, 100
        // against green and 130 against red; the target is RGB (130, 100, 20).
        int[] targetColor = {20, 100, 130};
        List<Palette.Swatch> swatches = new ArrayList<>(mPalette.getSwatches());
        if (swatches.size() > 0) {
            // Sorted by population, largest first.
            swatches.sort(new Comparator<Palette.Swatch>() {
                @Override
                public int compare(Palette.Swatch swatch1, Palette.Swatch swatch2) {
                    return swatch1.getPopulation() > swatch2.getPopulation() ? -1:1;
                }
            });
            // 只比较与最大数量相同的色块
            for (int i = 0; i < swatches.size(); i++) {
                // Only swatches tied with the top population count; the loop stops at the first
                // smaller one.
                if (swatches.get(0).getPopulation() != swatches.get(i).getPopulation()) {
                    break;
                }
                // The hue must be strictly between 35 and 60; any other swatch is skipped.
                if (!(swatches.get(i).getHsl()[0] > 35 && swatches.get(i).getHsl()[0] < 60)) {
                    continue;
                }
                int rgb = swatches.get(i).getRgb();
                int distance = 0;
                for (int j = 0; j < 3; j++) {
                    int dimension = rgb & 0xff;
                    // Example: a swatch with RGB (140, 110, 40) gives blue (20-40)^2 = 400, green
                    // 100 and red 100, for a distance of 600.
                    distance += (targetColor[j] - dimension) * (targetColor[j] - dimension);
                    rgb >>= 8;
                }
                if (minDistance > distance) {
                    minDistance = distance;
                    minSwatch = i;
                }
            }
            // If no swatch passes the hue check, minDistance stays at Integer.MAX_VALUE and the
            // result is 0; the example's 600 passes and returns that swatch's population.
            if (minDistance < 10800) {
                finalResult = swatches.get(minSwatch).getPopulation();
            }
            Log.i(TAG, "MinSwatch (" + minSwatch + "->" + minDistance + " ): " + swatches
                    .get(minSwatch) + "final = " + finalResult);
        }
        return finalResult;
    }

    /**
     * Indexes 0 to 4 are the top-row strips and 5 to 9 the bottom row, in the same order as the
     * skin crops.
     */
    private int getMaxNumberIndex(int[] numbers) {
        // On a tie, the first index wins. If every count is 0, the result is -1.
        int maxIndex = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] > numbers[maxIndex]) {
                maxIndex = i;
            }
        }
        return numbers[maxIndex] > 0 ? maxIndex : -1;
    }
}
