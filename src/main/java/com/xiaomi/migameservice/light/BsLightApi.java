/*
 * Drives game light effects through one Handler, bound to the looper of the thread that first
 * calls getInstance or else to the main looper. The current light implementation is therefore
 * swapped and driven only on that thread, in the order the messages were posted. showLight is
 * gated by enableLight and schedules an automatic off 20 seconds later, replacing any off still
 * pending; stopLight cancels that and turns the light off at once. The handler keeps the
 * registered implementation and ignores show, off and reset while none is registered. It stops the
 * old implementation before a new one replaces it and reports each shown effect to the optional
 * callback.
 */
package com.xiaomi.migameservice.light;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.xiaomi.migameservice.light.data.LightData;
import com.xiaomi.migameservice.light.impl.BaseLightImpl;
import com.xiaomi.migameservice.light.impl.MobaLightImpl;
import com.xiaomi.migameservice.light.impl.PUBGLightImpl;

public class BsLightApi {
    /**
     * Init implmentation.
     */
    public static final int MSG_BSLIGHT_INIT_IMPL = 0;
    /**
     * Deinit implmentation.
     */
    public static final int MSG_BSLIGHT_DEINIT_IMPL = 1;
    /**
     * Show light effects.
     */
    public static final int MSG_BSLIGHT_ON = 2;
    /**
     * Stop light.
     */
    public static final int MSG_BSLIGHT_OFF = 3;
    /**
     * Reset light, all lights are turned off.
     */
    public static final int MSG_BSLIGHT_RESET = 4;

    private static final String TAG = "BsLightApi";

    /**
     * Milliseconds after each showLight before the automatic off fires, which is 20 seconds.
     */
    private final int LIGHTING_STOP_DELAY = 20000;
    private static volatile BsLightApi instance;
    private BsHandler mBsHandler;

    /**
     * Starts false, so showLight drops every request until enableLight(true) is called.
     */
    private boolean mIsEnable = false;

    protected BsLightCallback mLightCallback;

