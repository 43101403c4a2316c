/*
 * Runs an on-device classifier over test images from the app's assets and shows each result in a
 * list. The intent extras choose the game type, model name, comma-separated asset folders and
 * image size. The model name picks a classifier class, which is wrapped in a BaseTester along with
 * the matching locally stored model info. Each list item gets its own H handler on one shared
 * background thread. A click queues one inference, while checking an item re-runs inference every
 * two seconds until it is unchecked.
 */
package com.xiaomi.migameservice.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.activity.fragment.adapter.TestItemAdapter;
import com.xiaomi.migameservice.activity.fragment.items.ImageTestItem;
import com.xiaomi.migameservice.activity.tester.BaseTester;
import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.ml.npe.NPEClassifier;
import com.xiaomi.migameservice.ml.npe.NPEImageClassifier;
import com.xiaomi.migameservice.ml.npe.NPENumberClassifier;
import com.xiaomi.migameservice.ml.npe.NPEObjectDetectionClassifier;
import com.xiaomi.migameservice.ml.npe.NPETextDetector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test Classifier and save results
 */
public class ImageClassifierFrag extends PreferenceFragmentCompat {
    private final String TAG = "ImageClassifierFrag";
    /**
     * Keys of extras on the starting intent. IMAGE_SIZE is optional and defaults to -1; the others
     * are read without a default.
     */
    private final String GAME_TYPE = "gameType";
    private final String MODEL_NAME = "model";
    private final String TEST_FOLDER = "testFolder";
    private final String IMAGE_SIZE = "imageSize";

    private TestItemAdapter mAdapter;

    /**
     * Maps an item's hashCode to its H handler on the background looper, created lazily on the
     * item's first click or check. Having one handler per item means MSG_STOP and
     * removeMessages(MSG_START) affect only that item's repeating loop.
     */
    private HashMap<Integer, Handler> mButtonWithHandler = new HashMap<Integer, Handler>();

    private List<ImageTestItem> mImageItemList = new ArrayList<ImageTestItem>();

    private BaseTester mClassifierTester;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Intent intent = getActivity().getIntent();

        // The model name both names the background thread and selects the classifier.
        String modelName = intent.getExtras().getString(MODEL_NAME);
        initHandlers(modelName);
        initClassifier(intent.getExtras().getString(GAME_TYPE), modelName);

        String path = intent.getExtras().getString(TEST_FOLDER);
        // Splits on commas. For example, "imgs/a,imgs/b" gives two folders, whose images are
        // listed in that order.
        String[] folders = path.split(",");
        initItemLists(folders);

        // Passed unchanged to the adapter; it is -1 when the extra is absent.
        int size = intent.getExtras().getInt(IMAGE_SIZE, -1);

        return setListView(inflater, size);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tester is started and stopped in step with the fragment's onStart and onStop.
        mClassifierTester.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        mClassifierTester.stop();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drop queued inferences and wait for a running one before releasing what they use.
        mThreadHandler.quit();
        try {
            mThreadHandler.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mClassifierTester = null;

        // release test pic
        for (ImageTestItem item : mImageItemList) {
            // Frees the pixel memory of each loaded image. Items whose bitmap was never set, or is
            // already recycled, are skipped.
            if (item.mBitmap != null && !item.mBitmap.isRecycled()) {
                item.mBitmap.recycle();
            }
        }

        // exit all things
        for (Integer key : mButtonWithHandler.keySet()) {
            mButtonWithHandler.get(key).sendEmptyMessage(H.MSG_STOP);
        }

    }

    HandlerThread mThreadHandler;
    Handler mUIHandler;
    private void initHandlers(String name) {
        // The thread is named from the model name plus "handler_thread". It must be started before
        // the item listeners call getLooper on it.
        mThreadHandler = new HandlerThread(name + "handler_thread");
        mThreadHandler.start();
        // Created on the calling main thread, so MSG_UPDATEUI messages are handled on the thread
        // that may touch the adapter.
        mUIHandler = new H();
    }

    private void initClassifier(String gameType, String name) {
        HotUpgradeManager hot = HotUpgradeManager.getInstance(getActivity().getApplication());
        // Model info comes from the hot-upgrade manager's map of local models, keyed by model
        // name. map.get(name) later supplies the tester's model info.
        HashMap<String, ModelInfo> map = hot.init(null).getLocalModelsMap();

        WorkerFarm.getInstance().init(getActivity().getApplication(), gameType);
        NPEClassifier<Image> classifier = null;
        // Maps model names to classifier classes. For example, "skin_classifier" gives
        // NPEImageClassifier and "pubg_number_classifier" gives NPENumberClassifier. Any other
        // name throws a RuntimeException, so an unknown model fails when the view is created.
        if (name.equals("object_detection_classifier")) {
            classifier = new NPEObjectDetectionClassifier();
        } else if (name.equals("multi_digits_recognizer_rgb") ||
                name.equals("multi_digits_recognizer_bin") ||
                name.equals("pubg_number_classifier")) {
            classifier = new NPENumberClassifier();
        } else if (name.equals("region_classifier")
                || name.equals("skin_classifier")) {
            classifier = new NPEImageClassifier();
        } else if (name.equals("cjzc_text_detector_lt")
                || name.equals("cjzc_text_detector")) {
            classifier = new NPETextDetector();
        } else throw new RuntimeException();

        mClassifierTester = new BaseTester(classifier, map.get(name), getActivity().getApplication());
    }

