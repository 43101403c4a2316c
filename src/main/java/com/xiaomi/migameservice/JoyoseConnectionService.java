/*
 * Serves IJoyoseConnection to bound clients: binding fetches the RecognizeSgameNumberUtil
 * instance, the number query delegates to it for the sgame package and logs how long recognition
 * took, and unbinding releases the util's resources. Scene ids are accepted without any action.
 */
package com.xiaomi.migameservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.migameservice.utils.MLog;
import com.xiaomi.migameservice.utils.RecognizeSgameNumberUtil;

public class JoyoseConnectionService extends Service {
    private static final String TAG = JoyoseConnectionService.class.getSimpleName();
    private RecognizeSgameNumberUtil mRecognizeSgameNumberUtil;
    private final IJoyoseConnection.Stub mBinder = new IJoyoseConnection.Stub() {
        @Override
        public int recognizeSgameDiedTimerNumber() throws RemoteException {
            long time = System.currentTimeMillis();
            MLog.d(TAG, "recognizeSgameDiedTimerNumber time: " + time);
            // The field is assigned only in onBind; without it the caller gets -2 as an error
            // value instead of an exception.
            if (mRecognizeSgameNumberUtil == null) {
                MLog.e(TAG, "mRecognizeSgameNumberUtil is null");
                return -2;
            }
            int number = mRecognizeSgameNumberUtil.recognize("com.tencent.tmgp.sgame");
            MLog.d(TAG, "recognize number time consume: " + (System.currentTimeMillis() - time) + "ms");
            return number;
        }

        @Override
        public void gameSceneId(int sceneId) throws RemoteException {

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        MLog.d(TAG, "onJoyoseBind");
        // Fetched on every bind, before the binder is handed out, so calls arriving through
        // mBinder find the field set.
        mRecognizeSgameNumberUtil = RecognizeSgameNumberUtil.getInstance(getApplication(), this);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MLog.d(TAG, "onJoyoseUnbind");
        if (mRecognizeSgameNumberUtil != null) {
            mRecognizeSgameNumberUtil.releaseResource();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
