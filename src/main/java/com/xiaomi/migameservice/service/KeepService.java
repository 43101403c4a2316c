/*
 * Foreground service that runs one game monitor chosen by the start intent and keeps
 * RecorderControlService in step with a feature bit mask. onStartCommand reads the mask and
 * extras; a null intent, the anchor-tool flag or a mask of 0 end it early. A pipeline code takes
 * priority: any existing monitor is torn down and a PipelineMonitor is built from a JSON file in
 * the external models directory. Otherwise the game tag picks a built-in monitor, created only
 * once per service instance, and a dispatch method validates the mask and starts or stops the
 * recorder. When the final mask is 0 the service stops itself, and onDestroy quits the monitor.
 */
package com.xiaomi.migameservice.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.entity.GameKeys;
import com.xiaomi.migameservice.MainApplication;
import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.monitor.FortniteMonitor;
import com.xiaomi.migameservice.monitor.FrxyMonitor;
import com.xiaomi.migameservice.monitor.KPLMonitor;
import com.xiaomi.migameservice.monitor.PUBGGlobalMonitor;
import com.xiaomi.migameservice.monitor.PUBGMonitor;
import com.xiaomi.migameservice.monitor.PipelineMonitor;
import com.xiaomi.migameservice.monitor.base.Monitor;
import com.xiaomi.migameservice.protocol.Pipeline;
import com.xiaomi.migameservice.utils.JsonHelper;
import com.xiaomi.migameservice.utils.ResultLogger;
import com.xiaomi.platform.PlatformConstants;
import com.xiaomi.recorder.RecorderControlService;

import java.io.File;
import java.util.List;

public class KeepService extends I19tBaseService {

	public static final String TAG = KeepService.class.getSimpleName();
	/**
	 * Keys read from the start intent; the game tag, mask and package keys are also used as extras
	 * on intents sent to RecorderControlService.
	 */
	public static final String EXTRA_GAME_TAG = "i19t_game_tag";
	public static final String EXTRA_GAME_FEATURE_MASK = "i19t_enable_mask";
	public static final String EXTRA_PACKAGE_NAME = "i19t_game_package_name";
	public static final String EXTRA_PROCESS_NAME = "i19t_game_process_name";
	public static final String EXTRA_PIPELINE_CODE = "i19t_pipeline_code";
	public static final String EXTRA_DETECT_HOTWORD = "i19t_detect_hotword";
	public static final String EXTRA_SHARK_BALL = "i19t_sharkball";
	public static final String EXTRA_EXIT_REASON = "exit_reason";
	public static final String EXTRA_BS_ANCHOR_TOOLS_COMMAND = "bsanchortool_command";
	public static final String EXTRA_GAME_VALUE_PIPELINE = "pipeline";
	/**
	 * Used both as the pipeline file extension and as the suffix of the tag sent to the recorder,
	 * so game tag "x" becomes "x_pipeline".
	 */
	public static final String PIPELINE_SUFFIX = "pipeline";

	/**
	 * Class name matched against running services; a match clears the recording bits from the
	 * mask.
	 */
	private final String SERVICE_BS_ANCHOR_TOOL= "com.blackshark.anchortool.BsAnchorToolService";
	private final String DISCOVERY_PACKAGE= "com.blackshark.discovery";
	/**
	 * Set by the first command that creates a monitor and reused by later commands until a
	 * pipeline start replaces it or onDestroy clears it.
	 */
	private Monitor mGameMonitor;
	/**
	 * Reset from each start intent, but only read by startBackgroundTasks, which runs only when a
	 * new monitor is created.
	 */
	private String mHotword;
	private boolean mSharkBall;

	@Override
	public void onCreate() {

		super.onCreate();

		startI9tServiceToForground();

		ResultLogger.getInstance().initFile();
		PlatformConstants.getInstance().reInitVariable();

		Log.d(TAG, "KeepService onCreate done this : 0x" + Integer.toHexString(hashCode()));
	}

