/*
 * Turns MOBA light events into a display mode and merges kills that arrive close together into a
 * streak. showLight casts the event and passes it to makeLightMode, which compares it with the
 * last stored event in mLastModeData to choose the mode. The result goes to showLightInternal,
 * which dispatches by mode to logging and a faction Bundle. reset stores time 0 so the next event
 * starts afresh; stopLight only logs.
 */
package com.xiaomi.migameservice.light.impl;

import android.os.Bundle;
import android.util.Log;

import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.light.data.MobaLightData;

public class MobaLightImpl extends BaseLightImpl {
	public static final int MODE_UNKNOWN_TYPE = -1;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_LOADING = 1;
	public static final int MODE_VICTORY = 2;
	public static final int MODE_NORMAL_KILL = 3;
	public static final int MODE_TRIBLE_KILL = 4;
	public static final int MODE_MAX_DEFAULT = 100;
	public static final int KILL_NUMBER_DEFAULT = 0;

	public static final int FACTION_UNKNOWN = -1;
	public static final int FACTION_RED = 1;
	public static final int FACTION_BLUE = 0;

	/**
	 * Milliseconds within which a new kill adds to the stored kill count.
	 */
	private static int KILL_INTERVAL = 10000;
	private final boolean DEBUG = false;
	private final String TAG = "MobaLightImpl";
	private MobaLightData mLastModeData = null;

	public MobaLightImpl() {
		mLastModeData = new MobaLightData(MODE_DEFAULT, KILL_NUMBER_DEFAULT,
				FACTION_UNKNOWN, 0L);
	}

	public void stopLight() {
		stopLightInternal();
	}

	public void showLight(LightData lightData) {
		MobaLightData data = makeLightMode(lightData);
		showLightInternal(data);
	}

	public void reset() {
		mLastModeData.copyFromOther(new MobaLightData(MODE_DEFAULT,
				KILL_NUMBER_DEFAULT, FACTION_UNKNOWN, 0L));
	}

	/*------------------private function---------------------------------------*/
	private MobaLightData makeLightMode(LightData lightData) {
		// The demo passes null, which shows the default mode.
		MobaLightData data = lightData != null ? (MobaLightData) lightData
				: new MobaLightData(MODE_DEFAULT, FACTION_UNKNOWN);
		// The cast throws ClassCastException for other LightData types. Only mode, kill and
		// faction are passed on; the event's own timestamp is replaced by the current time.
		return makeLightMode(data.getDataMode(), data.getDataKill(),
				data.getDataFaction());
	}

	private MobaLightData makeLightMode(int mode, int killNumber, int faction) {

		Long cTime = System.currentTimeMillis();
		MobaLightData nData = new MobaLightData(MODE_DEFAULT, killNumber,
				faction, cTime);
		Long workTime = mLastModeData.getDataTime();
		// A stored time of 0 (after construction or reset), or one more than KILL_INTERVAL away
		// from now in either direction, starts afresh: the requested mode and kill are used as
		// given and stored.
		if (workTime == 0L || workTime < (cTime - KILL_INTERVAL)
				|| workTime > (cTime + KILL_INTERVAL)) {
			// out of time
			nData.setDataMode(mode);
			nData.setDataKill(killNumber);
			mLastModeData.copyFromOther(nData);
		} else {
			switch (mode) {
			case MODE_NORMAL_KILL: {
				// Once a TRIBLE_KILL is stored, further kills in the window keep that mode and
				// kill count and only refresh the stored time, which extends the window.
				if (mLastModeData.getDataMode() == MODE_TRIBLE_KILL) {
					nData.setDataMode(mLastModeData.getDataMode());
					nData.setDataKill(mLastModeData.getDataKill());
					mLastModeData.copyFromOther(nData);
					break;
				}
				int kills = mLastModeData.getDataKill() + killNumber;
				// Stored kill 2 plus killNumber 1 gives 3 and TRIBLE_KILL; 1 plus 1 gives 2 and
				// stays NORMAL_KILL.
				if (kills >= 3) {
					nData.setDataMode(MODE_TRIBLE_KILL);
				} else {
					nData.setDataMode(MODE_NORMAL_KILL);
				}
				nData.setDataKill(kills);
				mLastModeData.copyFromOther(nData);
			}
				break;
			case MODE_LOADING:
			// These modes are shown but not stored, so a streak in progress and its window survive
			// them.
			case MODE_VICTORY: {
				nData.setDataMode(mode);
				nData.setDataKill(killNumber);
			}
				break;
			// Other modes are stored with their own kill count, and a later kill in the window
			// adds to that count.
			default: {
				nData.setDataMode(mode);
				nData.setDataKill(killNumber);
				mLastModeData.copyFromOther(nData);
			}
				break;
			}
		}
		return nData;
	}

	private void showLightMode(int data, int faction) {
		Log.i(TAG, "showLightMode with = " + data);
		switch (data) {
		case MODE_LOADING: {
			Log.d(TAG, "loading.");
		}
			break;
		case MODE_VICTORY: {
			Log.d(TAG, "victory.");
		}
			break;
		case MODE_NORMAL_KILL: {
			Log.d(TAG, "normal kill.");
		}
			break;
		case MODE_TRIBLE_KILL: {
			Log.d(TAG, "trible kill.");
		}
			break;
		case MODE_UNKNOWN_TYPE: {
			Log.d(TAG, "scene not supported.");
			return;
		}
		case MODE_DEFAULT:
		default:
			break;
		}

		Bundle mode = new Bundle();
		mode.putInt("faction", faction);
		Log.i(TAG, "showLightMode done");
	}

	private void stopLightInternal() {
		stopLightMode();
	}

	private void showLightInternal(MobaLightData data) {
		Log.d(TAG, "showLightInternal with data :" + data.toString());
		int mode = data.getDataMode();
		int faction = data.getDataFaction();
		// Only the four event modes reach showLightMode; MODE_DEFAULT, as produced from a null
		// event, is only logged in the default branch.
		switch (mode) {
		case MODE_LOADING: {
			Log.d(TAG, "loading faction:" + faction);
			showLightMode(MODE_LOADING, faction);
		}
			break;
		case MODE_VICTORY: {
			Log.d(TAG, "victory  faction:" + faction);
			showLightMode(MODE_VICTORY, faction);
		}
			break;
		case MODE_NORMAL_KILL: {
			Log.d(TAG, "normal kill  faction:" + faction);
			showLightMode(MODE_NORMAL_KILL, faction);
		}
			break;
		case MODE_TRIBLE_KILL: {
			Log.d(TAG, "trible kill  faction:" + faction);
			showLightMode(MODE_TRIBLE_KILL, faction);
		}
			break;
		default: {
			Log.d(TAG, "unknown lighting type:" + faction);
		}
			break;
		}
	}

	private void stopLightMode() {
		Log.i(TAG, "stopLightMode");
		Log.i(TAG, "stopLightMode done");
	}
}
