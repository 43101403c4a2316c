/*
 * Runs the in-match stage: it routes recognition data into a GameProcessEngin and a GameTimeEngin
 * and turns tips into spoken or on-screen hints. The time engine's ticks are pushed into the
 * process engine as the current game time. Rules fired by the process engine come back through
 * ruleCallback, which stamps the sandbox's suggestion time and posts the tip to the main thread.
 * notifyAiSuggestion is the single output path: it checks canRunning and the playing-operate
 * setting, then either speaks all tips as one TTS string or shows each as a barrage line,
 * reporting an event per tip.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.xiaomi.venus.gameaibaselib.bean.TmgpPlayingSettingOperateState;
import com.xiaomi.venus.gameaibaselib.bean.TmgpPlayingTipDetail;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.tts.TTSEnginManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpFloatManagerAdapter;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalGamingDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingrule.BaseGamingRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 玩家入局事件
 */
public class GamingScene extends BaseScene {

    private static final String TAG = "GamingScene";

    private final Context context;
    private final TmgpFloatManagerAdapter tmgpFloatManagerAdapter;
    /* 当前玩法规则 */
    private final GameProcessEngin gameProcessEngin;
    /* 游戏时钟辅助引擎 */
    private final GameTimeEngin gameTimeEngin;
    /* 玩法引擎返回的提示集 */
    private final BaseGamingRule.OnRuleCallback ruleCallback;