	@Override
	public int onStartCommand(Intent startIntent, int flag, int startId) {

		// Every path returns START_STICKY, including the early exits, so a restart by the system
		// can deliver a null intent, which the next check stops on.
		int ret = START_STICKY;

		Log.i(TAG, MainApplication.dumpBuildInfo());
		if(startIntent == null){
			Log.d(TAG, "onStartCommand with intent is null");
			stopSelf();
			return ret;
		}


		Log.d(TAG, "KeepService receive intent=" + startIntent.toString());
		/**
		 * if fromBsAnchorToolService is true , just stop sharktime
		 */
		boolean fromBsAnchorToolService = startIntent.getBooleanExtra(EXTRA_BS_ANCHOR_TOOLS_COMMAND,false);
		// Only the recorder is stopped; any existing monitor and this service keep running.
		if(fromBsAnchorToolService){
			stopService(new Intent(this, RecorderControlService.class));
			Log.d(TAG, "fromBsAnchorToolService is true : stop sharktime because "+SERVICE_BS_ANCHOR_TOOL+" is running");
			Toast.makeText(this, R.string.conflict_with_bs_anchor_tool, Toast.LENGTH_LONG).show();
			return ret;
		}

		int enableMask = startIntent.getIntExtra(EXTRA_GAME_FEATURE_MASK, 0);
		// Nothing is enabled, so the service stops before any monitor is touched; an existing
		// monitor is released in onDestroy.
		if (enableMask == 0) {
			stopSelf();
			return ret;
		}

		// Clearing bits 2 and 4 turns mask 7 into 1. Mask 6 becomes 0, which later ends the
		// service.
		if (isServiceRunning(SERVICE_BS_ANCHOR_TOOL )) {
			Log.d(TAG, "stop sharktime because "+SERVICE_BS_ANCHOR_TOOL+" is running");
			Toast.makeText(this, R.string.conflict_with_bs_anchor_tool, Toast.LENGTH_LONG).show();
			// Note : force remove record flags
			enableMask = enableMask & ~2 & ~4;
		}

		// Missing extras become null; a null game tag falls into the kpl branch below.
		String gameTag = startIntent.hasExtra(EXTRA_GAME_TAG) ? startIntent.getStringExtra(EXTRA_GAME_TAG) : null;
		String packageName = startIntent.hasExtra(EXTRA_PACKAGE_NAME) ? startIntent.getStringExtra(EXTRA_PACKAGE_NAME) : null;
		String processName = startIntent.hasExtra(EXTRA_PROCESS_NAME) ? startIntent.getStringExtra(EXTRA_PROCESS_NAME) : null;
		String pipelineCode = startIntent.hasExtra(EXTRA_PIPELINE_CODE) ? startIntent.getStringExtra(EXTRA_PIPELINE_CODE) : null;
		mHotword = null;
		if (startIntent.hasExtra(EXTRA_DETECT_HOTWORD)) {
			mHotword = startIntent.getStringExtra(EXTRA_DETECT_HOTWORD);
		}

		mSharkBall = false;
		if(startIntent.hasExtra(EXTRA_SHARK_BALL)){
			int value = startIntent.getIntExtra(EXTRA_SHARK_BALL, 0);
			mSharkBall = startIntent.getIntExtra(EXTRA_SHARK_BALL, 0)!= 0;
		}

		// The pipeline path ignores the game tag entirely and returns without reaching the
		// per-game branches.
		if(pipelineCode != null){
			int ret_enableMask = startPipelineMonitor(enableMask,pipelineCode,packageName,processName);
			Log.d(TAG, "KeepService onStartCommand : enable bit mask = " + ret_enableMask);
			// Masking with ~0 keeps every bit, so this only tests for 0, which also covers a
			// failed pipeline load.
			if ((ret_enableMask & ~0) == 0) {
				if (startIntent.hasExtra(EXTRA_EXIT_REASON)) {
					String reason = startIntent.getStringExtra(EXTRA_EXIT_REASON);
					Toast.makeText(getApplication(), reason, Toast.LENGTH_LONG).show();
				}
				stopSelf();
			}
			return ret;
		}


		// A null tag defaults to kpl. A monitor is created only when none exists, so a later
		// intent with another tag is dispatched while the first monitor keeps running.
		if(gameTag == null || gameTag.equals("kpl")){
			Log.i(TAG, "KeepService StartUp, starting KPLMonitor.");
			if (mGameMonitor == null) {
				GameKeys keys = new GameKeys("kpl", packageName, processName);
				mGameMonitor = new KPLMonitor(getApplication(), keys);
				mGameMonitor.start();
				mGameMonitor.enterFadeInImmediately();
				startBackgroundTasks();
			}
			enableMask = commandDispatch(enableMask, "kpl", packageName);
		}else if (gameTag.equals("pubg")) {
			Log.i(TAG, "KeepService StartUp, starting PUBGMonitor.");
			if (mGameMonitor == null) {
				// Bit 1 gives 3 and bit 2 adds 5 by OR, so mask 3 gives 7, mask 2 gives 5 and mask
				// 4 gives 0.
				int featureFlag = 0;
				if ((enableMask & 1) != 0) {
					featureFlag = 3;
				}
				if ((enableMask & 2) != 0) {
					featureFlag |= 5;
				}
				Log.d(TAG, "PUBG-featureFlag="+featureFlag);
				GameKeys keys = new GameKeys("pubg", packageName, processName);
				mGameMonitor = new PUBGMonitor(getApplication(), keys, featureFlag);
				mGameMonitor.start();
				mGameMonitor.enterFadeInImmediately();
				startBackgroundTasks();
			}
			enableMask = PUBGCommandDispatch(enableMask, packageName);
		} else if (gameTag.equals("frxy")) {
			Log.i(TAG, "KeepService StartUp, starting with " + gameTag);
			if (mGameMonitor == null) {
				GameKeys keys = new GameKeys("frxy", packageName, processName);
				mGameMonitor = new FrxyMonitor(getApplication(), keys);
				mGameMonitor.start();
				mGameMonitor.enterFadeInImmediately();
				startBackgroundTasks();
			}
			enableMask = commandDispatch(enableMask, "frxy", packageName);
		} else if (gameTag.equals("fortnite")) {
			Log.i(TAG, "KeepService StartUp, starting with " + gameTag);
			if (mGameMonitor == null) {
				GameKeys keys = new GameKeys("fortnite", packageName, processName);
				mGameMonitor = new FortniteMonitor(getApplication(), keys,3);
				mGameMonitor.start();
				mGameMonitor.enterFadeInImmediately();
				startBackgroundTasks();
			}
		} else if (gameTag.equals("pubg_global")) {
			Log.i(TAG, "KeepService StartUp, starting PUBGGlobalMonitor.");
			if (mGameMonitor == null) {
				int featureFlag = 0;
				if ((enableMask & 1) != 0) {
					featureFlag = 3;
				}
				if ((enableMask & 2) != 0) {
					featureFlag |= 5;
				}
				Log.d(TAG, "PUBG_Global-featureFlag="+featureFlag);
				GameKeys keys = new GameKeys("pubg_global", packageName, processName);
				mGameMonitor = new PUBGGlobalMonitor(getApplication(), keys, featureFlag);
				mGameMonitor.start();
				mGameMonitor.enterFadeInImmediately();
				startBackgroundTasks();
			}
			enableMask = PUBGCommandDispatch(enableMask, packageName);
		} else {
			Log.w(TAG, "Game not supported yet.");
		}
		Log.d(TAG, "KeepService onStartCommand : enable bit mask = " + enableMask);
		if ((enableMask & ~0) == 0) {
			if (startIntent.hasExtra(EXTRA_EXIT_REASON)) {
				String reason = startIntent.getStringExtra(EXTRA_EXIT_REASON);
				Toast.makeText(getApplication(), reason, Toast.LENGTH_LONG).show();
			}
			stopSelf();
		}
		return ret;
	}
	/**
	 * Loads models/<code>/<code>.pipeline from the app's external files, so code "abc" reads
	 * models/abc/abc.pipeline, and runs a PipelineMonitor for it. Returns 0 if parsing or building
	 * the monitor fails, which makes the caller stop the service. Otherwise it returns the mask
	 * unchanged after starting or stopping the recorder. Unlike the built-in branches, it neither
	 * validates the mask nor calls startBackgroundTasks.
	 */
	private int startPipelineMonitor(int ret_enableMask, String pipelineCode, String packageName, String processName){
		// The old monitor is quit first so two monitors never run at once.
		if(mGameMonitor != null){
			mGameMonitor.enterFadeOutImmediately();
			mGameMonitor.quit();
			mGameMonitor = null;
		}
		Pipeline pipeline = null;
		// Any exception returns 0, including a null models directory or a null parse result, which
		// fail when dereferenced.
		try {
			File modelDirectory = getApplication().getExternalFilesDir("models");
			File pipelineFile = new File(modelDirectory.getAbsolutePath()+ File.separator + pipelineCode+File.separator+pipelineCode+"."+PIPELINE_SUFFIX);
			pipeline = JsonHelper.parseGSONtoObject(getApplication(),pipelineFile,Pipeline.class);
			pipeline.pipelineCode = pipelineCode;
		}catch (Exception e){
			e.printStackTrace();
			return 0;
		}
		try {
			GameKeys keys = new GameKeys(pipeline.gameTag, packageName, processName);
			mGameMonitor = new PipelineMonitor(getApplication(), keys,pipeline);
		}catch (PipelineMonitor.InitException e){
			e.printStackTrace();
			return 0;
		}
		mGameMonitor.start();
		mGameMonitor.enterFadeInImmediately();
		Intent recordService = new Intent(this, RecorderControlService.class);
		recordService.putExtra(EXTRA_GAME_FEATURE_MASK, ret_enableMask);
		recordService.putExtra(EXTRA_PACKAGE_NAME, pipeline.packageName);
		recordService.putExtra(EXTRA_GAME_TAG,pipeline.gameTag+"_"+PIPELINE_SUFFIX);
		recordService.putExtra("record_max_interval",pipeline.recordMaxInterval);
		recordService.putExtra("record_max_former",pipeline.recordMaxFormer);
		// The recorder runs only when bit 2 or bit 4 is set.
		if((ret_enableMask & 2) == 0 && (ret_enableMask & 4) == 0 )
			stopService(recordService);
		else
			startService(recordService);
		return ret_enableMask;
	}

