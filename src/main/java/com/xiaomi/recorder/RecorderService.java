/*
 * Runs game screen recording as a service driven by intent commands. A start command builds one
 * AbsRecorder subclass from the game type and an enable bit mask, then starts it. Trigger commands
 * hand a status board snapshot and TriggerParams to that recorder, and stop or completion commands
 * end the recording. The single mVideoRecord field is the state every command checks, so triggers
 * act only after a start has created it; onDestroy or a pipeline restart releases it with stop()
 * and then onDestroy(). A volume receiver registered in onCreate forwards music or call volume
 * changes to the active recorder until onDestroy unregisters it.
 */
package com.xiaomi.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.xiaomi.entity.MatchInfo;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.protocol.TriggerParams;
import com.xiaomi.migameservice.service.I19tBaseService;
import com.xiaomi.migameservice.statusboard.snapshoot.StatusBoardSnapShoot;
import com.xiaomi.migameservice.utils.DiscoveryHelper;
import com.xiaomi.migameservice.utils.NameHelper;
import com.xiaomi.migameservice.utils.ProcessUtils;
import com.xiaomi.recorder.base.AbsRecorder;
import com.xiaomi.recorder.frxy.FrxyRecorder;
import com.xiaomi.recorder.kpl.KPLRecorder;
import com.xiaomi.recorder.pipeline.PipelineRecorder;
import com.xiaomi.recorder.pubg.PUBGRecorder;
import com.xiaomi.recorder.utils.RecorderConfig;

import miui.media.MiuiAudioPlaybackRecorder;

public class RecorderService extends I19tBaseService {
    /**
     * Intent extra keys read by onStartCommand and the start helpers; when EXTRA_COMMAND is absent
     * the command defaults to COMMAND_UNKNOWN, which only logs.
     */
    public static final String EXTRA_COMMAND         = "command";
    public static final String EXTRA_GAME_TYPE       = "game";

    public static final String EXTRA_RESULT_CODE     = "result_code";
    public static final String EXTRA_RESULT_DATA     = "result_data";
    public static final String EXTRA_RECORD_PARAMS   = "record_params";
    public static final String EXTRA_STATUSBOARD_SNAPSHOT = "statusboard_snapshot";
    public static final String EXTRA_RECORD_LASTSCENE = "record_last_scene";

    public static final String EXTRA_GAME_PACKAGE_NAME  = "package_name";
    public static final String EXTRA_INIT_MAX_INTERVAL = "record_max_interval";
    public static final String EXTRA_INIT_MAX_FORMER = "record_max_former";

    public static final String EXTRA_CUSTOMER_RECORD_FORMER = "customer_sharktime_former";
    public static final String EXTRA_CUSTOMER_RECORD_NEXT = "customer_sharktime_next";
    public static final String EXTRA_CUSTOMER_RECORD_INTERVAL = "customer_sharktime_interval";


    /**
     * Command codes are not contiguous: 2 and 5 through 9 have no branch and fall to the default
     * case, which only logs the value.
     */
    public static final int COMMAND_UNKNOWN          = -1;
    public static final int COMMAND_START            = 0;
    public static final int COMMAND_TRIGGER          = 1;
    public static final int COMMAND_TRIGGER_TEST     = 4;
    public static final int COMMAND_GAME_COMPLETED   = 3;
    public static final int COMMAND_CUSTOM_START     = 10;
    public static final int COMMAND_CUSTOM_TRIGGER   = 11;
    public static final int COMMAND_CUSTOM_RECORD_STOP = 12;
    public static final int COMMAND_CUSTOM_STOP = 13;

