/*
 * Runs on-device model tests against bundled images and shows their results live on screen. On
 * view creation it loads the local model map from the hot-upgrade manager, initialises the worker
 * farm under the "kpl" tag, builds one tester per model and starts a two-second polling loop on
 * mH. Three switches set per-test flags and post start or stop calls to the testers. Each poll
 * calls test() on every tester whose flag is set and writes a time-stamped result into that test's
 * text view. The number test drives an RGB and a binary tester together.
 */
package com.xiaomi.migameservice.activity.fragment;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.activity.tester.BaseTester;
import com.xiaomi.migameservice.activity.tester.MultiImagesTester;
import com.xiaomi.migameservice.hotupgrade.HotUpgradeManager;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.ml.datas.ModelInfo;
import com.xiaomi.migameservice.ml.npe.NPEImageClassifier;
import com.xiaomi.migameservice.ml.npe.NPENumberClassifier;
import com.xiaomi.migameservice.ml.npe.NPEObjectDetectionClassifier;
import com.xiaomi.migameservice.utils.PicProcess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KPLTest extends Fragment  implements CompoundButton.OnCheckedChangeListener{

    /**
     * The polling loop and every posted tester start and stop call run on this handler's looper,
     * so they never overlap one another.
     */
    private Handler mH = new Handler();
    private View mRootView;
    /**
     * The pattern puts a slash after the day, then the time as hours:minutes:seconds. It is paired
     * with mDate so that a poll reuses one Date and allocates no new one.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");
    private Date mDate = new Date();
    private HotUpgradeManager mHotUpgradeManager;

    /**
     * Maps a model name to its ModelInfo and is replaced in onCreateView. A name missing from the
     * map makes get return null, and that null is what the tester constructor receives.
     */
    private HashMap<String, ModelInfo> mLocalModelsMap = new HashMap<>();
    private MultiImagesTester mBinNumTester;
    private MultiImagesTester mRgbNumTester;
    private WorkerFarm mWorkerFarm;
    private BaseTester mRegionTester;
    private BaseTester mObjectDetectTester;
    /**
     * These three flags are written only by onCheckedChanged and read by updateUI, and they decide
     * which testers each poll runs.
     */
    private boolean bNumClasifierStart = false;
    private boolean bRegionClassifiertart = false;
    private boolean bODClasifierStart = false;


    /**
     * The runnable reposts itself before calling updateUI, so the next poll is already queued two
     * seconds out. The loop keeps going until onDestroyView removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mH.postDelayed(mRunnable, 2000);
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.frag_kpl_test, null);
        // The map has to be loaded here, before initTesters looks up models by name, or every
        // tester would be built with a null ModelInfo.
        mLocalModelsMap = HotUpgradeManager.getInstance(getActivity().getApplication()).init(null).getLocalModelsMap();
        mWorkerFarm = WorkerFarm.getInstance();
        mWorkerFarm.init(getActivity().getApplication(), "kpl");
        initSwitchButtons(v);
        initTesters(v);
        // onCheckedChanged and updateUI look up views through mRootView, so it has to be set
        // before the first poll runs.
        mRootView = v;
        // Starts polling once the views and testers exist. onDestroyView removes mRunnable, so it
        // stops reposting once the view is gone.
        mH.postDelayed(mRunnable, 2000);
        return v;
    }

    @Override
    public void onDestroyView() {
        mH.removeCallbacks(mRunnable);
        super.onDestroyView();
    }


    private void initTesters(View v) {
        Resources resources = getResources();
        Bitmap src = BitmapFactory.decodeResource(resources, R.drawable.wzry_test);
        Bitmap srcNumber = BitmapFactory.decodeResource(resources, R.drawable.test_object_detection);
        PicProcess.scaleImage(src.copy(Bitmap.Config.ARGB_8888, true), 54, 54);
        // Four ground-truth boxes in pixel coordinates (left, top, right, bottom) on the number
        // test image. For example, the first spans x 247 to 290 and y 39 to 72, which is 43 by 33
        // pixels. Both number testers share this one list.
        List<Rect> droundtruth = new ArrayList<>();
        droundtruth.add(new Rect(247, 39, 290, 72));
        droundtruth.add(new Rect(319, 39, 364, 72));
        droundtruth.add(new Rect(15, 28, 63, 78));
        droundtruth.add(new Rect(124, 28, 171, 78));
        // The two number testers get the same image and boxes, and each gets its own
        // NPENumberClassifier. They differ only in the model key, bin or rgb.
        mBinNumTester = new MultiImagesTester(srcNumber,
                new NPENumberClassifier(), mLocalModelsMap.get("multi_digits_recognizer_bin"), droundtruth, getActivity().getApplication());
        mRgbNumTester = new MultiImagesTester(srcNumber,
                new NPENumberClassifier(), mLocalModelsMap.get("multi_digits_recognizer_rgb"), droundtruth, getActivity().getApplication());
        ImageView testImage = v.findViewById(R.id.image_number_classifier);
        testImage.setImageBitmap(srcNumber);

        Bitmap srcRegion = BitmapFactory.decodeResource(resources, R.drawable.lvs);
        // The same 224 by 224 bitmap is the tester input and the displayed image, so the screen
        // shows exactly what the classifier sees.
        Bitmap scaledRegion = PicProcess.scaleImage(srcRegion, 224, 224);
        mRegionTester = new BaseTester(scaledRegion,
                new NPEImageClassifier(),
                mLocalModelsMap.get("region_classifier"),
                getActivity().getApplication());
        testImage = v.findViewById(R.id.image_region_classifier);
        testImage.setImageBitmap(scaledRegion);

        // A mutable ARGB_8888 copy of the first test image is scaled to 450 by 450. That one
        // bitmap is both what the detector sees and what is displayed.
        Bitmap odImage = PicProcess.scaleImage(src.copy(Bitmap.Config.ARGB_8888, true),450,450);
        mObjectDetectTester = new BaseTester(odImage, new NPEObjectDetectionClassifier(), mLocalModelsMap.get("object_detection_classifier"), getActivity().getApplication());
        testImage = v.findViewById(R.id.image_object_detection);
        testImage.setImageBitmap(odImage);
    }

    private void initSwitchButtons(View v){
        Switch s = v.findViewById(R.id.region_classifier);
        s.setOnCheckedChangeListener(this);

        s = v.findViewById(R.id.number_classifier);
        s.setOnCheckedChangeListener(this);

        s = v.findViewById(R.id.object_detection);
        s.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int stateId = 0;
        int resultId = 0;
        BaseTester tester = null;
        switch (buttonView.getId()){
            case R.id.number_classifier:{
                bNumClasifierStart = isChecked;
                stateId = R.id.state_number_classifier;
                resultId = R.id.result_number_classifier;
                break;
            }
            case R.id.object_detection:{
                stateId = R.id.state_object_detection;
                resultId = R.id.result_object_detection;
                tester = mObjectDetectTester;
                bODClasifierStart = isChecked;
                break;
            }
            case R.id.region_classifier:{
                stateId = R.id.state_region_classifier;
                resultId = R.id.result_region_classifier;
                tester = mRegionTester;
                bRegionClassifiertart = isChecked;
                break;
            }
            default:
                break;
        }
        if (stateId == R.id.state_number_classifier) {
            TextView txtState = mRootView.findViewById(stateId);
            TextView txtResult = mRootView.findViewById(resultId);
            // The number result is set to "testing", while the other two tests clear their result
            // text.
            txtResult.setText("testing");
            txtState.setText(isChecked ? "started ":"stopped ");
            if (isChecked){
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        mRgbNumTester.start();
                        mBinNumTester.start();
                    }
                });
            }else{
                mH.post(new Runnable() {
                    @Override
                    public void run() {
                        mRgbNumTester.stop();
                        mBinNumTester.stop();
                    }
                });
            }
        }else{
            // A zero id means the switch matched no case in the switch statement above.
            if(stateId!=0 && resultId != 0){
                TextView txtState = mRootView.findViewById(stateId);
                TextView txtResult = mRootView.findViewById(resultId);
                txtResult.setText("");
                txtState.setText(isChecked ? "started ":"stopped ");
                if (tester!=null){
                    if (isChecked) {
                        // tester is assigned more than once, so it is not effectively final. The
                        // anonymous Runnable can only capture this final local copy.
                        BaseTester runnableTester = tester;
                        mH.post(new Runnable() {
                            @Override
                            public void run() {
                                runnableTester.start();
                            }
                        });
                    }else{
                        BaseTester runnableTester = tester;
                        mH.post(new Runnable() {
                            @Override
                            public void run() {
                                runnableTester.stop();
                            }
                        });
                    }
                }
            }
		}
    }

    /**
     * Runs each enabled test synchronously on the handler thread and shows the poll time, a colon
     * and the result. For the number test both testers run, but only the RGB tester's string is
     * displayed.
     */
    private void updateUI(){
        mDate.setTime(System.currentTimeMillis());
        String timeString = mSimpleDateFormat.format(mDate);
        if (bNumClasifierStart) {
            String result = mRgbNumTester.test();
            mBinNumTester.test();
            TextView v = mRootView.findViewById(R.id.result_number_classifier);
            v.setText(timeString + ":" + result);
        }
        if (bRegionClassifiertart) {
            String result = mRegionTester.test();
            TextView v = mRootView.findViewById(R.id.result_region_classifier);
            v.setText(timeString + ":" + result);
        }
        if (bODClasifierStart) {
            String result = mObjectDetectTester.test();
            TextView v = mRootView.findViewById(R.id.result_object_detection);
            v.setText(timeString + ":" + result);
        }


    }
}
