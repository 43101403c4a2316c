/*
 * Feeds screenshots of a game to an auto-reload runner and drives that runner through a private
 * lifecycle. The adapter owns a LifecycleRegistry, exposed through its own LifecycleOwner, and
 * maps the base class callbacks onto it: ready moves it to CREATED and starts the runner, start
 * moves it to RESUMED, stop moves it back to CREATED, and destroy moves it to DESTROYED. Each
 * screenshot is cropped to the main weapon region and passed to the runner, unless the runner
 * reports that the frame can be skipped.
 */
package com.xiaomi.venus.gameaipubgmhdlib.gamestepadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.xiaomi.ocr.OcrRegional;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepAdapter;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibasesolib.bean.BitmapData;
import com.xiaomi.venus.gameaipubgmhdlib.AutoReloadRunner;
import com.xiaomi.venus.gameaipubgmhdlib.PubgmhdFloatManagerAdapter;
import com.xiaomi.venus.gameaipubgmhdlib.utils.AutoReloadAssistManager;

import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class PubgmhdAutoReloadStepAdapter extends BaseGameStepAdapter<PubgmhdFloatManagerAdapter> {
    public static final String TAG = "PubgmhdAutoReloadStepAdapter";

    private AutoReloadRunner mAutoReloadRunner;

    private final LifecycleOwner autoReloadRunningLifecycleOwner;

    private final LifecycleRegistry autoReloadRunningLifecycleRegistry;

    public PubgmhdAutoReloadStepAdapter(Context context, String gamePackageName, PubgmhdFloatManagerAdapter floatManagerAdapter,
                                        OnActionListener actionListener) {
        super(context, gamePackageName, floatManagerAdapter, actionListener);
        AutoReloadAssistManager.init(context);
        // The owner reads the registry field only when asked, so it can be built before the
        // registry that points back to it.
        autoReloadRunningLifecycleOwner = new LifecycleOwner() {
            @NonNull
            @Override
            public LifecycleRegistry getLifecycle() {
                return autoReloadRunningLifecycleRegistry;
            }
        };

        autoReloadRunningLifecycleRegistry = new LifecycleRegistry(autoReloadRunningLifecycleOwner);
    }

    @Override
    public void onReadyAdapter() {
        // Only a state other than CREATED passes this check. The first call moves INITIALIZED to
        // CREATED, builds and starts the runner bound to the private owner, and shows the
        // instruction float.
        if (autoReloadRunningLifecycleRegistry.getCurrentState() != Lifecycle.State.CREATED) {
            autoReloadRunningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

            mAutoReloadRunner = new AutoReloadRunner(getContext().getApplicationContext(), autoReloadRunningLifecycleOwner);
            mAutoReloadRunner.run();

            mFloatManagerAdapter.showAutoReloadingInstructionFloat();
        }
        // The action switch starts the adapter on true and stops it on false, but only once the
        // adapter is ready; null is ignored. Because the observer is bound to the whole-lifecycle
        // owner, it keeps working across start and stop.
        AiSettingsManager.getInstance().getPubgmhdSettingsConfig().getGameAiPubgmhdAutoReloadActionEnableLiveData().observe(getWholeLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOpen) {
                if(!isReady() || isOpen == null) {
                    return;
                }
                if(isOpen) {
                    handleStartAdapter();
                } else {
                    handleStopAdapter();
                }
            }
        });
    }

    @Override
    public void onStartAdapter() {
        super.onStartAdapter();
        // ON_START must come before ON_RESUME to reach RESUMED, and the guard keeps a repeated
        // start from sending the events again.
        if (autoReloadRunningLifecycleRegistry.getCurrentState() != Lifecycle.State.RESUMED) {
            autoReloadRunningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            autoReloadRunningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            LogUtils.d(TAG, "start auto reload");
        }
    }

    @Override
    public void onStopAdapter() {
        super.onStopAdapter();
        // Moves back from RESUMED to CREATED in reverse order, so the runner stays built but
        // inactive until the next start.
        if (autoReloadRunningLifecycleRegistry.getCurrentState() != Lifecycle.State.CREATED) {
            autoReloadRunningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            autoReloadRunningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            LogUtils.d(TAG, "stop auto reload");
        }
    }

    @Override
    public void onDestroyAdapter() {
        super.onDestroyAdapter();
        // DESTROYED is final for a LifecycleRegistry, so the guard turns a repeated destroy into a
        // no-op and closes the floats only once.
        if (autoReloadRunningLifecycleRegistry.getCurrentState() != Lifecycle.State.DESTROYED) {
            autoReloadRunningLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            mFloatManagerAdapter.closeAllFloat();
        }
    }

    @Override
    public void onJoyoseGameStatusChange(String eventName, String value) {
        super.onJoyoseGameStatusChange(eventName, value);
    }

    @Override
    public void onActionChannelChange(String value) {
        super.onActionChannelChange(value);

    }

    @Override
    public void handleScreenShortBitmapData(BitmapData bitmapData, Map<OcrRegional, String> map) {
        try {
            if (mAutoReloadRunner == null || !mAutoReloadRunner.canSkipScreenshot()) {
                // Detection returns the weapon rectangle plus a flag that is passed on to
                // WeaponData. A null result drops the frame.
                Pair<RectF, Boolean> mainWeaponRectPair = AutoReloadAssistManager.INSTANCE.getMainWeaponRectF(bitmapData.getBitmap());
                if (mainWeaponRectPair == null) {
                    return;
                }
                Bitmap mainWeaponBitmap = AutoReloadAssistManager.INSTANCE.getMainWeaponBitmap(bitmapData.getBitmap(), mainWeaponRectPair.getFirst());

                // The timestamp is taken when the crop is emitted, not when the screenshot was
                // captured.
                mAutoReloadRunner.emitScreenshot(new AutoReloadRunner.WeaponData(mainWeaponBitmap, mainWeaponRectPair.getSecond(), System.currentTimeMillis()));
            }
        } catch(Exception e) {
            // Any failure in detection or emission is logged and swallowed, so the caller of this
            // callback never sees it.
            LogUtils.e(TAG, "handleScreenShortBitmapData", e);
        }

    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected long getScreenShortDuration() {
        return 1000;
    }

    @Override
    protected List<OcrRegional> getScreenShortOcrLocations(int screenWidth, int screenHeight, String sceneStatus) {
        // No OCR regions are requested, and the OCR map passed to the handler goes unused.
        return null;
    }
}
