/*
 * Stand-in for the game-info app's service (package com.xiaomi.joyose, action "game_info"). The
 * real app watches the running game; here the run tells it what happens (scene, game info,
 * game mode) and it passes that to every registered callback and answers the queries with it.
 */
package com.xiaomi.joyose.gameInfo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameInfoService extends Service {
    private static final String TAG = "GameInfoService";

    private final List<IGameInfoCallback> mCallbacks = new ArrayList<>();
    private final Map<String, String> mGameStatus = new HashMap<>();
    private volatile int mVersion;
    private volatile String mSceneInfo;

    private final IGameInfoInterface.Stub mBinder = new IGameInfoInterface.Stub() {
        @Override
        public void registerCallback(IGameInfoCallback callback) {
            synchronized (mCallbacks) {
                if (callback != null && !mCallbacks.contains(callback)) {
                    mCallbacks.add(callback);
                }
            }
        }

        @Override
        public void unRegisterCallback(IGameInfoCallback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }

        @Override
        public int getVersion() {
            return mVersion;
        }

        @Override
        public String getCurrentScenceInfo() {
            return mSceneInfo;
        }

        @Override
        public String getGameStatus(String packageName) {
            synchronized (mGameStatus) {
                return mGameStatus.get(packageName);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The version this app reports, as the installed game-info app would. */
    public void setVersion(int version) {
        mVersion = version;
    }

    public void setGameStatus(String packageName, String status) {
        synchronized (mGameStatus) {
            mGameStatus.put(packageName, status);
        }
    }

    /** A new scene of the running game, e.g. {"gameName":..,"key":value}. */
    public void updateScene(String sceneInfo) {
        mSceneInfo = sceneInfo;
        for (IGameInfoCallback callback : callbacks()) {
            try {
                callback.onGameScenceUpdate(sceneInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "onGameScenceUpdate " + e);
            }
        }
    }

    public void updateGameInfo(String gameInfo) {
        for (IGameInfoCallback callback : callbacks()) {
            try {
                callback.onGameInfoUpdateOriginal(gameInfo);
            } catch (RemoteException e) {
                Log.w(TAG, "onGameInfoUpdateOriginal " + e);
            }
        }
    }

    public void notifyPackageChange(String packageName, boolean inGame) {
        for (IGameInfoCallback callback : callbacks()) {
            try {
                callback.notifyPackageChange(packageName, inGame);
            } catch (RemoteException e) {
                Log.w(TAG, "notifyPackageChange " + e);
            }
        }
    }

    private List<IGameInfoCallback> callbacks() {
        synchronized (mCallbacks) {
            return new ArrayList<>(mCallbacks);
        }
    }
}
