/*
 * Drives a screen-recognition state machine for one game: on each doMonitor call it screenshots
 * the display, crops and scales one region per model listed by the current pipeline state, and
 * hands each crop to a worker as a machine-learning job tagged with that model's channel. Worker
 * results and internally emitted events both arrive on EventHandler, which selects the current
 * state's matching events through getEvents and runs their actions through doAction. Actions can
 * fold results into status-board counters, start or end recordings through RecorderService, change
 * match bookkeeping and request a state change. State changes are queued to StateHandler, which
 * swaps nowState and runs the new state's entry actions. Both handlers are built in start(), so
 * start() must run before events, transitions or fade-in.
 */
package com.xiaomi.migameservice.monitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.MainApplication;
import com.xiaomi.migameservice.light.data.MobaLightData;
import com.xiaomi.migameservice.ml.MLState;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.ml.Worker;
import com.xiaomi.migameservice.ml.WorkerFarm;
import com.xiaomi.migameservice.ml.datas.Image;
import com.xiaomi.migameservice.ml.datas.ImagesFeature;
import com.xiaomi.migameservice.ml.datas.JobResult;
import com.xiaomi.migameservice.ml.runnables.CommonRegionRunnable;
import com.xiaomi.migameservice.ml.runnables.NumberRecognizeRunnable;
import com.xiaomi.migameservice.monitor.base.Monitor;
import com.xiaomi.migameservice.protocol.Action;
import com.xiaomi.migameservice.protocol.Event;
import com.xiaomi.migameservice.protocol.ModelBrief;
import com.xiaomi.migameservice.protocol.Pipeline;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.statusboard.PipelineStatusBoard;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.migameservice.utils.PicProcess;
import com.xiaomi.platform.BasePlatformApi;
import com.xiaomi.platform.PlatformConstants;
import com.xiaomi.recorder.RecorderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The monitor tag comes from the pipeline's gameTag, and interval() and fadeOutThreshold() hand
 * the two timing constants below to the base Monitor.
 */
public class PipelineMonitor extends Monitor {
    private static final String TAG = PipelineMonitor.class.getSimpleName();

    private Application mAppContext;
    private GameKeys mGameKeys;
    private String mGameName;

    private MachineLearningManager mMLManager;
    private WindowManager mWindowManager;

    private WorkerFarm mWorkerFarm;

    private PipelineStatusBoard mStatusBoard;

    /**
     * Milliseconds, returned by interval().
     */
    private final long MONITOR_INTERVAL = 2000;
    /**
     * 20 * 1000 = 20000 ms, returned by fadeOutThreshold().
     */
    private final long MONITOR_FADE_OUT_THRESHOLD = 20 * 1000;

    private Pipeline mPipeline = null;
    private EventHandler mEventHandler;
    private StateHandler mStateHandler;

    // fully qualified: the inherited Thread.State would shadow an import
    private Map<String, com.xiaomi.migameservice.protocol.State> mPipelineStates = new HashMap<>();
    /**
     * Keyed by modelName; doModel looks up crop rectangle and input size here.
     */
    private Map<String, ModelBrief> mPipeLineModels = new HashMap<>();
    /**
     * A model's channel is its index in pipeline.models, e.g. models [a, b] give a→0 and b→1; jobs
     * carry it and results come back with it.
     */
    private Map<String, Integer> mModel2Channel = new HashMap<>();
    private Map<Integer, String> mChannel2Model = new HashMap<>();

    /**
     * Current state; doMonitor reads its models and getEvents its events, and only StateHandler
     * replaces it after construction.
     */
    private com.xiaomi.migameservice.protocol.State nowState = null;

    /**
     * Order matters: the worker farm must assemble the pipeline's workers first, and a failure
     * aborts construction with InitException before any map or status board exists.
     */
    public PipelineMonitor(Application context, GameKeys gameKeys, Pipeline gamepipe) throws InitException {
        super(gamepipe.gameTag);

        mPipeline = gamepipe;
        mAppContext = context;
        mGameKeys = gameKeys;
        mGameName = gameKeys.getTag();

        mWorkerFarm = WorkerFarm.getInstance();
        if (!mWorkerFarm.init(context, mPipeline)) {
            throw new InitException("Pipeline workers assemble failed", null);
        }

        mMLManager = MachineLearningManager.getInstance(context);
        // Work space is prepared once here, before any job can be assigned.
        mMLManager.prepareWorkSpace();
        mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);