    private BsLightApi() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        mBsHandler = new BsHandler(looper);
    }

    /**
     * Locks on every call, so concurrent first calls still build only one instance.
     */
    public static BsLightApi getInstance() {
        synchronized (BsLightApi.class) {
            if (instance == null) {
                instance = new BsLightApi();
            }
        }
        return instance;
    }

    /**
     * Init a specific light impl of current game.
     * <p>
     * 注册对应游戏的灯效实现类。
     */
    public void initImpl(BaseLightImpl lightImpl) {
        Message msg = mBsHandler.obtainMessage(MSG_BSLIGHT_INIT_IMPL, lightImpl);
        mBsHandler.sendMessage(msg);
    }

    /**
     * Deinit current game light impl.
     * <p>
     * 取消注册对应游戏的灯效实现类。
     */
    public void deinitImpl() {
        Message msg = mBsHandler.obtainMessage(MSG_BSLIGHT_DEINIT_IMPL);
        mBsHandler.sendMessage(msg);
    }

    /**
     * Stop all lights and reset them to their default states.
     */
    public void reset() {
        Message msg = mBsHandler.obtainMessage(MSG_BSLIGHT_RESET);
        mBsHandler.sendMessage(msg);
    }

    /**
     * Toggle the switch of light display functionality.
     */
    public void enableLight(boolean enable) {
        // Repeating the current state does nothing; turning off posts an immediate off, and
        // turning on posts nothing.
        if (enable == mIsEnable) {
            return;
        }
        mIsEnable = enable;
        if (!mIsEnable) {
            stopLight();
        }
    }

    /**
     * Show game emotional lighting effects.
     * <p>
     * 展现游戏情绪类灯效。
     */
    public void showLight(final LightData lightData) {
        Log.i(TAG, "showLight:" + lightData);
        if (!mIsEnable) {
            Log.d(TAG, "Can not showLight for Light is not enabled!");
            return;
        }
        // The ON is queued first, then any pending off is replaced with one 20 s out; calls at 0 s
        // and 15 s turn the light off at 35 s.
        Message msg = mBsHandler.obtainMessage(MSG_BSLIGHT_ON, lightData);
        mBsHandler.sendMessage(msg);
        mBsHandler.removeMessages(MSG_BSLIGHT_OFF);
        Message turnoff = mBsHandler.obtainMessage(MSG_BSLIGHT_OFF);
        mBsHandler.sendMessageDelayed(turnoff, LIGHTING_STOP_DELAY);
    }

    /**
     * To display external light, (moba game demo).
     * <p>
     * 展现游戏外设类灯效，lightData请传入null。
     */
    @Deprecated
    public void showLightDemo(LightData lightData) {
        // Not gated by mIsEnable; the INIT message is queued before ON, so the new Moba impl
        // receives this light.
        BaseLightImpl lightImpl = new MobaLightImpl();
        initImpl(lightImpl);
        Message msg = mBsHandler.obtainMessage(MSG_BSLIGHT_ON, lightData);
        mBsHandler.sendMessage(msg);
        mBsHandler.removeMessages(MSG_BSLIGHT_OFF);
        Message turnoff = mBsHandler.obtainMessage(MSG_BSLIGHT_OFF);
        mBsHandler.sendMessageDelayed(turnoff, LIGHTING_STOP_DELAY);
    }

    /**
     * To display external light, (pubg game demo).
     * <p>
     * 展现游戏外设类灯效，lightData请传入null。
     */
    public void showPUBGLightDemo(LightData lightData) {
        // Runs the same sequence as showLightDemo with a PUBG impl, and also ignores the enable
        // switch.
        BaseLightImpl lightImpl = new PUBGLightImpl();
        initImpl(lightImpl);
        Message msg = mBsHandler.obtainMessage(MSG_BSLIGHT_ON, lightData);
        mBsHandler.sendMessage(msg);
        mBsHandler.removeMessages(MSG_BSLIGHT_OFF);
        Message turnoff = mBsHandler.obtainMessage(MSG_BSLIGHT_OFF);
        mBsHandler.sendMessageDelayed(turnoff, LIGHTING_STOP_DELAY);
    }

    /**
     * stop light and turn off light immediately.
     * <p>
     * 立即停止灯。
     */
    public void stopLight() {
        Log.i(TAG, "stopLight");
        // Dropping the delayed off first means no second off fires later.
        mBsHandler.removeMessages(MSG_BSLIGHT_OFF);
        Message turnoff = mBsHandler.obtainMessage(MSG_BSLIGHT_OFF);
        mBsHandler.sendMessage(turnoff);
    }

    /**
     * Set callback to listen to light showing status.
     * <p>
     * 设置灯效展示过程和结果的回调监听。
     */
    public void setBslightCallback(BsLightCallback lightCallback) {
        mLightCallback = lightCallback;
    }

    private class BsHandler extends Handler {

        /**
         * Read and written only in handleMessage, so only on the handler's looper thread.
         */
        BaseLightImpl mImpl;

        public BsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // This warning is logged even for INIT, the message that fills mImpl.
            if (mImpl == null) {
                Log.w(TAG, "Impl is null and message is " + msg.what);
            }
            switch (msg.what) {
                case MSG_BSLIGHT_INIT_IMPL:
                    // The old impl is stopped before replacement so its light does not stay on.
                    if (mImpl != null) {
                        mImpl.stopLight();
                    }
                    mImpl = (BaseLightImpl) (msg.obj);
                    break;
                case MSG_BSLIGHT_DEINIT_IMPL:
                    if (mImpl != null) {
                        mImpl.stopLight();
                    }
                    mImpl = null;
                    break;
                case MSG_BSLIGHT_ON:
                    // Without an impl, the data is dropped and the callback is not told.
                    if (mImpl != null) {
                        LightData data = (LightData) (msg.obj);
                        mImpl.showLight(data);
                        if (mLightCallback != null) {
                            mLightCallback.onLightShowing(data);
                        }
                    }
                    break;
                case MSG_BSLIGHT_OFF:
                    if (mImpl != null) {
                        mImpl.stopLight();
                    }
                    break;
                case MSG_BSLIGHT_RESET:
                    if (mImpl != null) {
                        mImpl.reset();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onLightShowing runs on the handler's looper thread after the impl has shown the data, which
     * may be null.
     */
    public interface BsLightCallback {
        void onLightShowing(LightData lightData);
    }
}