    /**
     * Game type codes; configureGameType only ever returns the first four, and both the pipeline
     * type and the final else branch of startRecorder build a PipelineRecorder.
     */
    public static final int GAME_TYPE_KPL            = 0;
    public static final int GAME_TYPE_PUBG           = 1;
    public static final int GAME_TYPE_FRXY           = 2;
    public static final int GAME_TYPE_PIPELINE       = 3;
    public static final int GAME_TYPE_CUSTOM         = 4;
    private static final String TAG              = "RecorderService";
    /**
     * Action and extra names of the platform audio broadcasts, kept as literal strings and matched
     * by VolumeBroadcastReceiver.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String MODE_CHANGED_ACTION = "android.media.MODE_CHANGED_ACTION";
    private static final String EXTRA_MODE_CHANGED_MODE = "android.media.extra.MODE";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service; it is
     * used only to delay the match-completed callback.
     */
    private Handler mHander = new Handler();
    /**
     * The one active recorder. Null means there is no recording session, and every trigger or stop
     * command checks it before use.
     */
    private AbsRecorder mVideoRecord;
    /**
     * Passed to each recorder the service builds; it stays null if construction throws in
     * onCreate, and recorders then receive null.
     */
    private MiuiAudioPlaybackRecorder mAudioPlaybackRecorder = null ;
    private MachineLearningManager mMachineLearningManager;
    /**
     * Built once in onCreate and posted by the game-completed command; posting it twice before it
     * runs schedules two calls.
     */
    private Runnable mMatchCompletedRunnable;

    /**
     * Default game label for custom records, also used as the key when looking up the latest
     * custom match.
     */
    private String CUSTOMER_SHARKTIME_GAME = "custom";