    public GamingScene(String sessionId, String pkgName, Context context, TmgpFloatManagerAdapter tmgpFloatManagerAdapter, LifecycleOwner lifecycleOwner, onSceneListener sceneListener){
        super(sessionId, pkgName, lifecycleOwner, sceneListener);
        this.context = context;
        this.tmgpFloatManagerAdapter = tmgpFloatManagerAdapter;
        ruleCallback = new BaseGamingRule.OnRuleCallback() {
            @Override
            public void ruleActive(String id, String msg) {
                // Runs on the caller's thread right away, before the tip is posted, so the
                // sandbox's suggestion time is updated even if the scene stops before the post
                // executes.
                updateNotifySuggestionTime();
                // 激活规则 在主线程响应通知提示
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the scene may have stopped
                        // between the rule firing and this post running.
                        if (!sceneListener.canRunning()) {
                            return;
                        }
                        notifyAiSuggestion(new TmgpPlayingTipDetail(id, msg));
                    }
                });
            }
        };
        gameProcessEngin = new GameProcessEngin(ruleCallback);
        gameTimeEngin = new GameTimeEngin(new GameTimeEngin.OnTimeListener() {
            @Override
            public void timeChange(long nowTime) {
                // Ticks arriving after the scene stops are dropped instead of advancing the
                // process engine's game time.
                if (!sceneListener.canRunning()) {
                    return;
                }
                // 同步游戏时间到玩法引擎
                gameProcessEngin.setGameCurrentTime(nowTime);
            }
        });
    }

    /**
     * 塞入网络识别结果
     * @param tmgpNetRouterDiscriminate
     * @param ifInNow 是否主动输出插话   当前阶段下 如果已进入局内 则直接展示插话
     */
    public void setNetRouterDiscriminate(TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate, boolean ifInNow){
        /** 识别结果中带有插话时 此处直接提示 **/
        gameProcessEngin.setNetRouterDiscriminate(tmgpNetRouterDiscriminate);
        // The result always reaches the process engine first; suggestions are shown here only when
        // ifInNow is set and the list is non-empty.
        if (ifInNow && tmgpNetRouterDiscriminate != null && tmgpNetRouterDiscriminate.getSuggestion() != null && !tmgpNetRouterDiscriminate.getSuggestion().isEmpty()) {
            List<TmgpPlayingTipDetail> tmpList = new ArrayList<>();
            // Ids count up from 1000001, so a batch of two suggestions gets "1000001" and
            // "1000002"; every call restarts from the same base.
            int index = 1000000;
            for (String msg : tmgpNetRouterDiscriminate.getSuggestion()) {
                ++index;
                tmpList.add(new TmgpPlayingTipDetail(String.valueOf(index), msg));
            }
            notifyAiSuggestion(tmpList);
        }
    }

    /**
     * 塞入我的当前阵营
     */
    public void setGamingTeamSide(int gamingTeamSide){
        gameProcessEngin.setGamingTeamSide(gamingTeamSide);
    }

    /**
     * 塞入我的存活情况
     */
    public void setMySelfSurvive(boolean selfSurvive){
        gameProcessEngin.setMySelfSurvive(selfSurvive);
    }

    /**
     * tmgp当前聚合识别数据的消化
     * @param tmgpLocalGamingDetail
     */
    public void gamingDataConsume(TmgpLocalGamingDetail tmgpLocalGamingDetail){
        // 更新当前时间
        gameTimeEngin.setModelTime(tmgpLocalGamingDetail.getTime());
        // The same detail then goes to the rule engine; the clock ignores its time string once it
        // has started ticking.
        gameProcessEngin.gamingDataConsume(tmgpLocalGamingDetail);
    }

    /**
     *  插话建议后更新本地的检测时间
     */
    private void updateNotifySuggestionTime(){
        gameProcessEngin.getGamingSandBox().updateNotifySuggestionTime();
    }

    /**
     * 单条提示
     * @param tmgpPlayingTipDetail
     */
    private void notifyAiSuggestion(TmgpPlayingTipDetail tmgpPlayingTipDetail){
        // A null tip is ignored; otherwise it is wrapped in a one-item list and goes through the
        // same checks as a batch.
        if (tmgpPlayingTipDetail == null) {
            return;
        }
        List<TmgpPlayingTipDetail> tmpList = new ArrayList<>();
        tmpList.add(tmgpPlayingTipDetail);
        notifyAiSuggestion(tmpList);
    }

    private void notifyAiSuggestion(List<TmgpPlayingTipDetail> details) {
        if (details == null || details.isEmpty()) {
            return;
        }
        if (!sceneListener.canRunning()) {
            return;
        }
        if (!AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingOperate().isEnable()) {
            // 开关未开启 不执行
            return;
        }
        // The setting is compared directly with the TTS state; any other enabled value falls
        // through to barrage display.
        if (AiSettingsManager.getInstance().getTmgpSettingsConfig().getGameAiTmgpPlayingOperate() == TmgpPlayingSettingOperateState.TTS) {
            // 语音提示
            StringBuilder ttsText = new StringBuilder();
            for (TmgpPlayingTipDetail tmgpTipDetail : details) {
                if (!TextUtils.isEmpty(tmgpTipDetail.getContent())) {
                    // Tips are joined with "。" so the batch becomes one utterance, e.g. "A。B。".
                    ttsText.append(tmgpTipDetail.getContent() + "。");
                }
                // Each tip is reported even with empty content; success is 1 only if TTS was idle
                // when checked, which happens before this batch's speak call.
                reportNotify(2, tmgpTipDetail.getContent(), tmgpTipDetail.getId(), !TTSEnginManager.getInstance().isSpeaking());
            }
            String msg = ttsText.toString();
            if (!TextUtils.isEmpty(msg)) {
                LogUtils.d(TAG, "王者荣耀局内AI语音提示响应 msg=" + msg);
                TTSEnginManager.getInstance().speak(context, msg);
            }
        } else {
            // 弹幕提示
            for (TmgpPlayingTipDetail tmgpTipDetail : details) {
                if (!TextUtils.isEmpty(tmgpTipDetail.getContent())) {
                    LogUtils.d(TAG, "王者荣耀局内AI弹幕提示响应 msg=" + tmgpTipDetail.getContent());
                    tmgpFloatManagerAdapter.playBarrageData(tmgpTipDetail.getContent());
                }
                // Barrage reports always record success, including tips whose empty content was
                // not shown.
                reportNotify(1, tmgpTipDetail.getContent(), tmgpTipDetail.getId(), true);
            }
        }
    }

    /**
     * log report
     * context       短文本消息
     * stId          短文本消息索引id
     * notiType      消息类型 1:弹幕 2:tts
     * type          消息提醒的类型 1：成功展示 0：播报中断、未展示、静默
     * sessionId     本次会话的token
     */
    private void reportNotify(int notiType, String context, String stId, boolean type) {
        // The content and stId keys are left out when their text is empty, so an event may carry
        // only notiType, type, sessionId and feature_key.
        Map<String, Object> params = new HashMap<>();
        params.put("notiType", notiType);
        if (!TextUtils.isEmpty(context)) {
            params.put("content", context);
        }
        if (!TextUtils.isEmpty(stId)) {
            params.put("stId", stId);
        }
        params.put("type", type ? 1 : 0);
        params.put("sessionId", sessionId);
        params.put("feature_key", "venus_gameai_tmgp_playing_operate");
        EventTrackManager.getInstance().trackNotify(params);
    }

    public long getGameTime() {
        return this.gameTimeEngin.getCurrentTime();
    }

    @Override
    public void release() {
        // Stops both engines; the time engine cancels its Timer and drops queued ticks.
        gameProcessEngin.release();
        gameTimeEngin.release();
    }

}
