/*
 * Provides the per-game adapter that registers three step controls (boss, game instance,
 * auto-running) and decides whether the feature may run. Each step control gets the same float
 * manager and this adapter. Permission rests on two flags. One comes from the game center package
 * reporting AI support. The other comes from the OCR model finishing init. Every change to either
 * flag is pushed through changeSpPermission(), and stop() clears both and releases the OCR engine
 * before the base stop runs.
 */
package com.xiaomi.venus.gameaimingchaolib;

import android.content.Context;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.CommonDataManager;
import com.xiaomi.venus.gameaibaselib.Joyose.JoyoseEngin;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameAdapter;
import com.xiaomi.venus.gameaibaselib.base.game.BaseGameStepControl;
import com.xiaomi.venus.gameaibaselib.bean.GameCenterPackageData;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.PackageUtils;
import com.xiaomi.venus.gameaibasesolib.utils.BaseAiModelStaticControl;
import com.xiaomi.venus.gameaimingchaolib.gamestepcontrol.MingChaoAutoRunningStepControl;
import com.xiaomi.venus.gameaimingchaolib.gamestepcontrol.MingchaoBossStepControl;
import com.xiaomi.venus.gameaimingchaolib.gamestepcontrol.MingchaoGameinstanceStepControl;
import com.xiaomi.venus.gameaiocrsolib.AiOcrStaticControl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MingChaoGameAdapter extends
    BaseGameAdapter<MingchaoFloatManagerAdapter> {

  private static final String TAG = "MingChaoGameAdapter";
  /**
   * Matched as exact "width*height" strings, so "2400*1080" passes while "1080*2400" does not.
   */
  private static final Set<String> supportScreenResolutions = new HashSet<>();
  /**
   * Both flags start false and must both be true for checkSpPermission() to pass.
   */
  private boolean hasGameCenterVersionPermission = false;
  private boolean hasOcrModelPermission = false;

  static {
    //分辨率
    supportScreenResolutions.add("1848*848");
    supportScreenResolutions.add("2400*1080");
    supportScreenResolutions.add("2408*1080");
    supportScreenResolutions.add("2336*1080");
    supportScreenResolutions.add("3200*1440");
    supportScreenResolutions.add("3008*1880");
  }

  public MingChaoGameAdapter(Context context, String packageName, String gameId,
      WindowManager windowManager,
      JoyoseEngin joyoseEngin,
      MingchaoFloatManagerAdapter floatManagerAdapter) {
    super(context, packageName, gameId, windowManager, joyoseEngin, floatManagerAdapter);
  }

  @Override
  public void initGameStepControl(List<BaseGameStepControl> baseGameStepControlList) {
    baseGameStepControlList.add(
        new MingchaoBossStepControl(getContext(), getPackageName(), mFloatManagerAdapter, this));
    baseGameStepControlList.add(
        new MingchaoGameinstanceStepControl(getContext(), getPackageName(), mFloatManagerAdapter,
            this));
    baseGameStepControlList.add(
        new MingChaoAutoRunningStepControl(getContext(), getPackageName(), mFloatManagerAdapter,
            this));
  }

  @Override
  public void requestSpPermission() {
    // The game center flag is set before this call returns. The OCR flag is set only when the init
    // listener reports back.
    requestGameCenterVersionPermission();
    requestOcrModelPermission();
  }

  private void requestGameCenterVersionPermission() {
    GameCenterPackageData gameCenterPackageData = PackageUtils.getGameCenterPackageData(
        getContext());
    // Null package data fails the check outright rather than keeping an earlier result.
    if (gameCenterPackageData == null) {
      LogUtils.e(TAG, "游戏中心版本检查未通过:未安装");
      hasGameCenterVersionPermission = false;
    } else {
      hasGameCenterVersionPermission = gameCenterPackageData.isAiSupport();
      if (hasGameCenterVersionPermission) {
        LogUtils.d(TAG, "游戏中心版本检查通过");
      } else {
        LogUtils.e(TAG, "游戏中心版本检查未通过:版本不符合最低要求");
      }
    }
    // Called on both outcomes, so a failed check is reported as well as a passed one.
    changeSpPermission();
  }

  private void requestOcrModelPermission() {
    AiOcrStaticControl.getInstance().init(getContext(),
        LogUtils.isShowNativeLog(),
        new BaseAiModelStaticControl.OnInitListener() {

          @Override
          public void success() {
            // While isReady() is false the result is dropped, so neither the flag nor
            // changeSpPermission() is touched.
            if (!isReady()) {
              return;
            }
            LogUtils.d(TAG, "OCR初始化成功");
            hasOcrModelPermission = true;
            changeSpPermission();
          }

          @Override
          public void fail(String msg) {
            if (!isReady()) {
              return;
            }
            LogUtils.e(TAG, "OCR初始化失败 msg=" + msg);
            hasOcrModelPermission = false;
            changeSpPermission();
          }
        },
        CommonDataManager.getInstance().getPhoneBrand(),
        CommonDataManager.getInstance().getPhoneHardware(),
        CommonDataManager.getInstance().getPhoneBoard(),
        CommonDataManager.getInstance().getPhoneProduct(),
        CommonDataManager.getInstance().getPhoneMode(),
        CommonDataManager.getInstance().getDeviceName(),
        CommonDataManager.getInstance().getPackageVersionName(),
        CommonDataManager.getInstance().getPackageVersionCode(),
        CommonDataManager.getInstance().getVenusAiVersionName(),
        CommonDataManager.getInstance().getVenusAiVersionCode(),
        CommonDataManager.getInstance().getVenusAiCpuProduct());
  }

  @Override
  public boolean checkSpPermission() {
    // Both checks are required; for example, a supported game center with failed OCR init still
    // returns false.
    return hasGameCenterVersionPermission && hasOcrModelPermission;
  }

  @Override
  public synchronized void stop() {
    //清除所有权限状态
    hasGameCenterVersionPermission = false;
    hasOcrModelPermission = false;
    AiOcrStaticControl.getInstance().release();
    super.stop();
  }

  @Override
  public boolean checkSupportScreenShortResolution(int width, int height, String resolution) {
    // Width and height are ignored; only the resolution string decides.
    return supportScreenResolutions.contains(resolution);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