    @Override
    public void onCreate() {
        Log.i(TAG, "entry onCreate this : 0x" + Integer.toHexString(hashCode()));
        super.onCreate();
        startI9tServiceToForground();
        // Any Throwable, errors included, is caught and logged so onCreate carries on with a null
        // audio recorder.
        try {
            if(mAudioPlaybackRecorder == null) {
                mAudioPlaybackRecorder = new MiuiAudioPlaybackRecorder(this);
            }
        } catch (Throwable e) {
            Log.d(TAG , e.toString()) ;
        }


        mMachineLearningManager = MachineLearningManager.getInstance(getApplication());
        // Wrapped in a Runnable so the completion callback can be delayed through mHander instead
        // of being called at once.
        mMatchCompletedRunnable = new Runnable() {
            @Override
            public void run() {
                mMachineLearningManager.matchCompletedCallback();
            }
        };


        // Sets mRegistered, which onDestroy checks before unregistering.
        registerReceiver();
        Log.i(TAG, "leave onCreate this : 0x" + Integer.toHexString(hashCode()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "entry onStartCommand this : 0x" + Integer.toHexString(hashCode()));
        // A null intent carries no command, so the service returns without touching the recorder.
        if (intent == null) {
            Log.i(TAG, "intent is null, failed to init RecorderSerivce");
            return START_NOT_STICKY;
        }

        int command = intent.getIntExtra(EXTRA_COMMAND, COMMAND_UNKNOWN);
        StatusBoardSnapShoot snapShoot = null;
        switch (command) {
            // A recorder is built only when none exists. An existing PipelineRecorder is torn down
            // and replaced with one built from the new intent, while any other recorder type is
            // left running.
            case COMMAND_START:
                if (mVideoRecord == null) {
                    if (!startRecorder(intent)) {
                        // On a false result the base class decides the return value instead of
                        // START_NOT_STICKY.
                        return super.onStartCommand(intent, flags, startId);
                    }
                } else {
                    if (mVideoRecord instanceof PipelineRecorder) {
                        // The stop request comes first; the recorder is then stopped, destroyed
                        // and cleared, so the old one is released before startRecorder assigns a
                        // new one to the field.
                        mVideoRecord.triggerStopRecorder();
                        Log.d(TAG, "stop the PipelineRecorder first");
                        if (mVideoRecord != null) {
                            mVideoRecord.stop();
                            mVideoRecord.onDestroy();
                            mVideoRecord =null;
                        }
                        Log.d(TAG, "stop PipelineRecorder done");
                        if (!startRecorder(intent)) {
                            return super.onStartCommand(intent, flags, startId);
                        }
                    }
                    Log.d(TAG, "Recorder Service is already started with mVideoRecord = " + mVideoRecord);
                }
                break;

            // Custom start never replaces an existing recorder of any type; it builds one only
            // when the field is null.
            case COMMAND_CUSTOM_START:
                if (mVideoRecord == null) {
                    if (!startCustomRecorder(intent)) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                } else {
                    Log.d(TAG, "COMMAND_CUSTOM_START Recorder Service is already started with mVideoRecord = " + mVideoRecord);
                }
                break;

            // The test trigger is accepted but does nothing.
            case COMMAND_TRIGGER_TEST:
                break;

            // A trigger needs both a live recorder and a snapshot extra. Missing params default to
            // a normal trigger, and the snapshot is marked as an ai record before it is handed
            // over.
            case COMMAND_TRIGGER:
                if (mVideoRecord != null) {
                    snapShoot = intent.getParcelableExtra(EXTRA_STATUSBOARD_SNAPSHOT);
                    if (snapShoot != null) {
                        TriggerParams triggerParams = intent.getParcelableExtra(EXTRA_RECORD_PARAMS);
                        if (triggerParams == null) {
                            triggerParams = new TriggerParams(TriggerParams.TriggerType.NORMAL_TRIGGER.ordinal());
                        }
                        snapShoot.record_type = "ai";
                        mVideoRecord.triggerRecorder(triggerParams, snapShoot);
                    } else {
                        Log.w(TAG, "COMMAND_TRIGGER fail : snapShoot == null");
                    }
                } else {
                    Log.w(TAG, "COMMAND_TRIGGER fail : mVideoRecord == null");
                }
                break;

            case COMMAND_GAME_COMPLETED:
                // Without the last-scene flag, completion stops recording and posts the
                // match-completed callback 1 * 1000 = 1000 ms later. With the flag, the snapshot
                // is recorded as an ai trigger and no callback is posted.
                boolean recordLastScene = intent.getBooleanExtra(EXTRA_RECORD_LASTSCENE, false);
                // With no recorder, completion is ignored entirely, including the learning manager
                // callback.
                if (mVideoRecord != null) {
                    if (!recordLastScene) {
                        mVideoRecord.triggerStopRecorder();
                        mHander.postDelayed(mMatchCompletedRunnable, 1 * 1000);
                        Log.i(TAG, "COMMAND_GAME_COMPLETED and not recordLastScene");
                    } else {
                        snapShoot = intent.getParcelableExtra(EXTRA_STATUSBOARD_SNAPSHOT);
                        if (snapShoot != null) {
                            TriggerParams triggerCompletedParams = intent.getParcelableExtra(EXTRA_RECORD_PARAMS);
                            if (triggerCompletedParams == null) {
                                triggerCompletedParams = new TriggerParams(TriggerParams.TriggerType.NORMAL_TRIGGER.ordinal());
                            }
                            snapShoot.record_type = "ai";
                            mVideoRecord.triggerRecorder(triggerCompletedParams, snapShoot);
                        } else {
                            Log.w(TAG, "COMMAND_GAME_COMPLETED fail : snapShoot == null");
                        }
                    }
                }
                break;

            // The custom trigger builds its own snapshot instead of reading one from the intent.
            case COMMAND_CUSTOM_TRIGGER:
                if (mVideoRecord != null) {
                    long time_former = 0;
                    long time_next = 0;
                    long time_interval = 0;
                    // Reuses the latest stored custom match unless it is missing or began more
                    // than 5 * 60 * 1000 = 300000 ms ago. For example, a match started 301 seconds
                    // earlier is replaced by a new one for the recorder's current package.
                    MatchInfo currentMatchInfo = DiscoveryHelper.getLatestMatchInfo(this, CUSTOMER_SHARKTIME_GAME);
                    if ((currentMatchInfo == null) || (System.currentTimeMillis() - currentMatchInfo.startTimestamp) > 5 * 60 * 1000) {
                        currentMatchInfo = createMatchInfo(mVideoRecord.getCurrentReocrdPkg());
                    }
                    // Counts are fixed at zero and record_type is manual, which tells these
                    // snapshots apart from the ai ones built in the other trigger branches.
                    snapShoot = new StatusBoardSnapShoot();
                    snapShoot.game_type = CUSTOMER_SHARKTIME_GAME;
                    snapShoot.kill_number = 0 ;
                    snapShoot.total_number = 0 ;
                    snapShoot.video_type = "normal" ;
                    snapShoot.match_md5 = currentMatchInfo.md5;
                    snapShoot.record_type = "manual";

                    // When the extras are absent, 15 * 1000 = 15000 ms are kept before the
                    // trigger, and zero after it and for the interval.
                    time_former = intent.getLongExtra(EXTRA_CUSTOMER_RECORD_FORMER, 15 * 1000);
                    time_next = intent.getLongExtra(EXTRA_CUSTOMER_RECORD_NEXT, 0);
                    time_interval = intent.getLongExtra(EXTRA_CUSTOMER_RECORD_INTERVAL, 0);

                    String pkg = intent.getStringExtra(EXTRA_GAME_PACKAGE_NAME);
                    // An absent package extra is treated as an empty string. Only the two listed
                    // packages override the game type; any other keeps "custom".
                    switch (pkg != null ? pkg : "") {
                        case "com.tencent.tmgp.sgame":
                            snapShoot.game_type = "kpl";
                            break;
                        case "com.tencent.tmgp.pubgmhd":
                            snapShoot.game_type = "pubg";
                            break;
                    }
                    // Unlike the ai branches, the params are always built here from the three
                    // times, so EXTRA_RECORD_PARAMS is never read.
                    TriggerParams triggerParams = new TriggerParams(TriggerParams.TriggerType.CUSTOMER_TRIGGER, time_former, time_next, time_interval) ;
                    mVideoRecord.triggerRecorder(triggerParams, snapShoot);
                } else {
                    Log.w(TAG, "COMMAND_CUSTOM_TRIGGER fail : mVideoRecord == null");
                }
                break;
            // Stops the current recording but keeps the recorder and the service, so a later
            // custom trigger can still use it.
            case COMMAND_CUSTOM_RECORD_STOP:
                if (mVideoRecord != null) {
                    mVideoRecord.triggerStopRecorder();
                }
                break;
            // Stops the service only when the active recorder is a PipelineRecorder; stopSelf
            // leads to onDestroy, which releases it. Otherwise the command is only logged.
            case COMMAND_CUSTOM_STOP:
                if (mVideoRecord instanceof PipelineRecorder) {
                    stopSelf();
                }
                Log.w(TAG, "the command is : " + command);
                break;
            default:
                Log.w(TAG, "the command is : " + command);
                break;
        }

        Log.d(TAG, "onStartCommand intent = " + intent + ",command = " + command);
        // Not sticky, so the system does not recreate the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    /**
     * Builds and starts the recorder for the intent's game type. Every branch starts from
     * RecorderConfig.makeDefault() and the i19t_enable_mask extra (0 when absent). Mask value 2 or
     * 4 turns on audio and video with inner sound, and mask 4 also enables custom shark time in
     * every branch except KPL. Returns true once the recorder has started.
     */
    private boolean startRecorder(Intent intent) {
        RecorderConfig config;
        long interval, former;
        int gameType = configureGameType(intent), enable_flag;
        // Stays empty only when the extra is absent; an extra present with a null value makes pkg
        // null.
        String pkg = new String();
        if (intent.hasExtra(EXTRA_GAME_PACKAGE_NAME)) {
            pkg = intent.getStringExtra(EXTRA_GAME_PACKAGE_NAME);
        }
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // The uid of the target package is resolved once and passed to whichever recorder is
        // built.
        int pkg_uid = ProcessUtils.getUid(this, pkg);
        if (gameType == GAME_TYPE_KPL) {
            config = RecorderConfig.makeDefault();
            enable_flag = intent.getIntExtra("i19t_enable_mask", 0);
            config.setEnableFlags(enable_flag);

            // Example: mask 6 has both bits set, so the default bit rate is doubled and audio and
            // video recording are enabled with inner sound.
            if ((enable_flag & 2) == 2 || (enable_flag & 4) == 4) {
                config.setVideoBitRate(config.getVideoBitRate() * 2);
                config.enableAudioRecord(true);
                config.enableVideoRecord(true);
                config.setSoundType(RecorderConfig.INNER_SOUND);
            }

            mVideoRecord = new KPLRecorder(dm, getApplicationContext(), config, pkg, mAudioPlaybackRecorder, pkg_uid);
        } else if(gameType == GAME_TYPE_PUBG) {
            enable_flag = intent.getIntExtra("i19t_enable_mask", 0);
            config = RecorderConfig.makeDefault();
            config.setEnableFlags(enable_flag);

            // Mask value 1 on its own selects inner sound without enabling audio or video or
            // changing the bit rate; only this branch reads that bit.
            if ((enable_flag & 1) == 1) {
                config.setSoundType(RecorderConfig.INNER_SOUND);
            }
            if ((enable_flag & 2) == 2 || (enable_flag & 4) == 4) {
                config.setVideoBitRate(config.getVideoBitRate() * 2);
                config.enableAudioRecord(true);
                config.enableVideoRecord(true);
                config.setSoundType(RecorderConfig.INNER_SOUND);
                // Only mask 4 adds custom shark time; mask 2 on its own doubles the bit rate and
                // enables recording without it.
                if((enable_flag & 4) == 4) {
                    config.setCustSharkTimeEnable(true);
                }
            }

            mVideoRecord = new PUBGRecorder(dm, getApplicationContext(), config, pkg, mAudioPlaybackRecorder, pkg_uid);
        } else if (gameType == GAME_TYPE_FRXY) {
            config = RecorderConfig.makeDefault();
            enable_flag = intent.getIntExtra("i19t_enable_mask", 0);
            config.setEnableFlags(enable_flag);
            if ((enable_flag & 2) == 2 || (enable_flag & 4) == 4) {
                config.setVideoBitRate(config.getVideoBitRate() * 2);
                config.enableAudioRecord(true);
                config.enableVideoRecord(true);
                config.setSoundType(RecorderConfig.INNER_SOUND);
                if((enable_flag & 4) == 4) {
                    config.setCustSharkTimeEnable(true);
                }
            }
            mVideoRecord = new FrxyRecorder(dm, getApplicationContext(), config, pkg, mAudioPlaybackRecorder, pkg_uid);
        } else if (gameType == GAME_TYPE_PIPELINE) {
            // The pipeline keeps the default bit rate, unlike the three game branches. Its
            // interval (default 0) and former time (default 7 * 1000 = 7000 ms) come from the
            // intent.
            config = RecorderConfig.makeDefault();
            enable_flag = intent.getIntExtra("i19t_enable_mask", 0);
            config.setEnableFlags(enable_flag);
            if((enable_flag & 2) == 2 || (enable_flag & 4) == 4) {
                config.enableAudioRecord(true);
                config.enableVideoRecord(true);
                config.setSoundType(RecorderConfig.INNER_SOUND);
                if((enable_flag & 4) == 4) {
                    config.setCustSharkTimeEnable(true);
                }
            }
            interval = intent.getLongExtra(EXTRA_INIT_MAX_INTERVAL, 0);
            former = intent.getLongExtra(EXTRA_INIT_MAX_FORMER, 7 * 1000);
            mVideoRecord = new PipelineRecorder(dm, getApplicationContext(), config, pkg, interval, former, mAudioPlaybackRecorder, pkg_uid);
        } else {
            // Same configuration and PipelineRecorder as the pipeline branch above.
            config = RecorderConfig.makeDefault();
            enable_flag = intent.getIntExtra("i19t_enable_mask", 0);
            config.setEnableFlags(enable_flag);
            if((enable_flag & 2) == 2 || (enable_flag & 4) == 4) {
                config.enableAudioRecord(true);
                config.enableVideoRecord(true);
                config.setSoundType(RecorderConfig.INNER_SOUND);
                if((enable_flag & 4) == 4) {
                    config.setCustSharkTimeEnable(true);
                }
            }
            interval = intent.getLongExtra(EXTRA_INIT_MAX_INTERVAL, 0);
            former = intent.getLongExtra(EXTRA_INIT_MAX_FORMER, 7 * 1000);
            mVideoRecord = new PipelineRecorder(dm, getApplicationContext(), config, pkg, interval, former, mAudioPlaybackRecorder, pkg_uid);
        }
        // Every branch assigns mVideoRecord, so start is called on the freshly built recorder.
        mVideoRecord.start();
        Log.d(TAG, "onStartCommand hashCode = 0x" + Integer.toHexString(hashCode())
                + ", mVideoRecord = 0x" + Integer.toHexString(mVideoRecord.hashCode()));
        return true;
    }

    /*
     * Add xxx_Recorder here
     * like KPL_Recorder, PUBG_Recorder ...
     */
    private int configureGameType(Intent intent) {
        // Exact kpl, pubg or frxy values map to their types and any string ending in pipeline (for
        // example "game_pipeline") maps to the pipeline type. Every other value, and an absent
        // extra, gives KPL.
        int gameType = GAME_TYPE_KPL;
        if(intent.hasExtra(EXTRA_GAME_TYPE)) {
            String game = intent.getStringExtra(EXTRA_GAME_TYPE);
            if ("kpl".equals(game)) {
                gameType = GAME_TYPE_KPL;
            } else if("pubg".equals(game)) {
                gameType = GAME_TYPE_PUBG;
            } else if ("frxy".equals(game)) {
                gameType = GAME_TYPE_FRXY;
            } else if(game.endsWith("pipeline")) {
                gameType = GAME_TYPE_PIPELINE;
            } else {
                gameType = GAME_TYPE_KPL;
            }
        }
        return gameType;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "entry onDestroy this : 0x" + Integer.toHexString(hashCode()));
        // Unregistering first stops volume callbacks before mVideoRecord is stopped, destroyed and
        // cleared.
        super.onDestroy();
        unregisterReceiver();
        if (mVideoRecord != null) {
            mVideoRecord.stop();
            mVideoRecord.onDestroy();
            mVideoRecord = null;
        }
        Log.i(TAG, "leave onDestroy this : 0x" + Integer.toHexString(hashCode()));
    }

    /**
     * As an inner class it reads the service's current mVideoRecord at each broadcast instead of
     * holding its own reference.
     */
    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        public static final String VolumeBroadcastReceiver_TAG = "VolumeBroadcastReceiver";
        private AudioManager mAudioManager;

        public VolumeBroadcastReceiver(Context context) {
            mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }

        /**
         * Reports the music volume, or in communication mode the larger of that and three times
         * the call volume. Example: music 4 and call 2 give max(4, 6) = 6.
         */
        private void recorderVolumeChange() {
            // Does nothing before a recorder exists or when the audio service could not be
            // obtained.
            if (mAudioManager != null && mVideoRecord != null) {
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int mode = mAudioManager.getMode();
                if (mode == AudioManager.MODE_IN_COMMUNICATION) {
                    volume = Math.max(volume, 3 * mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                }
                Log.i(VolumeBroadcastReceiver_TAG,"mode = "+mAudioManager.getMode()+" , STREAM_MUSIC = "+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        +" , STREAM_VOICE_CALL = "+mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)+" , volume = "+volume);

                mVideoRecord.onMediaVolumnChange(volume);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only music and call stream changes are forwarded; other streams and a missing stream
            // extra (-1) are ignored.
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())) {
                int stream = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
                if(stream == AudioManager.STREAM_MUSIC || stream == AudioManager.STREAM_VOICE_CALL) {
                    Log.i(VolumeBroadcastReceiver_TAG, "action : " + "VOLUME_CHANGED_ACTION");
                    recorderVolumeChange();
                }
            } else if (MODE_CHANGED_ACTION.equals(intent.getAction())) { //Mode Change
                // Only a switch into normal or communication mode triggers a recompute; a missing
                // mode extra counts as normal.
                int mode = intent.getIntExtra(EXTRA_MODE_CHANGED_MODE, AudioManager.MODE_NORMAL);
                if((mode == AudioManager.MODE_NORMAL) || (mode == AudioManager.MODE_IN_COMMUNICATION)) {
                    Log.i(VolumeBroadcastReceiver_TAG, "action : " + "MODE_CHANGED_ACTION");
                    recorderVolumeChange();
                }
            }
        }
    }

    private boolean mRegistered = false;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;
    /**
     * Creates a fresh receiver on each call; within this class it is called only from onCreate.
     */
    private void registerReceiver() {
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver(this);
        IntentFilter recordFilter = new IntentFilter();
        recordFilter.addAction(VOLUME_CHANGED_ACTION);
        recordFilter.addAction(MODE_CHANGED_ACTION);
        registerReceiver(mVolumeBroadcastReceiver, recordFilter);
        mRegistered = true;
    }

    /**
     * Guarded by mRegistered, so a second call does nothing. If unregistering throws, the flag
     * stays true and the error is only printed.
     */
    private void unregisterReceiver() {
        if (mRegistered) {
            try {
                unregisterReceiver(mVolumeBroadcastReceiver);
                mRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a PipelineRecorder with a fixed mask of 4 whatever the intent holds: doubled bit
     * rate, audio and video on, inner sound. Unlike startRecorder, the former time defaults to 0
     * rather than 7000 ms, and custom shark time is not set on the config.
     */
    private boolean startCustomRecorder(Intent intent) {
        RecorderConfig config;
        long interval, former;
        int enable_flag;

        String pkg = new String();
        if (intent.hasExtra(EXTRA_GAME_PACKAGE_NAME)) {
            pkg = intent.getStringExtra(EXTRA_GAME_PACKAGE_NAME);
        }
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Get the real size of the default display
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        config = RecorderConfig.makeDefault();
        enable_flag = 4;
        config.setEnableFlags(enable_flag);
        config.setVideoBitRate(config.getVideoBitRate() * 2);
        config.enableAudioRecord(true);
        config.enableVideoRecord(true);
        config.setSoundType(RecorderConfig.INNER_SOUND);
        interval = intent.getLongExtra(EXTRA_INIT_MAX_INTERVAL, 0);
        former = intent.getLongExtra(EXTRA_INIT_MAX_FORMER, 0);
        int pkg_uid = ProcessUtils.getUid(this, pkg);
        mVideoRecord = new PipelineRecorder(dm, getApplicationContext(), config, pkg, interval, former, mAudioPlaybackRecorder, pkg_uid);
        mVideoRecord.start();
        Log.d(TAG, "onStartCommand hashCode = 0x" + Integer.toHexString(hashCode())
            + ", mVideoRecord = 0x" + Integer.toHexString(mVideoRecord.hashCode()));
        return true;
    }
    /**
     * Creates and stores a new match for pkg. The game label comes from the package (custom for
     * others), the fingerprint from the label and the current time, and the hex form of the long
     * derived from the fingerprint becomes the id. The returned info carries the uri from the
     * insert.
     */
    public MatchInfo createMatchInfo(String pkg) {
        long now = System.currentTimeMillis();
        String game = CUSTOMER_SHARKTIME_GAME;
        // Only the two listed values change the label; any other package keeps custom.
        switch (pkg) {
            case "com.tencent.tmgp.sgame":
                game = "kpl";
                break;
            case "pubg":
                game = "pubg";
                break;
        }

        String fingerprint = NameHelper.genMatchFingerprint(game, now);
        long id = NameHelper.genMatchMd5Str(fingerprint);
        String hexId = Long.toHexString(id);
        MatchInfo info = new MatchInfo(hexId, fingerprint, game, pkg, pkg);
        // Uses the same now as the fingerprint, so the five-minute reuse check in the custom
        // trigger measures from this moment.
        info.startTimestamp = now;
        info.uri = DiscoveryHelper.insertMatchInfo(this,info);
        return info;
    }
}
