/*
 * Adapts the remote game-info callback stub into three abstract hooks, forwarding each binder
 * notification unchanged; subclasses are passed to JoyoseEngin.registerCallback.
 */
package com.xiaomi.venus.gameaibaselib.Joyose;

import android.os.RemoteException;

import com.xiaomi.joyose.gameInfo.IGameInfoCallback;

public abstract class JoyoseInfoCallback extends IGameInfoCallback.Stub {
  public abstract void onGameScenceChange(String sceneInfo);

  public abstract void onGameInfoChange(String gameInfo);

  public abstract void onGameStatusChange(String pkgName, boolean isGameMode);

  @Override
  public void onGameScenceUpdate(String info) throws RemoteException {
    onGameScenceChange(info);
  }

  @Override
  public void onGameInfoUpdateOriginal(String info) throws RemoteException {
    onGameInfoChange(info);
  }

  @Override
  public void notifyPackageChange(String name, boolean inGame) throws RemoteException {
    // inGame is passed through as isGameMode.
    onGameStatusChange(name, inGame);
  }
}
