/*
 * Watches screen captures for scene id 301003 and, while that id is present, shows a button that
 * toggles a float panel; starting from the panel launches one worker thread. The worker captures
 * the screen, reads store heroes and gold through local models, taps the store slots whose heroes
 * are in the panel's selection, and taps refresh when nothing was bought. Taps use fixed
 * per-resolution coordinates from clickResolutions. inStoreState changes only on the UI thread in
 * intoStore and outToStore, while start, stop and liveness checks of the worker are synchronized
 * on the adapter. Leaving the scene, an outside action channel or destroy stops the worker, with a
 * toast giving the reason.
 */
package com.xiaomi.venus.gameaitftlib.gamestepadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.bean.net.LocalModelResponse;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.ScreenShortUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaicommonlib.input.GameAssistInputManager;
import com.xiaomi.venus.gameaitftlib.TftFloatManagerAdapter;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftAutoPickDetail;
import com.xiaomi.venus.gameaitftlib.bean.errorcache.TftAutoPickErrorStopException;
import com.xiaomi.venus.gameaitftlib.bean.model.TftMoneyDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftSceneDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftStoreHeroDetail;
import com.xiaomi.venus.gameaitftlib.bean.model.TftStoreInfoDetail;
import com.xiaomi.venus.gameaitftlib.utils.TftLocalModelUtils;
import com.xiaomi.venus.gameaitftlib.utils.TftOcrUtils;
import com.xiaomi.venus.gameaitftlib.widget.TftAutoPickButton;
import com.xiaomi.venus.gameaitftlib.widget.TftAutoPickFloatView;
import com.xiaomi.venus.gameaitftsolib.TftAiModelStaticControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TftAutoPickStepAdapter extends BaseGameStepAdapter<TftFloatManagerAdapter> {
    /**
     * Keys of clickResolutions; the string from TftStoreHeroDetail.getBitmapResolution() must
     * match one of them exactly, in this same form, or the worker stops with an
     * unsupported-resolution message.
     */
    private static final String RESOLUTION_2400_1080 = "2400*1080";
    private static final String RESOLUTION_2772_1280 = "2772*1280";
    private static final String RESOLUTION_3008_1880 = "3008*1880";
    private static final String TAG = "TftAutoPickStepAdapter";

    //2400*1080拿牌坐标，干脆写死了
    private static final Point clickResolution2400_1080_1 = new Point(592, 145);
    private static final Point clickResolution2400_1080_2 = new Point(980, 145);
    private static final Point clickResolution2400_1080_3 = new Point(1370, 145);
    private static final Point clickResolution2400_1080_4 = new Point(1765, 145);
    private static final Point clickResolution2400_1080_5 = new Point(2165, 145);
    private static final Point clickResolution2400_1080_refresh = new Point(2240, 700);
    /**
     * Tap targets for 2400*1080 in fixed order: indexes 0 to 4 are matched to getHeroList()
     * indexes in checkToBuy and index 5 is used for refresh, so the add order in the static block
     * must stay as it is.
     */
    private final static List<Point> clickResolution2400_1080 = new ArrayList<Point>();

    //2772*1280拿牌坐标，干脆写死了
    private static final Point clickResolution2772_1280_1 = new Point(620, 154);
    private static final Point clickResolution2772_1280_2 = new Point(1124, 154);
    private static final Point clickResolution2772_1280_3 = new Point(1504, 154);
    private static final Point clickResolution2772_1280_4 = new Point(2005, 154);
    private static final Point clickResolution2772_1280_5 = new Point(2455, 154);
    private static final Point clickResolution2772_1280_refresh = new Point(2503, 845);
    private final static List<Point> clickResolution2772_1280 = new ArrayList<Point>();

    //3008*1880拿牌坐标，干脆写死了
    private static final Point clickResolution3008_1880_1 = new Point(900, 1647);
    private static final Point clickResolution3008_1880_2 = new Point(1300, 1647);
    private static final Point clickResolution3008_1880_3 = new Point(1650, 1647);
    private static final Point clickResolution3008_1880_4 = new Point(2050, 1647);
    private static final Point clickResolution3008_1880_5 = new Point(2400, 1647);
    private static final Point clickResolution3008_1880_refresh = new Point(548, 1725);
    private final static List<Point> clickResolution3008_1880 = new ArrayList<Point>();

    /**
     * Maps each resolution key to its six tap points; the static blocks fill it once and the
     * worker only reads it.
     */
    public static final Map<String, List<Point>> clickResolutions = new HashMap<String, List<Point>>();

    static {
        clickResolution2400_1080.add(clickResolution2400_1080_1);
        clickResolution2400_1080.add(clickResolution2400_1080_2);
        clickResolution2400_1080.add(clickResolution2400_1080_3);
        clickResolution2400_1080.add(clickResolution2400_1080_4);
        clickResolution2400_1080.add(clickResolution2400_1080_5);
        clickResolution2400_1080.add(clickResolution2400_1080_refresh);

        clickResolutions.put(RESOLUTION_2400_1080, clickResolution2400_1080);
    }

    static {
        clickResolution2772_1280.add(clickResolution2772_1280_1);
        clickResolution2772_1280.add(clickResolution2772_1280_2);
        clickResolution2772_1280.add(clickResolution2772_1280_3);
        clickResolution2772_1280.add(clickResolution2772_1280_4);
        clickResolution2772_1280.add(clickResolution2772_1280_5);
        clickResolution2772_1280.add(clickResolution2772_1280_refresh);

        clickResolutions.put(RESOLUTION_2772_1280, clickResolution2772_1280);
    }

    static {
        clickResolution3008_1880.add(clickResolution3008_1880_1);
        clickResolution3008_1880.add(clickResolution3008_1880_2);
        clickResolution3008_1880.add(clickResolution3008_1880_3);
        clickResolution3008_1880.add(clickResolution3008_1880_4);
        clickResolution3008_1880.add(clickResolution3008_1880_5);
        clickResolution3008_1880.add(clickResolution3008_1880_refresh);

        clickResolutions.put(RESOLUTION_3008_1880, clickResolution3008_1880);
    }



    private TftAutoPickFloatView tftAutoPickFloatView;
    private TftAutoPickButton tftAutoPickButton;
    /**
     * True while the button is shown; it is written only inside intoStore and outToStore on the UI
     * thread but read on the capture path, hence volatile.
     */
    private volatile boolean inStoreState = false;

    public TftAutoPickStepAdapter(Context context, String packageName, TftFloatManagerAdapter floatManagerAdapter, OnActionListener onActionListener) {
        super(context, packageName, floatManagerAdapter, onActionListener);
        GameAssistInputManager.INSTANCE.init(getContext());
        // Panel callbacks drive the worker: start hands over the panel's detail, and stop passes
        // null so no toast is shown.
        tftAutoPickFloatView = new TftAutoPickFloatView(getContext(), getRunningLifecycleOwner(), new TftAutoPickFloatView.OnActionListener() {
            @Override
            public void onStartAutoPick(TftAutoPickDetail detail) {
                startAutoPickThread(detail);
            }

            @Override
            public void onStopAutoPick() {
                stopAutoPickThread(null);
            }

            @Override
            public void onShowToast(String toast) {
                mFloatManagerAdapter.showToast(toast, 3000);
            }

            @Override
            public void disAttach() {
                mFloatManagerAdapter.dismissAutoPickView();

            }
        });
        // The button toggles the panel: it detaches the panel if attached, otherwise attaches it
        // and records an exposure event.
        tftAutoPickButton = new TftAutoPickButton(getContext(), true, 0, 0, null, new TftAutoPickButton.OnAutoPickButtonClickListener() {
            @Override
            public void onClick() {
                if (tftAutoPickFloatView == null) return;
                if (tftAutoPickFloatView.isAttachedToWindow()) {
                    mFloatManagerAdapter.dismissAutoPickView();
                } else {
                    mFloatManagerAdapter.showAutoPickView(tftAutoPickFloatView);
                    reportAutoPickExpose();
                }
            }
        });
    }

    @Override
    public void onReadyAdapter() {
        super.onReadyAdapter();
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int width, int height, String screenKey) {
        // Recognition is done on the whole bitmap by local models in handleScreenShortBitmapData,
        // so no OCR regions are supplied here.
        return null;
    }

    @Override
    protected long getScreenShortDuration() {
        // Load level 2 lengthens the capture interval from 800 to 1200; any other level gives 800.
        if(TftAiModelStaticControl.getInstance().getCurrentLoadLevel() == 2){
            return 1200;
        }
        return 800;
    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> ocrStrings) {
        // UI work is posted only on a change of state: scene 301003 missing while inStoreState is
        // true posts outToStore, present while false posts intoStore, and repeated captures in the
        // same state post nothing.
        LocalModelResponse<TftSceneDetail>  sceneResponse = TftLocalModelUtils.identifyTftScene(bitmapData , true, getContext());
        if(!sceneResponse.isSuccess() || sceneResponse.getData().getSceneIds() == null || !sceneResponse.getData().containScene("301003")) {
            if(inStoreState) {
                runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        outToStore();
                    }
                });
            }
            return;
        }
        if(!inStoreState) {
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    intoStore();
                }
            });
        }
    }

    private void intoStore() {
        // Several posts can queue before the flag flips, so this re-check lets only the first one
        // act.
        if(inStoreState) return;
        inStoreState = true;
        mFloatManagerAdapter.showAutoPickButtonView(tftAutoPickButton);
    }

    private void outToStore() {
        // The stop runs before the flag check so a worker is stopped even if the button was never
        // shown; its toast appears only if a worker was actually live.
        stopAutoPickThread(new TftAutoPickErrorStopException("退出商店，自动D牌停止"));
        if(!inStoreState) return;
        inStoreState = false;
        mFloatManagerAdapter.dismissAutoPickButtonView();
        mFloatManagerAdapter.dismissAutoPickView();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        // Clears the shared running flag, then outToStore stops any worker and removes both views.
        TftTempDataManager.getInstance().setTftAutoPickRunning(false);
        outToStore();
    }

    @Override
    public void onActionChannelChange(String channel) {
        super.onActionChannelChange(channel);
        // Any channel not containing this package stops a running worker, except a channel equal
        // to the panel class's canonical name.
        if (!channel.contains(getPackageName()) && !TextUtils.equals(channel, TftAutoPickFloatView.class.getCanonicalName())) {
            stopAutoPickThread(new TftAutoPickErrorStopException("功能已停止"));
        }
    }

    private MAutoPickThread autoPickThread;
    /**
     * A worker counts as running only if it exists and its own checkRun passes; all three methods
     * here lock the adapter, so a start cannot interleave with a stop.
     */
    private synchronized boolean checkAutoPickRunning() {
        return autoPickThread != null && autoPickThread.checkRun();
    }
    private synchronized void startAutoPickThread(TftAutoPickDetail tftAutoPickDetail) {
        // A second start while running is ignored; otherwise the stop with null drops a finished
        // worker reference without a toast before the new one starts.
        if(checkAutoPickRunning()) return;
        stopAutoPickThread(null);
        TftTempDataManager.getInstance().setTftAutoPickRunning(true);
        autoPickThread = new MAutoPickThread(tftAutoPickDetail);
        autoPickThread.start();
    }

    private synchronized void stopAutoPickThread(Exception e) {
        // Captured before stopping so the toast is shown only for a worker that was live; stopTask
        // merely clears a flag and the thread exits at its next checkRun.
        boolean start = checkAutoPickRunning();
        if(autoPickThread != null) {
            autoPickThread.stopTask();
            autoPickThread = null;
        }
        TftTempDataManager.getInstance().setTftAutoPickRunning(false);
        if(start && e != null) {
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the UI thread; if a new worker has started by then, the stale
                    // message is dropped. Messages of TftAutoPickErrorStopException are shown as
                    // they are, and any other exception gets a generic text.
                    if(checkAutoPickRunning()) return;
                    String hint = null;
                    if(e instanceof TftAutoPickErrorStopException) {
                        hint = e.getMessage();
                    } else {
                        hint = "自动D牌意外停止！";
                    }
                    if(!TextUtils.isEmpty(hint)) {
                        mFloatManagerAdapter.showToast(hint,3000);
                    }
                }
            });
        }
    }

    /**
     * Loop per pass: capture and read the store, decide whether it changed, buy selected heroes,
     * refresh when nothing was bought, sleep 400 and repeat until checkRun fails or a stop rule
     * ends it.
     */
    private class MAutoPickThread extends Thread {

        private volatile boolean isStart = false;
        /**
         * Set once a refresh has been tapped or refused for a store without a purchase; cleared
         * when a new store arrives or something is bought, so refresh is tried once per store.
         */
        private boolean isNewRefresh = false;
        /**
         * Consecutive passes where the store did not count as changed; above 3 the worker stops.
         */
        private int recognitionErrorCount = 0;
        /**
         * Consecutive captures that returned null.
         */
        private int nullTimes = 0;
        /**
         * Consecutive gold shortages from buying or refreshing; above 3 the worker stops, and a
         * tapped refresh resets it.
         */
        private int noMoneyTimes = 0;


        /**
         * Last accepted store. checkToBuy marks its heroes as bought, so keeping it across
         * unchanged captures prevents the same slot from being tapped again.
         */
        private volatile TftStoreHeroDetail cacheDetail;
        private TftAutoPickDetail tftAutoPickDetail;
        public MAutoPickThread(TftAutoPickDetail tftAutoPickDetail) {
            super("MAutoPickThread");
            this.tftAutoPickDetail = tftAutoPickDetail;
        }

        @Override
        public synchronized void start() {
            // The flag is set before the thread starts so the first checkRun in run() already
            // passes.
            isStart = true;
            super.start();
        }

        public synchronized void stopTask() {
            isStart = false;
        }

        @Override
        public void run() {
            while (checkRun()) {
                TftStoreHeroDetail thisDetail = null;
                try {
                    // lastTime is true only when exactly three captures in a row were null; after
                    // a fourth the count passes 3 and the flag stays false until a valid capture
                    // resets it.
                    thisDetail = screenShortToOcrStoreHero(nullTimes == 3);
                    if(thisDetail == null) {
                        nullTimes++;
                    } else {
                        nullTimes = 0;
                    }
                } catch (Exception e) {
                    // Capture failures, including the scene and gold checks thrown inside, stop
                    // the worker with that exception's message as the toast.
                    stopAutoPickThread(e);
                    return;
                }
                if (!checkRun()) return;
                // Example: the same heroes as cacheDetail with noMoneyTimes 0 give false; the same
                // heroes with noMoneyTimes 1 give true, so a store waiting on gold is checked
                // again instead of counting as an error.
                boolean isRefresh = thisDetail != null && (cacheDetail == null || !cacheDetail.heroEqual(thisDetail) || noMoneyTimes != 0);
                if (isRefresh) {
                    cacheDetail = thisDetail;
                    recognitionErrorCount = 0;
                    isNewRefresh = false;
                } else {
                    // A null capture drops the cache and, after a refresh attempt, the new read
                    // replaces it; otherwise the cache keeps its bought marks.
                    if (thisDetail == null || isNewRefresh) {
                        cacheDetail = thisDetail;
                    }
                    recognitionErrorCount++;
                    // The fourth consecutive unchanged pass stops: a null capture reports a
                    // recognition failure, a pending refresh that left the store unchanged reports
                    // a network problem, and an unchanged store after buying reports a full bench.
                    if (recognitionErrorCount > 3) {
                        if(thisDetail == null) {
                            stopAutoPickThread(new TftAutoPickErrorStopException("一键梭哈停止，识别异常~"));
                        }else if(isNewRefresh){
                            stopAutoPickThread(new TftAutoPickErrorStopException("一键梭哈停止，网络异常~"));
                        }else{
                            stopAutoPickThread(new TftAutoPickErrorStopException("一键梭哈停止，备战席满了~"));
                        }
                        return;
                    }
                }
                if (cacheDetail != null) {
                    // Tap points come from the captured bitmap's resolution; an unknown key stops
                    // the worker.
                    List<Point> clickPoints = clickResolutions.get(cacheDetail.getBitmapResolution());
                    if (clickPoints == null) {
                        stopAutoPickThread(new TftAutoPickErrorStopException("当前自动D牌不在支持分辨率范围"));
                        return;
                    }
                    try {
                        boolean moneyUnder = checkToBuy(cacheDetail, clickPoints);
                        if (!checkRun()) return;
                        // continue skips the 400 sleep, so a gold shortage is rechecked at once;
                        // four in a row stop the worker.
                        if (moneyUnder) {
                            noMoneyTimes++;
                            if (noMoneyTimes > 3) {
                                stopAutoPickThread(new TftAutoPickErrorStopException("一键梭哈停止，金币不足~"));
                                return;
                            }
                            continue;
                        }
                    } catch (Exception e) {
                        stopAutoPickThread(e);
                        return;
                    }
                    // After a purchase the flag is cleared so the next pass rereads the store
                    // before any refresh; without one, refresh is attempted only while the flag is
                    // still clear.
                    if (cacheDetail.hasBuy()) {
                        isNewRefresh = false;
                    } else if (!isNewRefresh) {
                        isNewRefresh = true;
                        // Refresh only if the gold left after paying for it stays at or above the
                        // limit: money 12, refresh cost 2, limit 5 leaves 10 and taps; money 6
                        // leaves 4 and counts a shortage.
                        if (cacheDetail.getMoney() - cacheDetail.getRefreshMoney() >= tftAutoPickDetail.getRealLimitMinMoney()) {
                            LogUtils.d(TAG, "点击刷新");
                            noMoneyTimes = 0;
                            // index 5 is the refresh button
                            clickPoint(clickPoints.get(5));
                        } else {
                            noMoneyTimes++;
                            if (noMoneyTimes > 3) {
                                stopAutoPickThread(new TftAutoPickErrorStopException("一键梭哈停止，金币不足~"));
                                return;
                            }
                            continue;
                        }
                    }
                }
                if (!checkRun()) return;
                try {
                    // Pause between passes; stopTask does not interrupt it, so a stop can take up
                    // to this delay plus the current capture.
                    Thread.sleep(400);
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Returns true when gold is short: nothing was bought and a selected hero could not be afforded
        private boolean checkToBuy(TftStoreHeroDetail thisDetail, List<Point> clickPoints) throws Exception {
            long money = thisDetail.getMoney();
            // Gold at or below the limit counts as a shortage straight away, e.g. money 4 with
            // limit 4.
            if(money <= tftAutoPickDetail.getRealLimitMinMoney()) return true;
            boolean clickToBuy = false;
            boolean moneyUnder = false;
            for (int i = 0; i < thisDetail.getHeroList().size(); i++) {
                // The throw ends run() through its catch; no toast follows because the worker no
                // longer counts as running.
                if (!checkRun()) throw new TftAutoPickErrorStopException("停止了");
                TftStoreHeroDetail.HeroDetail item = thisDetail.getHeroList().get(i);
                // Candidates are slots not yet marked bought whose recognized name is in the
                // selection.
                if(!item.isBuyState() && !TextUtils.isEmpty(item.getHero())
                        && tftAutoPickDetail.containsSelectHero(item.getHero())) {
                    // Example with money 10 and limit 4: a hero costing 3 leaves 7 and is bought,
                    // one costing 7 leaves 3 and marks a shortage.
                    if(money - item.getHeroMoney() >= tftAutoPickDetail.getRealLimitMinMoney()){
                        clickToBuy = true;
                        // Marked before the tap so a cached store reused on a later pass skips
                        // this slot.
                        item.setBuyState(true);
                        LogUtils.d(TAG, "MAutoPickThread clickToBuy index="+i+"  heroName=" + item.getHero());
                        clickPoint(clickPoints.get(i));
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ignore) {
                        }
                    } else {
                        moneyUnder = true;
                    }
                }
            }
            return !clickToBuy && moneyUnder;
        }

        /**
         * One frame runs through the scene, store and gold models; each failure throws a
         * TftAutoPickErrorStopException whose message becomes the stop toast, and a result failing
         * checkValid returns null for run() to count.
         */
        private TftStoreHeroDetail screenShortToOcrStoreHero(boolean lastTime) throws Exception {
            Bitmap bitmap = ScreenShortUtils.getScreenShort(mFloatManagerAdapter.getWindowManager(), getScreenShortType());
            try {
                if(bitmap == null) throw new TftAutoPickErrorStopException("截图失败");
                BitmapData bitmapData = new BitmapData(bitmap);
                LocalModelResponse<TftSceneDetail> sceneResponse = TftLocalModelUtils.identifyTftScene(bitmapData, false, getContext());
                if(!sceneResponse.isSuccess() || sceneResponse.getData() == null || sceneResponse.getData().getSceneIds() == null || !sceneResponse.getData().getSceneIds().contains("301003")) {
                    throw new TftAutoPickErrorStopException("非购牌场景");
                }
                // The isPositiveLand value from the scene result is passed to the store, OCR and
                // gold reads that follow.
                boolean isPositiveLand = sceneResponse.getData().isPositiveLand();
                LocalModelResponse<TftStoreInfoDetail> storeResponse = TftLocalModelUtils.identifyTftStore(bitmapData, isPositiveLand, true, true);
                if(!storeResponse.isSuccess() || storeResponse.getData() == null) throw new TftAutoPickErrorStopException("当前原画转存分辨率不在支持范围 or 识别失败");
                TftOcrUtils.improveTftStoreInfoDetail(storeResponse.getData(), isPositiveLand, bitmapData);

                LocalModelResponse<TftMoneyDetail> moneyResponse = TftLocalModelUtils.identifyTftMoney(bitmapData, isPositiveLand);
                if(!moneyResponse.isSuccess() || moneyResponse.getData() == null) {
                    // The message depends on whether this worker has accepted a store before.
                    throw new TftAutoPickErrorStopException(cacheDetail == null ? "不在商店，无法开启" : "退出商店，截图停止");
                }
                String money = moneyResponse.getData().getGold();

                TftStoreHeroDetail tftStoreHeroDetail = new TftStoreHeroDetail(bitmapData.getResolution(), money, storeResponse.getData());
                if(!tftStoreHeroDetail.checkValid(lastTime)){
                    return null;
                }

                return tftStoreHeroDetail;
            }finally {
                // Recycled after every read, also when it throws, so each pass frees its capture.
                if(bitmap != null) bitmap.recycle();
            }
        }

        private void clickPoint(Point point) {
            // Coordinates are screen pixels taken from clickResolutions.
            GameAssistInputManager.INSTANCE.createClickGesture(point.x, point.y);
        }

        private boolean checkRun() {
            // Stops on a stopTask call, on the adapter's isRunning() turning false, or when no
            // detail was given.
            return isStart && isRunning() && tftAutoPickDetail != null;
        }
    }
    private void reportAutoPickExpose() {
        // Records an exposure event each time the button opens the panel.
        Map<String, Object> params = new HashMap<>();
        params.put("item_pos", "item_ai_automaticstuding");
        EventTrackManager.getInstance().trackExpose(params);
    }
}