    // listener and img path
    private void initItemLists(String[] folders) {
        // cnt numbers items across all folders, so item numbers are unique over the whole list,
        // not just within one folder.
        int cnt = 0;
        for (final String s : folders) {
            // If listing a folder throws, the error is logged and the folder adds no items.
            String[] list = new String[0];
            try {
                list = getResources().getAssets().list(s.trim());
            } catch (IOException e) {
                Log.d(TAG, "read file fail " + e);
            }
            for (final String str : list) {
                final ImageTestItem item = new ImageTestItem(cnt++);
                // Builds a path relative to the assets root; for example, folder "imgs" and file
                // "a.png" give "imgs/a.png".
                item.mFilePath = s + File.separator + str.trim();
                item.mOnClickListener =  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up this item's handler, or creates it on the background looper.
                        // The check listener repeats the same lookup, so either a click or a check
                        // can come first.
                        Handler h = mButtonWithHandler.get(item.hashCode());
                        if (h == null) {
                            h = new H(mThreadHandler.getLooper());
                            mButtonWithHandler.put(item.hashCode(), h);
                        }
                        Message message = Message.obtain();
                        message.what = H.MSG_DO_INFER;
                        message.obj = item;
                        h.sendMessage(message);
                    }
                };
                item.mOnCheckedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Handler h = mButtonWithHandler.get(item.hashCode());
                        if (h == null) {
                            h = new H(mThreadHandler.getLooper());
                            mButtonWithHandler.put(item.hashCode(), h);
                        }

                        item.bChecked = isChecked;
                        if (isChecked) {
                            Message message = Message.obtain();
                            message.what = H.MSG_START;
                            message.obj = item;
                            // Dropping any pending MSG_START before sending keeps at most one
                            // repeating loop per item.
                            h.removeMessages(H.MSG_START);
                            h.sendMessage(message);
                        } else {
                            // stop when uncheck
                            item.mResultString = "";
                            h.sendEmptyMessage(H.MSG_STOP);
                        }
                    }
                };
                mImageItemList.add(item);
            }
        }
    }

    private View setListView(LayoutInflater inflater, int size) {
        mAdapter = new TestItemAdapter(getActivity(), R.layout.image_test_item, mImageItemList, size);
        View v = inflater.inflate(R.layout.frag_test_listview, null);
        ListView lv = (ListView) v.findViewById(R.id.list_view);
        lv.setAdapter(mAdapter);
        return v;
    }

    /**
     * Runs on the background thread. It feeds the item's bitmap to the shared tester, stores the
     * text result on the item, and then reuses the message as MSG_UPDATEUI for the UI handler.
     * Every item handler uses the same looper, so tester calls from different items never overlap.
     */
    private void doRecognized(Message message) {
        ImageTestItem item = (ImageTestItem) message.obj;
        mClassifierTester.setImage(item.mBitmap);
        item.mResultString = mClassifierTester.test();
        // The message is a copy obtained in handleMessage, so changing what here leaves the
        // message being dispatched untouched.
        message.what = H.MSG_UPDATEUI;
        mUIHandler.sendMessage(message);
    }

    private void updateUI() {
        mAdapter.notifyDataSetChanged();
    }

    private class H extends Handler {
        /**
         * Kept per handler, but only the UI handler receives MSG_UPDATEUI, so this throttles
         * refreshes. A refresh 1500 ms after the last one redraws; one 800 ms after is dropped.
         */
        private long mLastUpdateUI = System.currentTimeMillis();

        public static final int MSG_START = 0;
        public static final int MSG_STOP = 1;
        public static final int MSG_UPDATEUI = 2;
        public static final int MSG_DO_INFER = 3;

        public H() {
            super();
        }

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START: {
                    // Copies the message, because the original is recycled once handleMessage
                    // returns while the copy is sent on to the UI handler.
                    Message message = Message.obtain(msg);
                    doRecognized(message);

                    // Schedules a repeat in two seconds unless a stop is already queued. A stop
                    // that arrives later removes the scheduled repeat instead.
                    if (!hasMessages(MSG_STOP)) {
                        Message message2 = Message.obtain(msg);
                        sendMessageDelayed(message2, 2 * 1000);
                    }
                }
                break;
                case MSG_UPDATEUI: {
                    long cur = System.currentTimeMillis();
                    if (cur - mLastUpdateUI > 1000) {
                        mLastUpdateUI = cur;
                        updateUI();
                    }
                }
                break;
                case MSG_STOP:
                    removeMessages(MSG_START);
                    break;
                case MSG_DO_INFER: {
                    // One-off inference for a click. Unlike MSG_START, it does not reschedule
                    // itself.
                    Message message = Message.obtain(msg);
                    doRecognized(message);
                }
                break;
                default:
                    break;
            }
        }
    }

}