	/**
	 * Zeroes a mask with bits the game does not support, then sends it to RecorderControlService.
	 * The recorder starts when bit 2 or 4 is set and stops otherwise. For example, mask 8 with kpl
	 * fails validation and becomes 0, which stops the recorder and makes onStartCommand stop the
	 * service.
	 */
	private int commandDispatch(int enableMask, String gameTag, String packageName) {
		if (!validEnableFlag(enableMask, gameTag)) {
			Log.e(TAG, "error enable flag : " + Integer.toHexString(enableMask) + " with game : " + gameTag);
			enableMask = 0;
		}

		Intent recordService = new Intent(this, RecorderControlService.class);
		recordService.putExtra(EXTRA_GAME_TAG, gameTag);
		recordService.putExtra(EXTRA_GAME_FEATURE_MASK, enableMask);
		recordService.putExtra(EXTRA_PACKAGE_NAME, packageName);
		if((enableMask & 2) == 0 && (enableMask & 4) == 0) {
			stopService(recordService);
		} else {
			startService(recordService);
		}

		return enableMask;
	}

	/**
	 * Works like commandDispatch with tag "pubg", but bit 1 alone also keeps the recorder running.
	 * Mask 1 starts it here, while commandDispatch would stop it. pubg_global also comes through
	 * here, so its recorder is told "pubg".
	 */
	private int PUBGCommandDispatch(int enableMask, String packageName) {
		if (!validEnableFlag(enableMask, "pubg")) {
			Log.e(TAG, "error enable flag : " + Integer.toHexString(enableMask) + " with game : " + "pubg");
			enableMask = 0;
		}

		boolean enableMonitor = ((enableMask & 1) != 0) ? true : false;
		Intent recordService = new Intent(this, RecorderControlService.class);
		recordService.putExtra(EXTRA_GAME_TAG, "pubg");
		recordService.putExtra(EXTRA_GAME_FEATURE_MASK, enableMask);
		recordService.putExtra(EXTRA_PACKAGE_NAME, packageName);
		if (!enableMonitor
				&& (enableMask & 2) == 0
				&& (enableMask & 4) == 0) {
			stopService(recordService);
		} else {
			startService(recordService);
		}

		return enableMask;
	}

