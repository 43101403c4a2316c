/*
 * Manages a bound connection to a remote floating web-view service in the game center package and
 * forwards show, script, and dismiss requests to it. Each public request wraps its remote call in
 * a callback and hands it to the private bind method. That method runs the callback at once when
 * the interface is held, or queues it until the service connects. A successful connection drains
 * the queue in order. A failed bind, a disconnection or the 5-second timeout unbinds and drains
 * the queue with failure. The interface reference, the connecting flag and the queue are shared
 * state guarded by this object's monitor.
 */
package com.xiaomi.venus.gameaibaselib.gamecenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.gamecenter.aifloat.IAiFloatViewInterface;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GameCenterFloatEngin {
    private static final String TAG = "GameCenterFloatEngin";
    private static final String GAMECENTER_FLOAT_SERVICE_CONNECT_ACTION = "com.xiaomi.gamecenter.aifloat.AiFloatViewService";

    /**
     * Non-null only between a successful connection and the next unbind; while it is set, requests
     * skip binding and call the service directly.
     */
    private IAiFloatViewInterface mAiFloatViewInterface;
    private Context mContext;
    /**
     * True from the moment a bind is requested until it connects, fails, times out or is unbound;
     * it keeps repeated requests from issuing a second bindService call.
     */
    private volatile boolean isGameCenterFloatServiceConnecting = false;
    /**
     * Main-looper handler used only for the bind timeout, so clearing all of its messages cancels
     * just that timeout.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests waiting for the pending connection, run in the order they were added.
     */
    private final List<OnGameCenterFloatServiceConnectCallback> connectCallbackList = new ArrayList<>();

    public GameCenterFloatEngin(Context context) {
        this.mContext = context;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtils.d(TAG, "VenusGameCenterFloatService服务连接成功");
            synchronized (GameCenterFloatEngin.this) {
                try {
                    // A connection that arrives after the timeout or an explicit unbind finds the
                    // flag false and is ignored, so no stale binder is stored.
                    if (isGameCenterFloatServiceConnecting) {
                        mAiFloatViewInterface = IAiFloatViewInterface.Stub.asInterface(iBinder);
                        isGameCenterFloatServiceConnecting = false;
                        removeBindOutTimeCloseTask();
                        callbackConnectSuccess();
                    }
                } catch (Exception e) {
                    // If wrapping the binder or a queued callback throws, the connection is
                    // dropped and every callback still in the queue receives connectFail.
                    unbindVenusGameAiService();
                    callbackConnectFail();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.d(TAG, "VenusGameCenterFloatService服务断开");
            synchronized (GameCenterFloatEngin.this) {
                // Losing the service clears all connection state, so the next showWebFloat binds
                // afresh.
                unbindVenusGameAiService();
                callbackConnectFail();
            }
        }
    };

    /**
     * Either runs the callback immediately, or queues it and starts at most one bind. For example,
     * if showWebFloat and then dismissWebFloat are called before the service connects, callback A
     * is queued and the bind starts, then B is queued and the method returns at the connecting
     * check; on connection, A runs before B.
     */
    private synchronized void bindVenusGameCenterFloatService(OnGameCenterFloatServiceConnectCallback callback) {
        // Already connected: the callback runs synchronously and is never queued.
        if (mAiFloatViewInterface != null) {
            if (null != callback) {
                callback.connectSuccess();
            }
            return;
        }

        if (callback != null) {
            connectCallbackList.add(callback);
        }

        if (isGameCenterFloatServiceConnecting) {
            return;
        }

        isGameCenterFloatServiceConnecting = true;

        Intent intent = new Intent(GAMECENTER_FLOAT_SERVICE_CONNECT_ACTION);
        // bindService rejects implicit service intents, so the target package must be set.
        intent.setPackage("com.xiaomi.gamecenter");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            LogUtils.d(TAG, "VenusGameCenterFloatService 准备触发绑定");
            boolean bindResult = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                LogUtils.d(TAG, "VenusGameCenterFloatService 触发绑定动作完成 并触发5s超时逻辑");
                // A true result only means the bind request was accepted; the timeout covers a
                // connection that never arrives.
                sendBindOutTimeCloseTask();
            } else {
                // Clearing the flag before failing the callbacks lets a later request try binding
                // again.
                isGameCenterFloatServiceConnecting = false;
                LogUtils.d(TAG, "VenusGameCenterFloatService 触发绑定动作失败");
                callbackConnectFail();
            }
        } catch (Exception e) {
            isGameCenterFloatServiceConnecting = false;
            LogUtils.d(TAG, "VenusGameCenterFloatService 触发绑定动作失败 e=" + e.toString());
            callbackConnectFail();
        }
    }

    /**
     * Can be called in any state: it cancels the timeout, calls unbindService only when a bind was
     * requested or held, and swallows the exception unbindService throws for an unregistered
     * connection. Queued callbacks are not notified here.
     */
    public synchronized void unbindVenusGameAiService() {
        uiHandler.removeCallbacksAndMessages(null);

        if (mAiFloatViewInterface != null || isGameCenterFloatServiceConnecting) {
            try {
                mContext.unbindService(mServiceConnection);
            } catch (Exception e) {
            }
        }
        mAiFloatViewInterface = null;
        isGameCenterFloatServiceConnecting = false;
    }

    /**
     * Unlike the other requests, this one has no connected-or-connecting guard, so it is the only
     * request that starts a new binding.
     */
    public synchronized void showWebFloat(String packageName, String webUrl) {
        bindVenusGameCenterFloatService(new OnGameCenterFloatServiceConnectCallback() {
            @Override
            public void connectSuccess() {
                // Re-acquires this object's monitor, since the callback may run later from
                // onServiceConnected rather than within this call.
                synchronized (GameCenterFloatEngin.this) {
                    try {
                        LogUtils.d(TAG, "showWebFloat 游戏中心 packageName=" + packageName + "  webUrl=" + webUrl);
                        mAiFloatViewInterface.showWebFloat(packageName, webUrl);
                    } catch (RemoteException e) {
                        // A failed remote call means the binder is unusable, so the connection is
                        // dropped and the next show rebinds.
                        unbindVenusGameAiService();
                    }
                }
            }

            @Override
            public void connectFail() {
            }
        });
    }

    public synchronized void executeWebFloatJs(String packageName, String js) {
        // An empty package name or script is ignored without touching the connection.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(js)) {
            return;
        }
        // With no live or pending connection there is no float to script, so no bind is started.
        if (mAiFloatViewInterface == null && !isGameCenterFloatServiceConnecting) {
            return;
        }
        bindVenusGameCenterFloatService(new OnGameCenterFloatServiceConnectCallback() {
            @Override
            public void connectSuccess() {
                synchronized (GameCenterFloatEngin.this) {
                    try {
                        LogUtils.d(TAG, "executeWebFloatJs 游戏中心 packageName=" + packageName + " js=" + js);
                        mAiFloatViewInterface.executeJs(packageName, js);
                    } catch (RemoteException e) {
                        unbindVenusGameAiService();
                    }
                }
            }

            @Override
            public void connectFail() {
            }
        });
    }

    public synchronized void dismissWebFloat(String packageName) {
        // Like the script request, dismissal only uses an existing or pending connection and never
        // starts one.
        if (mAiFloatViewInterface == null && !isGameCenterFloatServiceConnecting) {
            return;
        }
        bindVenusGameCenterFloatService(new OnGameCenterFloatServiceConnectCallback() {
            @Override
            public void connectSuccess() {
                synchronized (GameCenterFloatEngin.this) {
                    try {
                        LogUtils.d(TAG, "dismissWebFloat 游戏中心 packageName=" + packageName);
                        mAiFloatViewInterface.dismissWebFloat(packageName);
                    } catch (RemoteException e) {
                        unbindVenusGameAiService();
                    }
                }
            }

            @Override
            public void connectFail() {
            }
        });
    }

    public synchronized void dismiss(String packageName) {
        if (mAiFloatViewInterface == null && !isGameCenterFloatServiceConnecting) {
            return;
        }
        bindVenusGameCenterFloatService(new OnGameCenterFloatServiceConnectCallback() {
            @Override
            public void connectSuccess() {
                synchronized (GameCenterFloatEngin.this) {
                    try {
                        mAiFloatViewInterface.dismiss(packageName);
                    } catch (RemoteException e) {
                        unbindVenusGameAiService();
                    }
                }
            }

            @Override
            public void connectFail() {
            }
        });
    }

    public synchronized void dismissAll() {
        if (mAiFloatViewInterface == null && !isGameCenterFloatServiceConnecting) {
            return;
        }
        bindVenusGameCenterFloatService(new OnGameCenterFloatServiceConnectCallback() {
            @Override
            public void connectSuccess() {
                synchronized (GameCenterFloatEngin.this) {
                    try {
                        mAiFloatViewInterface.dismissAll();
                    } catch (RemoteException e) {
                        unbindVenusGameAiService();
                    }
                }
            }

            @Override
            public void connectFail() {
            }
        });
    }

    /**
     * Runs every queued callback in insertion order, then empties the queue.
     */
    private synchronized void callbackConnectSuccess() {
        if (!connectCallbackList.isEmpty()) {
            for (OnGameCenterFloatServiceConnectCallback onConnectCallback : connectCallbackList) {
                onConnectCallback.connectSuccess();
            }
            connectCallbackList.clear();
        }
    }

    private synchronized void callbackConnectFail() {
        if (!connectCallbackList.isEmpty()) {
            // Copies and clears the queue before notifying, so a callback that queues a new
            // request keeps it for the next bind instead of having it cleared or iterated here.
            List<OnGameCenterFloatServiceConnectCallback> callbacks = new ArrayList<>(connectCallbackList);
            connectCallbackList.clear();
            for (OnGameCenterFloatServiceConnectCallback onConnectCallback : callbacks) {
                onConnectCallback.connectFail();
            }
        }
    }

    private synchronized void sendBindOutTimeCloseTask() {
        // Replaces any earlier timeout so that only one is pending.
        removeBindOutTimeCloseTask();
        if (mAiFloatViewInterface == null && isGameCenterFloatServiceConnecting) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked when the timeout fires, because the service may have connected or
                    // been unbound during the 5000 ms delay.
                    if (mAiFloatViewInterface == null && isGameCenterFloatServiceConnecting) {
                        LogUtils.d(TAG, "VenusGameCenterFloatService 绑定超时");
                        unbindVenusGameAiService();
                        callbackConnectFail();
                    }
                }
            }, 5 * 1000);
        }
    }

    private synchronized void removeBindOutTimeCloseTask() {
        uiHandler.removeCallbacksAndMessages(null);
    }

    protected interface OnGameCenterFloatServiceConnectCallback {
        void connectSuccess();

        void connectFail();
    }
}
