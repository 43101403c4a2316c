package com.xiaomi.migameservice.easyfire;

import android.content.Context;
import android.view.MotionEvent;

import com.xiaomi.migameservice.utils.MLog;

import java.lang.reflect.Method;

/**
 * Reaches the phone's hidden gamepad service (system service "gamepad"), whose manager injects
 * MotionEvents into the game as gamepad touches. The app sees no API of it at compile time, so
 * the call goes through reflection.
 */
public class EasyFire {
    private static final String TAG = "EasyFire";
    private static final String GAMEPAD_SERVICE = "gamepad";
    private static final String INJECT_MOTION_EVENT = "injectMotionEvent";

    private static EasyFire sEasyFire;
    private final Context mContext;

    private EasyFire(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized EasyFire getInstance(Context context) {
        if (sEasyFire == null) {
            sEasyFire = new EasyFire(context);
        }
        return sEasyFire;
    }

    public Object getGamePadManager() {
        return mContext.getSystemService(GAMEPAD_SERVICE);
    }

    /**
     * The manager's injectMotionEvent(MotionEvent), or null when the phone has no gamepad service.
     */
    public Method getInjectMotionEventMethod() {
        Object gamePadManager = getGamePadManager();
        if (gamePadManager == null) {
            MLog.e(TAG, "no " + GAMEPAD_SERVICE + " service");
            return null;
        }
        try {
            return gamePadManager.getClass().getMethod(INJECT_MOTION_EVENT, MotionEvent.class);
        } catch (NoSuchMethodException e) {
            MLog.e(TAG, "no " + INJECT_MOTION_EVENT + " in " + gamePadManager.getClass().getName());
            return null;
        }
    }
}