	/**
	 * Every known tag allows only bits within 7; any other tag is rejected, which zeroes the mask.
	 */
	private boolean validEnableFlag(int enableFlag, String gameTag) {
		switch (gameTag) {
			case "pubg":
				return isSupportedFlags(enableFlag, 7);

			case "kpl":
				return isSupportedFlags(enableFlag, 7);

			case "frxy":
				return isSupportedFlags(enableFlag, 7);

			default:
				return false;
		}
	}

	/**
	 * Requires mGameMonitor to be set. It is called right after a monitor is created, so it uses
	 * the hotword and shark ball values from the same intent.
	 */
	private void startBackgroundTasks() {
		if (!TextUtils.isEmpty(mHotword)) {
			mGameMonitor.startDetectingHotword(mHotword);
		}
		if (mSharkBall) {
			mGameMonitor.startSharkBall();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		Log.d(TAG, "KeepService onBind");

		return null;
	}

	/**
	 * Assumes mGameMonitor is non-null, which onDestroy checks before calling. The monitor fades
	 * out before quitting, and then the recorder is stopped.
	 */
	protected void terminate() {
		Log.d(TAG, "entry terminate this : 0x" + Integer.toHexString(hashCode()));

		mGameMonitor.enterFadeOutImmediately();
		mGameMonitor.quit();

		stopService(new Intent(this, RecorderControlService.class));

		Log.d(TAG, "leave terminate this : 0x" + Integer.toHexString(hashCode()));
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "entry onDestroy this : 0x" + Integer.toHexString(hashCode()));
		super.onDestroy();

		if(mGameMonitor != null){
			terminate();
			// Cleared after terminate so a later onStartCommand on this instance would build a
			// fresh monitor.
			mGameMonitor = null;
		}

		System.gc();
		Log.d(TAG, "leave onDestroy this : 0x" + Integer.toHexString(hashCode()));
	}

	/**
	 * Compares each running service's class name exactly, without checking its package.
	 */
	private boolean isServiceRunning(String serviceName) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (serviceInfo.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when enableFlag has no bits outside gameSupportFlags. For example, 5 within 7 passes
	 * and 9 within 7 fails, because 7 & 9 = 1; a flag of 0 always passes.
	 */
	private boolean isSupportedFlags(int enableFlag, int gameSupportFlags) {
		return (gameSupportFlags & enableFlag) == enableFlag;
	}
}
