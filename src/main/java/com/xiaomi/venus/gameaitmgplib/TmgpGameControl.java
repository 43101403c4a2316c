/*
 * Ties three settings toggles to starting and stopping a game adapter that runs screen capture and
 * AI features for one game package. Each observer ignores null values and any change made while
 * the control isn't running. Turning a toggle on calls startAdapter. Turning one off stops the
 * adapter only when neither checkSwitchOpen nor checkHighlightOpen still reports a feature as
 * enabled. startAdapter is synchronized and does nothing while gameAdapter is set, and
 * getNeedCheckedSettingDataList supplies the two cloud settings the base class checks.
 */
package com.xiaomi.venus.gameaitmgplib;

import android.content.Context;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameControl;
import com.xiaomi.venus.gameaibaselib.bean.ScreenShortType;
import com.xiaomi.venus.gameaibaselib.bean.SettingData;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaibaselib.utils.screenshort.ScreenShortUtils;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpHighLightUtils;

import java.util.ArrayList;
import java.util.List;

import android.os.SystemProperties;

public class TmgpGameControl extends BaseGameControl<TmgpGameAdapter, TmgpFloatManagerAdapter > {
    private static final String TAG = "TmgpGameControl";
    public TmgpGameControl(Context context, String name, WindowManager windowManager, JoyoseEngin jEngin) {
        super(context, name, windowManager, jEngin);
        // Sets up the highlight helper at construction, before any observer or startAdapter call
        // can reach checkHighlightOpen, which queries it through checkCan.
        TmgpHighLightUtils.init();
    }

    @Override
    public void bindLiveData() {
        // The observer is bound to this control as lifecycle owner. The other two observers repeat
        // the same body for their own toggles.
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpBpEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                if(result == null) {
                    return;
                }
                // A change made while the control isn't running is dropped, not queued.
                if(!isControlRunning()) {
                    return;
                }
                if(result) {
                    startAdapter();
                } else {
                    // Switching off one toggle keeps the adapter alive while another feature still
                    // needs it.
                    if(!checkSwitchOpen() && !checkHighlightOpen()){
                        stopAdapter();
                    }
                }
            }
        });
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                if(result == null) {
                    return;
                }
                if(!isControlRunning()) {
                    return;
                }
                if(result) {
                    startAdapter();
                } else {
                    if(!checkSwitchOpen() && !checkHighlightOpen()){
                        stopAdapter();
                    }
                }
            }
        });
        AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpHighlightEnableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                if(result == null) {
                    return;
                }
                if(!isControlRunning()) {
                    return;
                }
                if(result) {
                    startAdapter();
                } else {
                    if(!checkSwitchOpen() && !checkHighlightOpen()){
                        stopAdapter();
                    }
                }
            }
        });
    }

    @Override
    public synchronized void startAdapter() {
        // An existing adapter means the features are already running. Returning here stops
        // repeated toggle events from building a second adapter.
        if ( gameAdapter != null) {
            return;
        }

        // Gravity mode is refreshed first because createScreenShortType reads
        // PadUtils.isGravityMode().
        PadUtils.updateGravityMode(getContext(), getPackageName());
        screenShortType = createScreenShortType();
        if(checkSwitchOpen() || checkHighlightOpen()) {
            // When only highlight is on but the cloud switch is open, the guide tips check still
            // runs.
            if(!checkSwitchOpen() && checkSwitchCloudOpen()) {
                checkNeedShowGuideTips();
            }
            if(screenShortType != null) {
                ScreenShortUtils.init(getContext(), getWindowManager());
                // Without capture ability the method returns before gameAdapter is assigned, so a
                // later toggle event will try the whole start again.
                if (!ScreenShortUtils.checkCanScreenShort(screenShortType)) {
                    LogUtils.d(getClass().getSimpleName(), "无截图能力，无法开启AI功能");
                    return;
                }
            }
            gameAdapter = createNewGameAdapter();
            gameAdapter.setScreenShortType(screenShortType);
            gameAdapter.ready();
        } else if(checkSwitchCloudOpen()) {
            checkNeedShowGuideTips();
        }
    }

    @Override
    public TmgpGameAdapter  createNewGameAdapter() {
        return new TmgpGameAdapter (getContext(),getPackageName(), getGameId(), getWindowManager(), getJoyoseEngin(), getFloatManagerAdapter());
    }

    @Override
    public TmgpFloatManagerAdapter createNewFloatManager(){
        return new TmgpFloatManagerAdapter(getContext(), getWindowManager(), getPackageName());
    }

    @Override
    public List<SettingData> getNeedCheckedSettingDataList() {
        List<SettingData> list = new ArrayList<>();
        // Only the two cloud keys are listed; highlight has no cloud setting here.
        list.add(AiSettingsManager.getInstance().getTmgpSettingsConfig().getSetting("venus_gameai_tmgp_bp_cloud"));
        list.add(AiSettingsManager.getInstance().getTmgpSettingsConfig().getSetting("venus_gameai_tmgp_playing_cloud"));
        return list;
    }

    private boolean checkHighlightOpen() {
        // Highlight counts as open only when all of these hold: the helper allows it; the
        // highlight toggle holds exactly TRUE, so null counts as off; and either the vibrator
        // property is positive or, on an O88 device, the hot-area property is positive. A missing
        // property reads as -1 and fails the check.
        if(TmgpHighLightUtils.checkCan() && Boolean.TRUE.equals(AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpHighlightEnableLiveData().getValue()) && (SystemProperties.getInt("persist.vendor.touchfeature.gameturbotool.game_vibrator", -1) > 0 ||
                (CommonDataManager.getInstance().isO88Device() && SystemProperties.getInt("persist.vendor.touchfeature.gameturbotool.hotarea", -1) > 0))) {
            return true;
        }
        return false;
    }

    @Override
    public ScreenShortType createScreenShortType() {
        // Buffer-size capture is used only when gravity mode is off and the device isn't O11.
        // Otherwise capture targets the game activity, named as package/activity class.
        if(!PadUtils.isGravityMode() && !CommonDataManager.getInstance().isO11Device()) {
            return ScreenShortType.createBuffSizeType(getPackageName());
        }else {
            return ScreenShortType.createScreenType(getPackageName(), String.format("%s/%s", getPackageName(), "com.tencent.tmgp.sgame.SGameActivity"));
        }
    }


}
