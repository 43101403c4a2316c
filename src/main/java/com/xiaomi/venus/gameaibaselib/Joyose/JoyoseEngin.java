/*
 * Manages one binding to a remote game-information service and wraps its AIDL interface in
 * synchronized calls that check for a connection first. bindJoyoseService queues connect
 * callbacks, starts at most one bind at a time and arms an 8-second main-looper timeout.
 * onServiceConnected stores the interface and reports success to the queue. A disconnect, a failed
 * bind or the timeout unbinds and reports failure, together with the stop listeners. The shared
 * state is mGameInfoInterface, which is non-null once connected, and isJoyoseServiceConnecting,
 * which is true while a bind is pending. Any exception from a remote query tears the binding down,
 * so the next bind starts fresh.
 */
package com.xiaomi.venus.gameaibaselib.Joyose;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.joyose.gameInfo.IGameInfoInterface;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class JoyoseEngin {
  private static final String TAG = "JoyoseEngin";
  private static final String JOYOSE_SERVICE_CONNECT_ACTION = "game_info";

  public interface OnJoyoseServiceConnectCallback {
    void connectSuccess();
    void connectFail();
  }

  public interface OnJoyoseStopCallback {
    void serviceStop();
  }

  private Context mContext;
  private IGameInfoInterface mGameInfoInterface;
  /**
   * Volatile because the timeout Runnable reads it on the main thread without taking the instance
   * lock.
   */
  private volatile boolean isJoyoseServiceConnecting = false;
  /**
   * Carries only the bind-timeout task, which is why removeCallbacksAndMessages(null) can clear
   * the whole handler.
   */
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  /**
   * Callbacks waiting on the pending bind; the list is emptied by the first success or failure
   * report, so each registration is answered at most once.
   */
  private final List<OnJoyoseServiceConnectCallback> connectCallbackList = new ArrayList<>();
  /**
   * Unlike connect callbacks, these stay registered across failures and are told of every failure
   * until clearJoyoseStopCallback.
   */
  private final List<OnJoyoseStopCallback> holderStopCallbackList = new ArrayList<>();

  public JoyoseEngin(Context context) {
    this.mContext = context;
  }

  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      LogUtils.d(TAG, "JoyoseService服务连接成功");
      synchronized (JoyoseEngin.this) {
        try {
          // Only a bind still marked pending is accepted; once the timeout or an unbind has
          // cleared the flag, the binder is ignored.
          if (isJoyoseServiceConnecting) {
            mGameInfoInterface = IGameInfoInterface.Stub.asInterface(service);
            isJoyoseServiceConnecting = false;
            // Cancels the 8-second timeout so it cannot tear down the connection just made.
            removeBindOutTimeCloseTask();
            callbackConnectSuccess();
          }
        } catch (Exception e) {
          // If wrapping the binder throws, the binding is released and waiting callers get
          // connectFail instead.
          unbindJoyoseService();
          callbackConnectFail();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      LogUtils.d(TAG, "JoyoseService服务断开");
      synchronized (JoyoseEngin.this) {
        // Resets both state fields, so a later bindJoyoseService starts a new bind instead of
        // returning early.
        unbindJoyoseService();
        callbackConnectFail();
      }
    }
  };

  public synchronized void bindJoyoseService(OnJoyoseServiceConnectCallback connectCallback) {
    // Already connected: the caller is answered at once and is not queued.
    if (mGameInfoInterface != null) {
      if (connectCallback != null) {
        connectCallback.connectSuccess();
      }
      return;
    }
    if (connectCallback != null) {
      connectCallbackList.add(connectCallback);
    }
    // A bind is in flight, and the callback just queued is served by its outcome; two calls before
    // connection give one bindService and two replies.
    if (isJoyoseServiceConnecting) {
      return;
    }
    isJoyoseServiceConnecting = true;
    Intent intent = new Intent(JOYOSE_SERVICE_CONNECT_ACTION);
    intent.setPackage("com.xiaomi.joyose");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      LogUtils.d(TAG, "JoyoseService 准备触发绑定");
      // A false return means no connection callback will come, so the failure is reported here
      // rather than waiting for the timeout.
      if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
        isJoyoseServiceConnecting = false;
        LogUtils.d(TAG, "JoyoseService 触发绑定动作失败");
        callbackConnectFail();
      } else {
        LogUtils.d(TAG, "JoyoseService 触发绑定动作完成 并触发8s超时逻辑");
        sendBindOutTimeCloseTask();
      }
    } catch (Exception e) {
      isJoyoseServiceConnecting = false;
      LogUtils.d(TAG, "JoyoseService 触发绑定动作失败 e=" + e.toString());
      callbackConnectFail();
    }
  }

  public synchronized void unbindJoyoseService() {
    // Also drops the pending timeout, before the state it checks is cleared.
    uiHandler.removeCallbacksAndMessages(null);
    // unbindService is attempted only when a bind was made; any exception it throws is swallowed.
    if (mGameInfoInterface != null || isJoyoseServiceConnecting) {
      try {
        mContext.unbindService(mServiceConnection);
      } catch (Exception ignored) {
      }
    }
    mGameInfoInterface = null;
    isJoyoseServiceConnecting = false;
  }

  public synchronized void registerCallback(JoyoseInfoCallback callback) {
    // Every remote query follows this pattern: return early when not connected, and unbind on any
    // exception so the next bind reconnects.
    if (mGameInfoInterface == null) {
      LogUtils.d(TAG, "registerCallback fail，未连接");
      return;
    }
    try {
      mGameInfoInterface.registerCallback(callback);
    } catch (Exception e) {
      LogUtils.e(TAG, "registerCallback fail，连接断开", e);
      unbindJoyoseService();
    }
  }

  public synchronized void unRegisterCallback(JoyoseInfoCallback callback) {
    if (mGameInfoInterface == null) {
      LogUtils.d(TAG, "unRegisterCallback fail，未连接");
      return;
    }
    try {
      mGameInfoInterface.unRegisterCallback(callback);
    } catch (Exception e) {
      LogUtils.e(TAG, "unRegisterCallback fail，连接断开", e);
      unbindJoyoseService();
    }
  }

  public synchronized int getVersion() {
    if (mGameInfoInterface == null) {
      LogUtils.d(TAG, "getVersion fail，未连接");
      return -1;
    }
    try {
      return mGameInfoInterface.getVersion();
    } catch (Exception e) {
      LogUtils.e(TAG, "getVersion fail，连接断开", e);
      unbindJoyoseService();
      return -1;
    }
  }

  public synchronized String getCurrentSceneInfo() {
    if (mGameInfoInterface == null) {
      LogUtils.d(TAG, "getCurrentSceneInfo fail，未连接");
      return null;
    }
    try {
      return mGameInfoInterface.getCurrentScenceInfo();
    } catch (Exception e) {
      LogUtils.e(TAG, "getCurrentSceneInfo fail，连接断开", e);
      unbindJoyoseService();
      return null;
    }
  }

  public synchronized String getGameStatus(String pkg) {
    if (mGameInfoInterface == null) {
      LogUtils.d(TAG, "getGameStatus fail，未连接");
      return null;
    }
    try {
      return mGameInfoInterface.getGameStatus(pkg);
    } catch (Exception e) {
      LogUtils.e(TAG, "getGameStatus fail，连接断开", e);
      unbindJoyoseService();
      return null;
    }
  }

  public synchronized void registerJoyoseStopCallback(OnJoyoseStopCallback callback) {
    // Adding the same listener twice makes it notified twice.
    holderStopCallbackList.add(callback);
  }

  public synchronized void clearJoyoseStopCallback() {
    holderStopCallbackList.clear();
  }

  private synchronized void callbackConnectSuccess() {
    if (!connectCallbackList.isEmpty()) {
      for (OnJoyoseServiceConnectCallback callback : connectCallbackList) {
        callback.connectSuccess();
      }
      connectCallbackList.clear();
    }
  }

  private synchronized void callbackConnectFail() {
    if (!connectCallbackList.isEmpty()) {
      // The list is copied and cleared before callers run, so a callback that calls
      // bindJoyoseService again queues for the next attempt.
      List<OnJoyoseServiceConnectCallback> callbacks = new ArrayList<>(connectCallbackList);
      connectCallbackList.clear();
      for (OnJoyoseServiceConnectCallback callback : callbacks) {
        callback.connectFail();
      }
    }
    // Stop listeners are notified even when no connect callback was waiting.
    if (!holderStopCallbackList.isEmpty()) {
      for (OnJoyoseStopCallback callback : holderStopCallbackList) {
        callback.serviceStop();
      }
    }
  }

  private synchronized void sendBindOutTimeCloseTask() {
    // Replaces any earlier timeout, so at most one is pending.
    removeBindOutTimeCloseTask();
    if (mGameInfoInterface == null && isJoyoseServiceConnecting) {
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // State is checked again when the task fires, because the connection may have completed
          // during the 8 seconds.
          if (mGameInfoInterface == null && isJoyoseServiceConnecting) {
            LogUtils.d(TAG, "JoyoseService 绑定超时");
            // The timeout unbinds and reports failure to both callback lists.
            unbindJoyoseService();
            callbackConnectFail();
          }
        }
      }, 8 * 1000);
    }
  }

  private synchronized void removeBindOutTimeCloseTask() {
    uiHandler.removeCallbacksAndMessages(null);
  }
}
