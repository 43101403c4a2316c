/*
 * Watches periodic game screenshots for a boss scene and, once per visit, asks a server for a
 * matching tip and shows it as a floating view. Each frame goes through the local scene check,
 * then OCR of the boss name, then a UI-thread step that filters repeats and starts an asynchronous
 * server lookup. That lookup's result either shows a MingchaoTipsView or is dropped as a repeat.
 * bossCheckState marks a lookup in flight and sets the screenshot interval; hasShowBossData marks
 * that the current scene was already handled. The last name, URL and tip time are static, so the
 * ten-minute repeat filter spans all instances and adapter restarts.
 */
package com.xiaomi.venus.gameaimingchaolib.gamestepadapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.floatview.HolderViewAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.utils.IntentUriHelper;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaimingchaolib.MingchaoFloatManagerAdapter;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoLocalBossSceneDetail;
import com.xiaomi.venus.gameaimingchaolib.bean.MingchaoServerScene;
import com.xiaomi.venus.gameaimingchaolib.utils.MingchaoLocalModelUtils;
import com.xiaomi.venus.gameaimingchaolib.utils.MingchaoServerModelUtils;
import com.xiaomi.venus.gameaimingchaolib.widget.tipview.MingchaoTipsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MingchaoBossStepAdapter extends BaseGameStepAdapter<MingchaoFloatManagerAdapter> {
    public static final String TAG = "MingchaoBossStepAdapter";

    /**
     * True from startBossCheck until resetBossCheck, which covers the whole pending server lookup;
     * while set, frames are dropped and queued UI steps return early. Volatile so reads outside
     * the synchronized start/reset methods see the latest value.
     */
    private volatile boolean bossCheckState = false;
    /**
     * Set only after a server lookup succeeds, whether or not a tip was shown. It is cleared by
     * any frame that is not a confirmed boss scene and by start/stop, so one continuous boss scene
     * triggers at most one successful lookup.
     */
    private volatile boolean hasShowBossData = false;

    /**
     * Static, so shared by every instance and kept across onStartAdapter/onStopAdapter, which
     * reset only the instance flags. With lastBossTipTime these record the last tip actually
     * shown.
     */
    private static String lastBossName;
    private static String lastServerSceneUrl;


    private static final String RESOLUTION_1848_848 = "1848*848";
    private static final OcrRegional ocrResolution1848_848_boss = new OcrRegional(707, 17, 1149, 39);
    private static final List<OcrRegional> ocrResolution1848_848 = new ArrayList<>();

    private static final String RESOLUTION_2336_1080 = "2336*1080";
    private static final OcrRegional ocrResolution2336_1080_boss = new OcrRegional(884, 19, 1457, 52);
    private static final List<OcrRegional> ocrResolution2336_1080 = new ArrayList<>();

    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final OcrRegional ocrResolution2400_1080_boss = new OcrRegional(950, 23, 1450, 51);
    private static final List<OcrRegional> ocrResolution2400_1080 = new ArrayList<>();

    private static final String RESOLUTION_2408_1080 = "2408*1080";
    private static final OcrRegional ocrResolution2408_1080_boss = new OcrRegional(950, 23, 1450, 51);
    private static final List<OcrRegional> ocrResolution2408_1080 = new ArrayList<>();

    private static final String RESOLUTION_3200_1440 = "3200*1440";
    private static final OcrRegional ocrResolution3200_1440_boss = new OcrRegional(1250, 28, 1950, 69);
    private static final List<OcrRegional> ocrResolution3200_1440 = new ArrayList<>();

    private static final String RESOLUTION_3008_1880 = "3008*1880";
    private static final OcrRegional ocrResolution3008_1880_boss = new OcrRegional(1075, 23, 1933, 84);
    private static final List<OcrRegional> ocrResolution3008_1880 = new ArrayList<>();
    /**
     * Maps a resolution key in width*height form to a one-element list holding the boss-name
     * region for that size. 2400*1080 and 2408*1080 use identical numbers.
     */
    public static final Map<String,List<OcrRegional>> ocrResolutions = new HashMap<>();
    static {
        ocrResolution1848_848.add(ocrResolution1848_848_boss);
        ocrResolutions.put(RESOLUTION_1848_848,ocrResolution1848_848);

        ocrResolution2336_1080.add(ocrResolution2336_1080_boss);
        ocrResolutions.put(RESOLUTION_2336_1080,ocrResolution2336_1080);

        ocrResolution2400_1080.add(ocrResolution2400_1080_boss);
        ocrResolutions.put(RESOLUTION_2400_1080,ocrResolution2400_1080);

        ocrResolution2408_1080.add(ocrResolution2408_1080_boss);
        ocrResolutions.put(RESOLUTION_2408_1080,ocrResolution2408_1080);

        ocrResolution3200_1440.add(ocrResolution3200_1440_boss);
        ocrResolutions.put(RESOLUTION_3200_1440,ocrResolution3200_1440);

        ocrResolution3008_1880.add(ocrResolution3008_1880_boss);
        ocrResolutions.put(RESOLUTION_3008_1880,ocrResolution3008_1880);
    }
    public MingchaoBossStepAdapter(Context context, String gamePackageName, MingchaoFloatManagerAdapter floatManagerAdapter, BaseGameStepAdapter.OnActionListener onActionListener) {
        super(context, gamePackageName, floatManagerAdapter, onActionListener);
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        LogUtils.d(TAG,"开启鸣潮BOSS图像识别");
        hasShowBossData = false;
        resetBossCheck();
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        LogUtils.d(TAG,"关闭鸣潮BOSS图像识别");
        hasShowBossData = false;
        // A lookup still pending at stop is abandoned: once the flag is cleared here, its
        // onChanged sees bossCheckState false and returns without showing a tip.
        resetBossCheck();
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
    }
    /**
     * Synchronized and idempotent: handleUpdateScreenShortState runs only on a real false-to-true
     * change, so a second caller cannot start a second check.
     */
    private synchronized void startBossCheck(){
        if(bossCheckState){
            return;
        }
        bossCheckState = true;
        handleUpdateScreenShortState();
    }
    private synchronized void resetBossCheck(){
        if(!bossCheckState){
            return;
        }
        bossCheckState = false;
        handleUpdateScreenShortState();
    }

    @Override
    protected long getScreenShortDuration() {
        // Returns 0 while a lookup is pending and 1000 otherwise. startBossCheck and
        // resetBossCheck change the flag right before calling handleUpdateScreenShortState.
        return bossCheckState?0:1000;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData data,Map<OcrRegional,String> ocrResultMap) {
        // Frames arriving during a pending lookup are skipped entirely, including the local scene
        // check.
        if(bossCheckState){
            return;
        }
        LocalModelResponse<MingchaoLocalBossSceneDetail> response  =
                MingchaoLocalModelUtils.checkBossScene(data);
        // A failed local check or a non-boss frame falls to the else branch and clears
        // hasShowBossData. Leaving the scene and coming back therefore allows a new lookup.
        if(response.isSuccess()&&response.getData().isBossScene()){
            if(hasShowBossData){
                return;
            }
            LogUtils.d(TAG,"识别到BOSS场景 开始ocr");
            String ocrResult=MingchaoLocalModelUtils.getBossOcrResult(data);
            // An empty OCR result sends nothing. hasShowBossData stays false, so the next boss
            // frame tries OCR again.
            if(!TextUtils.isEmpty(ocrResult)){
                LogUtils.d(TAG,"ocrResult="+ocrResult);
                handleBossScene(ocrResult);
            }
        }else {
            hasShowBossData =false;
        }
    }
    private void handleBossScene(String ocrResult){
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // State is checked again here because a lookup may have started, or the adapter
                // may have stopped, between posting and running.
                if(bossCheckState){
                    return;
                }
                if(!isRunning()){
                    return;
                }

                // Example: a tip for name "A" shown at minute 0. "A" read again at minute 4
                // returns here; at minute 11 it passes. While lastServerSceneUrl is still null,
                // nothing is filtered.
                if(!TextUtils.isEmpty(lastServerSceneUrl)
                        &&TextUtils.equals(ocrResult,lastBossName)
                        &&SystemClock.elapsedRealtime()-lastBossTipTime<10*60*1000){
                    LogUtils.i(getTag(),"lastBossName = "+lastBossName+"  相同场景在10分钟之内提示过，不再给予ai提示");
                    return;
                }

                LogUtils.i(getTag(),"ocrResult = "+ocrResult);
                // The flag is raised before the request so no further frames are processed while
                // it is pending.
                startBossCheck();
                MingchaoServerModelUtils.asynBossScene(getPackageName(),ocrResult)
                        .observe(getRunningLifecycleOwner(),
                                new Observer<NetResponse<MingchaoServerScene>>() {
                                    @Override
                                    public void onChanged(NetResponse<MingchaoServerScene> response) {
                                        if(!bossCheckState){
                                            return;
                                        } 
                                        if(response.isSuccess()){
                                            LogUtils.d(TAG,"handleBossScene 响应成功 远端模型数据=" +
                                                    new Gson().toJson(response.getData()));
                                            // Set on any successful response, even when the tip
                                            // below is suppressed. A failed response leaves it
                                            // false, so the next boss frame retries.
                                            hasShowBossData = true;
                                            // A second repeat filter, keyed by URL instead of OCR
                                            // text. Two differently read names that map to the
                                            // same URL within ten minutes show only one tip, and
                                            // the stored name and time stay unchanged.
                                            if(SystemClock.elapsedRealtime()-lastBossTipTime<10*60*1000
                                                    &&TextUtils.equals(lastServerSceneUrl,response.getData().getUrl())){
                                                LogUtils.d(TAG,"handleBossScene 服务器结果命中10分钟前缓存，不展示tips");
                                            }else {
                                                showSceneBossTip(ocrResult,response.getData());
                                                lastBossName=ocrResult;
                                                lastServerSceneUrl=response.getData().getUrl();
                                                lastBossTipTime=SystemClock.elapsedRealtime();
                                            }
                                        }else {
                                            LogUtils.d(TAG,"handleBossScene 响应失败 code="+response.getCode()
                                                    +"  msg="+response.getMsg());
                                        }
                                        // Runs after success and failure alike, so capture returns
                                        // to the 1000 value and frames are processed again.
                                        resetBossCheck();
                                    }
                                });
            }
        });
    }
    // Starts one interval in the past so the first tip is never suppressed.
    private static long lastBossTipTime = -10*60*1000;
    private void showSceneBossTip(String ocrResult,MingchaoServerScene data){
        MingchaoTipsView tipsView = new MingchaoTipsView(getContext(),
                0,5000,data.getTitle(),data.getSubTitle(),new HolderViewAdapter(){
            @Override
            public void finishStage() {
                // resetBossCheck returns at once when no check is active, so after onChanged has
                // already reset, this call changes nothing.
                if(MingchaoBossStepAdapter.this.isRunning()){
                    resetBossCheck();
                }
            }
        }, new MingchaoTipsView.MingchaoTipsOnClickListener() {
            @Override
            public void onClick(View floatImageView,int from) {
                IntentUriHelper.jumpByUrl(MingchaoBossStepAdapter.this.getContext(),data.getUrl(),true,from);
            }
        });
        tipsView.setReportData(createReportData(ocrResult,data.getTitle(),data.getUrl()));
        mFloatManagerAdapter.tipViewAttachToWindow(tipsView);
    }

    /**
     * The content argument receives the tip URL and is stored under clickUrl. A null or empty
     * title or URL leaves its key out, while cvOutput is always present.
     */
    public Map<String,Object> createReportData(String ocrResult,String title,String content){
        Map<String,Object> data= new HashMap<>();
        data.put("item_pos", "item_ai_tip");
        data.put("feature_key", "venus_gameai_mingchao_boss_operate");
        data.put("cvOutput",ocrResult);
        if(!TextUtils.isEmpty(title)){
            data.put("content",title);
        }
        if(!TextUtils.isEmpty(content)){
            data.put("clickUrl",content);
        }
        return data;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int cropWidth, int cropHeight, String resolution) {
        // Returns null; the boss name is read instead by MingchaoLocalModelUtils.getBossOcrResult
        // inside handleScreenShortBitmapData.
        return null;
    }
}
