/*
 * Classifies one captured audio clip and, when the top title is a gunshot, estimates which side it
 * came from before posting a result. run needs a ready worker, passes the mono channel to the
 * worker's AudioClassifier and reads the first title of the first result. For a gunshot, two
 * stereo windows go through AudioUtil.GCC_PHAT and side bits are OR-ed into flag. The flag and
 * title are then sent through sendResult, tagged with mFrameIndex.
 */
package com.xiaomi.migameservice.ml.runnables;

import android.util.Log;

import com.xiaomi.migameservice.mediacore.AudioUtil;
import com.xiaomi.migameservice.ml.MLResult;
import com.xiaomi.migameservice.ml.MLRunnable;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.datas.AudioFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.tensorflow.AudioClassifier;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AudioRecognizeRunnable extends MLRunnable<AudioFeature> {
    private static final String TAG = AudioRecognizeRunnable.class.getSimpleName();
    public static final String TITLE_GUNSHOT = "gunshot";
    public static final String TITLE_CAR = "car";
    public static final String TITLE_WALKING = "walking";
    public static final String TITLE_PLANE = "on_airplane";
    public static final String TITLE_PARCHUTE = "on_parachute";

    /**
     * Side bits OR-ed onto a gunshot's base flag of 0: 1 is left, 2 is right, and 3 means the two
     * windows pointed different ways.
     */
    private static final int FLAG_LEFT = 1;
    private static final int FLAG_RIGHT = (1 << 1);

    /**
     * Each window is 4096 samples long.
     */
    private static final int GCC_PHAT_INPUT_LENGTH = 4096;
    /**
     * Starts of 0 and 3600 make the windows overlap by 496 samples, so each PCM channel needs at
     * least 7696 samples or arraycopy throws.
     */
    private static final int[] startPositions;

    /**
     * Stays -1 when the title is not a gunshot; it is rewritten on every run.
     */
    private int flag = -1;

    static {
        startPositions = new int[]{0, 3600};
    }

    public AudioRecognizeRunnable(AudioFeature input, Worker worker) {
        super(input, worker);
    }

    @Override
    public void run() {
        super.run();
        
        // When the worker is not ready, no result is sent for this frame.
        if (!mWorker.ready()) {
            Log.w(TAG, mWorker.toString() + " is not ready yet");
            return;
        }
        // send PCM data to worker to classify
        List<short[]> inputPcm = new ArrayList<>();
        inputPcm.add(mFeature.getMonoChannel()); // audio record to shorts List, now we use mono channel only
        AudioClassifier classifier = (AudioClassifier) mWorker.getClassifier();
        List<MLResult> listRet = classifier.recognize(inputPcm);

        // AudioClassifier.recognize puts one title in the first result: a label, "silence" or
        // "unknown".
        List titles = (List<String>) listRet.get(0).getResult();
        // An empty title list sends nothing.
        if (titles.size() < 1) {
            return;
        }

        Date date = new Date(mFeature.getStartTime());
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss:S");
        Log.d(TAG, "audio recognize of " + formatter.format(date) + " get result = " + titles.get(0));

        double leftDb;
        double rightDb;
        // Reset so that bits from a previous run never carry over.
        flag = -1;
        if (titles.get(0).equals(TITLE_GUNSHOT)) {
            flag = 0;
            Log.d(TAG, "[WindEar] shooting detected!");

            short[] left = new short[GCC_PHAT_INPUT_LENGTH];
            short[] right = new short[GCC_PHAT_INPUT_LENGTH];
            // Trace: the first window gives -15, so flag becomes 0|1 = 1; the second gives 12, so
            // 1|2 = 3. Values within ±10 leave flag unchanged.
            for (int startPosition : startPositions) {
                long consumeTime = System.currentTimeMillis();
                System.arraycopy(mFeature.getPCM()[0], startPosition, left, 0,
                        GCC_PHAT_INPUT_LENGTH);
                System.arraycopy(mFeature.getPCM()[1], startPosition, right, 0,
                        GCC_PHAT_INPUT_LENGTH);
                leftDb = AudioUtil.getDb(left);
                rightDb = AudioUtil.getDb(right);
                Log.d(TAG, "[WindEar]  leftDb=" + String.format("%.2f", leftDb));
                Log.d(TAG, "[WindEar] rightDb=" + String.format("%.2f", rightDb));
                // 16000 matches the sample rate AudioClassifier feeds to its model.
                double abs = AudioUtil.GCC_PHAT(left, right, 16000);
                if (Math.abs(abs) > 10) {
                    if (abs < 0) {
                        Log.d(TAG, "[WindEar] left shooting, " + String.valueOf(abs));
                        flag |= FLAG_LEFT;
                    } else {
                        Log.d(TAG, "[WindEar] right shooting, " + String.valueOf(abs));
                        flag |= FLAG_RIGHT;
                    }
                }
                Log.d(TAG, "[WindEar] GCC_PHAT spent time: " + (System.currentTimeMillis() - consumeTime));
            }
        }

        // Both values are strings, and flag is sent as its decimal text, for example "-1" or "3".
        HashMap<String, String> resultMap = new HashMap<>();
        resultMap.put("flag", String.valueOf(flag));
        resultMap.put("sound_type", (String) titles.get(0));

        sendResult(new JobResult<>(mFrameIndex, resultMap));

    }

    @Override
    public String toString() {
        return "AudioRecognizeRunnable{" +
                "mFeature=" + mFeature +
                ", mWorker=" + mWorker +
                '}';
    }
}