        initMonitor();
    }

    public void initMonitor() throws InitException {

        // Duplicate state names keep the last entry in the array.
        for (int i = 0; i < mPipeline.states.length; i++) {
            mPipelineStates.put(mPipeline.states[i].state, mPipeline.states[i]);
        }

        // With duplicate model names the name-keyed maps keep the last index, while mChannel2Model
        // still maps every index to its name.
        for (int i = 0; i < mPipeline.models.length; i++) {
            mPipeLineModels.put(mPipeline.models[i].modelName, mPipeline.models[i]);
            mModel2Channel.put(mPipeline.models[i].modelName, i);
            mChannel2Model.put(i, mPipeline.models[i].modelName);
        }

        try {
            // Every pipeline starts in the state named "app_started".
            nowState = mPipelineStates.get("app_started");
        } catch (Exception exception) {
            throw new InitException("init failed while setting initState", exception);
        }

        mStatusBoard = new PipelineStatusBoard(mAppContext, mGameKeys);

        // The status board takes its record type and match-merge tolerance from the pipeline.
        mStatusBoard.mRecordType = mPipeline.recordType;
        mStatusBoard.setMatchMergeTol(mPipeline.matchMergeTolerance);
    }

    @Override
    protected void doMonitor() {
        Log.i(TAG, "PipelineMonitor-doMonitor");

        // While this service's own package is on top the screenshot would not show the game, so
        // the tick is skipped.
        if (MainApplication.PACKAGE_NAME.equals(getTopPackageName(mAppContext))) {
            Log.d(TAG, "The i19tservice is upon the game window");
            return;
        }

        Bitmap screenshot = takeScreenShot(mWindowManager);
        // scale to the reference resolution unless the product is excepted
        if (!PlatformConstants.SCALE_EXCEPT_PRODUCTS.contains(BasePlatformApi.getProduct())
            && !PlatformConstants.SCALE_EXCEPT_PRODUCTS.contains(BasePlatformApi.getProductWithEncryption())) {
            screenshot = PicProcess.scaleImage(screenshot, 2400, 1080);
        }
        // Without a screenshot no model runs this tick.
        if (screenshot == null) {
            Log.w(TAG, "Can't get screenshot, skipping.");
            return;
        }


        Log.d(TAG, "[State] loop pulse models, now state: " + nowState.state);
        // A state with no models only waits for events or transitions.
        if (nowState.models != null)
            for (String model : nowState.models) {
                doModel(model, screenshot);
            }
        // Recycled only after every model of the state has cropped from it, since doModel reads
        // the same bitmap.
        screenshot.recycle();
    }

    /**
     * Crops the model's cropRect out of the screenshot, scales it to the model's input size, wraps
     * it as a one-image job and assigns it to the model's worker; any failure is logged and skips
     * only this model.
     */
    private void doModel(String model, Bitmap screenshot) {
        // prepare data before assign job (means packaging 'job-related' data)
        ModelBrief modelBrief = mPipeLineModels.get(model);
        Worker modelWorker = mWorkerFarm.getWorkerByModelName(model);

        // A model named by a state but absent from the pipeline or the worker farm is logged and
        // skipped; the caller's loop continues with the next model.
        if (modelBrief == null) {
            Log.e(TAG, "#doModel, can't find expected model: " + model);
            return;
        }
        if (modelWorker == null) {
            Log.e(TAG, "#doModel, can't find worker of modelName: " + model);
            return;
        }

        Log.d(TAG, "#doModel modelName=" + model);
        Rect region = modelBrief.cropRect;
        ImagesFeature job;
        try {
            Bitmap trimmedImg = PicProcess.cropByRect(screenshot, region);
            // Scales only when the crop differs from the model input, e.g. a 300x100 crop for a
            // 150x50 model is scaled, a 150x50 crop is used as is; the last argument is false when
            // the crop is the screenshot itself.
            if (modelBrief.width != trimmedImg.getWidth() || modelBrief.height != trimmedImg.getHeight()) {
                trimmedImg = PicProcess.scaleImage(trimmedImg, modelBrief.width, modelBrief.height, trimmedImg != screenshot);
            }

            Image[] images = new Image[1];
            images[0] = new Image(trimmedImg);
            job = new ImagesFeature(images);
            // A crop of the whole screen is the shared screenshot itself, which the later models
            // still read.
            if (trimmedImg != screenshot) trimmedImg.recycle();
        } catch (Exception ignore) {
            Log.e(TAG, "image preprocess error: " + ignore.getMessage());
            return;
        }

        // The worker's model type picks the runnable; any type other than the two below is logged
        // and gets no job.
        String tmodelType = WorkerFarm.getInstance().getWorkerByModelName(model).getModelType();
        if (tmodelType.equals("image_classifier")) {
            // Passing the model's channel lets EventHandler map the result back to the model name.
            mMLManager.assignJob(CommonRegionRunnable.class.getName(), job, modelWorker,
                                 mModel2Channel.get(model));
        } else if (tmodelType.equals("number_classifier")) {
            mMLManager.assignJob(NumberRecognizeRunnable.class.getName(), job, modelWorker,
                                 mModel2Channel.get(model));
        } else {
            Log.e(TAG, tmodelType + " modelType is not supported!");
        }
    }

    /**
     * Runs one event action in a fixed order: post-processing, light, recording trigger, state
     * request, then match operations.
     */
    private void doAction(Action action, Event event, String modelName, String msg) {
        if (action.postProcess != Action.PostProcessType.NO_PROCESS) {
            Log.d(TAG, "[Action] Pipeline postProcess for " + ((event == null) ? "null" : event.toString()));
            // An event emitted by post-processing is only queued, so it is handled after this
            // action and ahead of the state change requested below, while nowState is still the
            // old state.
            doPostProcess(action.postProcess, modelName, msg);
        }

        if (action.light != Action.LightType.NO_LIGHT) {
            Log.d(TAG, "[Action] Pipeline light for " + ((event == null) ? "null" : event.toString()));
            if (action.light == Action.LightType.KILL_LIGHT) {
                MobaLightData lightData = new MobaLightData(3, 1, -1);
            } else if (action.light == Action.LightType.WIN_LIGHT) {
                MobaLightData lightData = new MobaLightData(2, -1);
            }
        }

        // Recording triggers are suppressed once matchCompletedCallback has set mShowingRampage.
        if (action.trigger != null && !mStatusBoard.mShowingRampage) {
            Log.d(TAG, "[Action] Pipeline trigger for " + ((event == null) ? "null" : event.toString()));
            Intent intent = new Intent(mAppContext, RecorderService.class);
            intent.putExtra("command", 1);
            intent.putExtra("record_params", action.trigger);
            // The snapshot is taken now, so it already holds counters updated by the
            // post-processing above.
            intent.putExtra("statusboard_snapshot", mStatusBoard.generateSnapShoot());

            mAppContext.startService(intent);
        }

        // An empty nextState keeps the current state.
        if (!action.nextState.equals("")) {
            Log.d(TAG, "[Action] Pipeline moving to state: " + action.nextState);
            MoveToState(action.nextState);
        }

        // Match operations run before the queued transition is applied.
        doMatchOps(action);
    }

    /**
     * Maps the action's match operation onto the status board: reset clears records, start gets or
     * creates match info, and both win and defeat end the match through matchComplete.
     */
    private void doMatchOps(Action action) {
        if (action.matchOps != Action.MatchOpsType.NO_OPS) {
            if (action.matchOps == Action.MatchOpsType.RESET_MATCH) {
                Log.d(TAG, "[Action] reset matchInfo");
                mStatusBoard.clearRecord();
            } else if (action.matchOps == Action.MatchOpsType.START_MATCH) {
                Log.d(TAG, "[Action] start match");
                mStatusBoard.getOrCreateMatchInfo();
            } else if (action.matchOps == Action.MatchOpsType.SHOW_WIN) {
                Log.d(TAG, "[Action] Showing SharkTime");
                // A win with endTrigger also asks for the last scene to be recorded with those
                // parameters.
                if (action.endTrigger != null) {
                    Log.d(TAG, "[Action] detected end trigger");
                    matchComplete(action.endTrigger);
                } else {
                    matchComplete();
                }
            }
            else if (action.matchOps == Action.MatchOpsType.SHOW_DEFEAT) {
                Log.d(TAG, "[Action] Showing SharkTime");
                matchComplete();
            }
        }
    }

    /**
     * Entry actions take their own fresh screenshot to run doModels; without one the models are
     * skipped but match operations still run.
     */
    private void doEntryAction(Action action) {
        if (action.doModels != null) {
            Bitmap screenshot = takeScreenShot(mWindowManager);
            if (screenshot == null) {
                Log.w(TAG, "Can't get screenshot, skipping.");
            }
            else {
                for (String str : action.doModels) {
                    Log.d(TAG, "entryActions - doModel " + str);
                    doModel(str, screenshot);
                }
                screenshot.recycle();
            }
        }

        doMatchOps(action);
    }

    /**
     * Turns a model result into a derived event on the status board; NO_PROCESS does nothing.
     */
    private void doPostProcess(Action.PostProcessType processType, String model, String msg) {
        if (processType != Action.PostProcessType.NO_PROCESS) {
            Log.d(TAG, "#doPostProcess modelName=" + model + ", type=" + processType.toString());
        }
        switch (processType) {
            // Counts consecutive equal results, e.g. model kill, stored result "3" with times 2
            // and msg "3" stores 3 and emits "track-kill-3"; msg "4" stores "4" with times 1 and
            // emits "track-kill-1".
            case TRACK_TIMES:
                String resultName = "track-" + model + "-result";
                String timesName = "track-" + model + "-times";
                String result = mStatusBoard.getStringRecord(resultName);
                int newTimes = 1;

                if (result.equals(msg)) {
                    int times = mStatusBoard.getIntRecord(timesName);
                    newTimes = times + 1;
                    mStatusBoard.updateRecordValule(timesName, new MLState<Integer>(newTimes));
                } else {
                    mStatusBoard.updateRecordValule(resultName, new MLState<String>(msg));
                    mStatusBoard.updateRecordValule(timesName, new MLState<Integer>(1));
                }

                String msgX = "track-" + model + "-" + String.valueOf(newTimes);
                EmitEvent(Event.EventType.RESULT_TRACK, model, msgX);
                break;
            // Emits the change from the stored value, e.g. stored "5" and msg "7" emit
            // RESULT_DELTA with "2".
            case CAL_DELTA:
                // compare with the last recorded value of this model
                String lastV = mStatusBoard.getStringRecord(model);
                // The first value only seeds the baseline and emits nothing.
                if ("".equals(lastV)) {
                    // data not initialized
                    Log.d(TAG, "last data not initialized, skip postProcess and update now value");
                    mStatusBoard.updateRecordValule(model, new MLState<String>(msg));
                    return;
                }
                // The new value is stored before parsing, so a non-numeric value makes
                // Integer.parseInt throw after the record has changed.
                mStatusBoard.updateRecordValule(model, new MLState<String>(msg));
                int lastKillCnt = Integer.parseInt(lastV);
                int delta = Integer.parseInt(msg) - lastKillCnt;

                // Only positive deltas are logged, but zero and negative deltas are emitted too.
                if (delta > 0) {
                    Log.d(TAG, "#doPostProcess getting Delta=" + delta + ", last=" + lastV + ", now=" + msg);
                }
                EmitEvent(Event.EventType.RESULT_DELTA, model, String.valueOf(delta));
                break;
        }
    }

    /**
     * Applies queued state transitions on the monitor's looper, so nowState changes only between
     * other messages on that looper.
     */
    private class StateHandler extends Handler {
        protected static final int MOVE_STATE = 0;
        protected static final String BUNDLE_KEY_FROM_STATE = "from_state";
        protected static final String BUNDLE_KEY_NEXT_STATE = "next_state";

        public StateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MOVE_STATE:
                    Bundle bundle = msg.getData();
                    String fromState = bundle.getString(BUNDLE_KEY_FROM_STATE);
                    String nextState = bundle.getString(BUNDLE_KEY_NEXT_STATE);

                    // fromState is the state current when the move was requested.
                    if (mPipelineStates.get(fromState).exitActions != null) {
                        for (Action action : mPipelineStates.get(fromState).exitActions) {
                            // exit actions are not executed
                        }
                    }

                    // Entry actions run after the swap, in array order.
                    nowState = mPipelineStates.get(nextState);
                    DiscoveryHelper.LogStateTransfer(
                            mAppContext, mStatusBoard.mMatchInfo, fromState, nextState);

                    if (nowState.entryActions != null) {
                        for (Action action : nowState.entryActions) {
                            doEntryAction(action);
                        }
                    }
                    break;
            }
        }
    }

    private void MoveToState(String nextState) {
        // Only one transition can be pending; later requests are dropped until it has been
        // handled.
        if (mStateHandler.hasMessages(StateHandler.MOVE_STATE)) {
            Log.w(TAG, "Already have a pending go_to_state, skip requestState of " + nextState);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(StateHandler.BUNDLE_KEY_FROM_STATE, nowState.state);
        bundle.putString(StateHandler.BUNDLE_KEY_NEXT_STATE, nextState);

        // what is left at 0, which is MOVE_STATE, the only case StateHandler handles.
        Message message = Message.obtain();
        message.setData(bundle);
        mStateHandler.sendMessage(message);
    }

    /**
     * The event type travels as its ordinal and is rebuilt with values() on the handler side.
     */
    private void EmitEvent (Event.EventType type, String fromModel, String msg) {
        Log.d(TAG, "Emitting Event(" + type + ", Model_" + fromModel + ", Msg_" + msg + ")");

        Bundle bundle = new Bundle();
        bundle.putInt(EventHandler.BUNDLE_KEY_EVENT_TYPE, type.ordinal());
        bundle.putString(EventHandler.BUNDLE_KEY_FROM_MODEL, fromModel);
        bundle.putString(EventHandler.BUNDLE_KEY_DATA, msg);

        Message message = Message.obtain();
        message.setData(bundle);
        mEventHandler.sendMessage(message);
    }

    /**
     * Receives two kinds of messages: events from EmitEvent, marked by the event_type key, and
     * worker job results, marked by their channel.
     */
    private class EventHandler extends Handler {
        protected static final String BUNDLE_KEY_EVENT_TYPE = "event_type";
        protected static final String BUNDLE_KEY_FROM_MODEL = "from_model";
        protected static final String BUNDLE_KEY_DATA = "data";

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            if (data.containsKey("event_type")) {
                // Only RESULT_DELTA and RESULT_TRACK are acted on in this branch; other types fall
                // through the switch.
                Event.EventType eventType = Event.EventType.values()[data.getInt("event_type", 0)];
                String model = data.getString("from_model");
                String msgStr = data.getString("data");

                switch (eventType) {
                    case RESULT_DELTA:
                    case RESULT_TRACK:
                        ArrayList<Event> eventList = getEvents(eventType, model, msgStr);
                        for (Event event : eventList) {
                            if (event.actions != null) {
                                for (int i = 0; i < event.actions.length; i++) {
                                    doAction(event.actions[i], event, model, msgStr);
                                }
                            }
                        }
                        break;
                }

            } else {

                // A missing channel reads as -1.
                int channel = data.getInt("channel", -1);
                JobResult result = new JobResult<>(data);
                Log.d(TAG, "Get result of channel-" + channel);
                String modelName = mChannel2Model.get(channel);
                String tmodelType = WorkerFarm.getInstance().getWorkerByModelName(modelName).getModelType();
                if (tmodelType.equals("image_classifier")) {
                    @SuppressWarnings("unchecked")
                    String sceneTag = (String) result.getDatas().get("scene");
                    ArrayList<Event> eventList = getEvents(Event.EventType.MODEL_RESULT, modelName, sceneTag);
                    for (Event event : eventList) {
                        if (event.actions != null) {
                            for (int i = 0; i < event.actions.length; i++) {
                                doAction(event.actions[i], event, modelName, sceneTag);
                            }
                        }
                    }
                }
                else if (tmodelType.equals("number_classifier")) {
                    @SuppressWarnings("unchecked")
                    String sceneNum = (String) result.getDatas().get(String.valueOf(0));
                    ArrayList<Event> eventList = getEvents(Event.EventType.MODEL_RESULT, modelName, sceneNum);
                    for (Event event : eventList) {
                        if (event.actions != null) {
                            for (int i = 0; i < event.actions.length; i++) {
                                doAction(event.actions[i], event, modelName, sceneNum);
                            }
                        }
                    }
                }
            }
        }
    }

    // used to filter out events which is matched within current state
    private ArrayList<Event> getEvents(Event.EventType type, String model, String msg) {
        // Keeps the current state's events whose type and model match; with a pattern the msg must
        // fully match the regex and also equal a non-empty event msg, otherwise an empty event msg
        // matches anything. E.g. pattern "\d+" with empty msg accepts "12" and rejects "1a".
        ArrayList<Event> result = new ArrayList<>();

        for (int i = 0; i < nowState.events.length; i++) {
            if (nowState.events[i].type == type
                    && nowState.events[i].model.equals(model)) {
                boolean match = false;
                if (!nowState.events[i].pattern.equals("")) {
                    match = Pattern.matches(nowState.events[i].pattern, msg);
                    if (match && !nowState.events[i].msg.equals("")) {
                        match = nowState.events[i].msg.equals(msg);
                    }
                } else {
                    match = (nowState.events[i].msg.equals("")
                             || nowState.events[i].msg.equals(msg));
                }
                if (match) result.add(nowState.events[i]);
            }
        }

        return result;
    }

    /**
     * Ends the match and asks the recorder to capture the last scene with the given trigger
     * parameters.
     */
    private void matchComplete(TriggerParams tParams) {
        Intent intent = new Intent(mAppContext, RecorderService.class);
        intent.putExtra("command", 3);
        intent.putExtra("record_last_scene", true);
        intent.putExtra("record_params", tParams);

        mAppContext.startService(intent);
        // Marks the match completed on the status board.
        mStatusBoard.mMatchCompleted = true;
    }

    /**
     * Ends the match with only the command extra, no last-scene recording.
     */
    private void matchComplete() {
        Intent intent = new Intent(mAppContext, RecorderService.class);
        intent.putExtra("command", 3);
        Log.i(TAG, "[State] matchCompleted with intent = " + intent);

        mAppContext.startService(intent);
        mStatusBoard.mMatchCompleted = true;
    }

    @Override
    public void matchCompletedCallback() {
        Log.v(TAG, "#matchCompletedCallback()");
        mStatusBoard.mShowingRampage = true;
        mStatusBoard.matchCompletedCallback();
    }

    @Override
    public synchronized void start() {
        super.start();

        mStateHandler = new StateHandler(getLooper());
        mEventHandler = new EventHandler(getLooper());
    }

    @Override
    protected void onMonitorFadeIn() {
        Log.i(TAG, "onMonitorFadeIn , mMLManager = " + mMLManager);

        if (mMLManager != null) {
            mMLManager.setRunningMonitor(this);

            mWorkerFarm.open(mGameName, mEventHandler);
        }
    }

    @Override
    protected void onMonitorFadeOut() {
        Log.i(TAG, "onMonitorFadeOut , mMLManager = " + mMLManager);

        if (mMLManager != null) {
            mMLManager.setMonitorStopped(this);
            mMLManager.removeMessage();

            mWorkerFarm.close(mGameName);
        }

        mStatusBoard.onFadeOut();
    }

    @Override
    protected long interval() {
        return MONITOR_INTERVAL;
    }

    @Override
    protected long fadeOutThreshold() {
        return MONITOR_FADE_OUT_THRESHOLD;
    }

    /**
     * Thrown by the constructor and initMonitor when the pipeline cannot be set up; the cause may
     * be null.
     */
    public class InitException extends Exception {
        public InitException() {}

        public InitException(String msg, Throwable exception) {
            super(msg, exception);
        }
    }
}
