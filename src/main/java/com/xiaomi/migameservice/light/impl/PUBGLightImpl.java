/*
 * Turns PUBG light events into a display step with no streak logic. Every event given to showLight
 * is normalised by makeLightMode, copied into mLastModeData, and then dispatched by mode in
 * showLightInternal, which logs and puts the direction into a Bundle. reset returns the stored
 * event to mode default, kill 0 and time 0; stopLight only logs.
 */
package com.xiaomi.migameservice.light.impl;

import android.os.Bundle;
import android.util.Log;

import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.light.data.PUBGLightData;

public class PUBGLightImpl extends BaseLightImpl {
	/**
	 * The unknown mode is 100 here, unlike MobaLightImpl, where it is -1.
	 */
	public static final int MODE_UNKNOWN_TYPE = 100;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_LOADING = 1;
	public static final int MODE_NORMAL_KILL = 3;
	public static final int MODE_WINDEAR = 5;

	public static final int MODE_FINISHED = 10;
	public static final int MODE_CHICKEN_DINNER = 11;
	public static final int KILL_NUMBER_DEFAULT = 0;

	private final String TAG = "PUBGLightImpl";
	private PUBGLightData mLastModeData = null;

	public PUBGLightImpl() {
		mLastModeData = new PUBGLightData(MODE_DEFAULT, KILL_NUMBER_DEFAULT,
				0L);
	}

	public void stopLight() {
		stopLightInternal();
	}

	public void showLight(LightData lightData) {
		PUBGLightData data = makeLightMode(lightData);
		showLightInternal(data);
	}

	public void reset() {
		mLastModeData.copyFromOther(new PUBGLightData(MODE_DEFAULT,
				KILL_NUMBER_DEFAULT, 0L));
	}

	/*------------------private function---------------------------------------*/
	private PUBGLightData makeLightMode(LightData lightData) {
		// The demo passes null, which shows the default mode.
		PUBGLightData data = lightData != null ? (PUBGLightData) lightData
				: new PUBGLightData(MODE_DEFAULT);
		// The cast throws ClassCastException for other LightData types, and a null time throws
		// NullPointerException when it is unboxed into the long parameter.
		return makeLightMode(data.getDataMode(), data.getDataKill(),
				data.getDataTime(), data.getDataDirection());
	}

	private PUBGLightData makeLightMode(int mode, int killNumber, long dTime,
			int direction) {
		Log.d(TAG, "makeLightMode mode:" + mode + ", kill:" + killNumber);
		// A time of 0 means unset and is replaced by the current clock; any other value is kept.
		Long cTime = dTime == 0L ? System.currentTimeMillis() : dTime;
		PUBGLightData nData = new PUBGLightData(MODE_DEFAULT, killNumber, cTime,
				direction);
		nData.setDataMode(mode);
		nData.setDataKill(killNumber);
		// Every event overwrites the stored one; no time window is applied.
		mLastModeData.copyFromOther(nData);
		return nData;
	}

	private PUBGLightData makeLightMode(int mode, int killNumber, long dTime) {
		Log.d(TAG, "makeLightMode mode:" + mode + ", kill:" + killNumber);
		// Same as the four-argument form, with DIRECTION_NONE.
		return makeLightMode(mode, killNumber, dTime, PUBGLightData.DIRECTION_NONE);
	}

	private void showLightInternal(PUBGLightData data) {
		Log.i(TAG, "showLightInternal:" + data.toString());
		int mode = data.getDataMode();
		switch (mode) {
		case MODE_LOADING: {
			Log.d(TAG, "loading.");
		}
			break;
		case MODE_NORMAL_KILL: {
			Log.d(TAG, "normal kill.");
		}
			break;
		case MODE_WINDEAR:
			Log.d(TAG, "direction for windear.");
			break;
		case MODE_CHICKEN_DINNER:
			Log.d(TAG, "chicken dinner.");
			break;
		// This mode returns before the Bundle is built; every other mode, including MODE_FINISHED
		// and MODE_DEFAULT through default, reaches it.
		case MODE_UNKNOWN_TYPE:
			Log.d(TAG, "scene not supported.");
			return;
		default:
			break;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("direction", data.getDataDirection());
	}

	private void stopLightInternal() {
		Log.d(TAG, "stopLightInternal");
	}
}
