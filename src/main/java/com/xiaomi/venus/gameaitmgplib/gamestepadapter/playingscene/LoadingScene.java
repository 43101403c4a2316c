/*
 * Handles the loading stage's lane recognition exchange with the server. requestRouterInfo checks
 * that the local model saw exactly one own player, then posts the local lanes and BP data under a
 * fresh random client id. On success it stores that id and starts requestRouteResult, which asks
 * for the result every 3 seconds, up to 10 times. Apart from the retry case and a stopped scene,
 * each outcome ends by storing a TmgpNetRouterDiscriminate in TmgpTempDataManager, empty when
 * there is none, and calling finishGetNetRouter. Two flags keep a second post or poll from
 * starting while one is in flight.
 */
package com.xiaomi.venus.gameaitmgplib.gamestepadapter.playingscene;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.bean.NetResponse;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.utils.LogUtils;
import com.xiaomi.venus.gameaibaselib.utils.StringUtils;
import com.xiaomi.venus.gameaitmgplib.TmgpTempDataManager;
import com.xiaomi.venus.gameaitmgplib.bean.model.TmgpLocalRouterDiscriminateDetail;
import com.xiaomi.venus.gameaitmgplib.bean.net.TmgpNetRouterDiscriminate;
import com.xiaomi.venus.gameaitmgplib.utils.TmgpServerModelUtils;

import java.util.List;

public class LoadingScene extends BaseScene{

    private static final String TAG = "LoadingScene";

    private final OnLoadingNetRouterListener loadingNetRouterListener;

    /**
     * Set while a route post is in flight so repeat calls return early; cleared when the response
     * arrives or on release.
     */
    private boolean requestRouteInfoState = false;
    /**
     * Set from the first poll until polling ends, so a second requestRouteResult call with any
     * client id is ignored.
     */
    private boolean requestRouteResultState = false;

    public LoadingScene(String sessionId, String pkgName, LifecycleOwner lifecycleOwner, onSceneListener sceneListener, OnLoadingNetRouterListener loadingNetRouterListener){
        super(sessionId, pkgName, lifecycleOwner, sceneListener);
        this.loadingNetRouterListener = loadingNetRouterListener;
    }

    /**
     * 开始识别后 向服务端请求分路结果
     */
    public void requestRouterInfo(List<TmgpLocalRouterDiscriminateDetail> localRoute, boolean ifIntoGamingScene){
        // A null list is ignored without any callback, so the listener hears nothing for that
        // call.
        if (requestRouteInfoState || localRoute == null) {
            return;
        }
        // Zero or several own-player entries skip the network: an empty result is stored and
        // finishGetNetRouter is called, while finishPostRouterInfo is not.
        if (!checkLoadingModelHasMe(localRoute)) {
            LogUtils.d(TAG, "requestRouterInfo 模型分路信息异常，直接设为无分路结果");
            TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = new TmgpNetRouterDiscriminate();
            TmgpTempDataManager.getInstance().getPlayLoadingTempData().setNetRouterDiscriminate(tmgpNetRouterDiscriminate);
            this.loadingNetRouterListener.finishGetNetRouter();
            return;
        }
        requestRouteInfoState = true;
        LogUtils.d(TAG, "requestRouterInfo 本地识别参数=" + new Gson().toJson(localRoute),true);
        // 本次请求随机生成一个客户端序列号 后续轮询都以该序列号为唯一标识
        String loadingClientId = StringUtils.randomUUID();
        // The observer is bound to lifecycleOwner, so the response is handled on the main thread
        // and is not delivered once that owner is destroyed.
        TmgpServerModelUtils.asynPlayerRouterDiscriminate(sessionId,
                        packageName, loadingClientId, localRoute, TmgpTempDataManager.getInstance().getBpTempData().getTmgpLocalBpModelDetail())
                .observe(lifecycleOwner,
                                new Observer<NetResponse>() {
                                    @Override
                                    public void onChanged(NetResponse response) {
                                        // If the scene has stopped, requestRouteInfoState stays
                                        // true until release() clears it, so no new post can
                                        // start.
                                        if (!sceneListener.canRunning()) {
                                            return;
                                        }
                                        requestRouteInfoState = false;
                                        if (response.isSuccess()) {
                                            LogUtils.d(TAG, "requestRouterInfo success");
                                            TmgpTempDataManager.getInstance().getPlayLoadingTempData().setPlayerRouterDiscriminateClientSeqId(loadingClientId);
                                            // Polling starts before the listener learns the post
                                            // succeeded; false is passed because no retry is
                                            // needed.
                                            requestRouteResult(loadingClientId);
                                            loadingNetRouterListener.finishPostRouterInfo(false);
                                        } else {
                                            // -1 means the server has no lanes: the empty result
                                            // is final, so both callbacks fire and no poll is
                                            // started.
                                            if (response.getCode() == -1) {
                                                // 无分路结果
                                                LogUtils.d(TAG, "requestRouterInfo 无分路结果 loadingClientId=" + loadingClientId);
                                                TmgpTempDataManager.getInstance().getPlayLoadingTempData().setPlayerRouterDiscriminateClientSeqId(loadingClientId);
                                                TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = new TmgpNetRouterDiscriminate();
                                                TmgpTempDataManager.getInstance().getPlayLoadingTempData().setNetRouterDiscriminate(tmgpNetRouterDiscriminate);

                                                loadingNetRouterListener.finishPostRouterInfo(false);
                                                loadingNetRouterListener.finishGetNetRouter();
                                            } else {
                                                // -3 is retried only before the match has begun: no
                                                // result is stored, and finishPostRouterInfo(true)
                                                // lets the listener call requestRouterInfo again.
                                                // Once ifIntoGamingScene is true, -3 is handled like
                                                // any other code below.
                                                if (!ifIntoGamingScene && response.getCode() == -3) {
                                                    // 识别异常 尝试重试
                                                    LogUtils.d(TAG, "requestRouterInfo 识别异常 尝试重试 loadingClientId=" + loadingClientId);
                                                    requestRouteInfoState = false;
                                                    loadingNetRouterListener.finishPostRouterInfo(true);
                                                } else {
                                                    // Any other code degrades to an empty result so the
                                                    // listener is not left waiting.
                                                    LogUtils.d(TAG, "requestRouterInfo code=" + response.getCode() + " loadingClientId=" + loadingClientId);
                                                    TmgpTempDataManager.getInstance().getPlayLoadingTempData().setPlayerRouterDiscriminateClientSeqId(loadingClientId);
                                                    TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = new TmgpNetRouterDiscriminate();
                                                    TmgpTempDataManager.getInstance().getPlayLoadingTempData().setNetRouterDiscriminate(tmgpNetRouterDiscriminate);

                                                    loadingNetRouterListener.finishPostRouterInfo(false);
                                                    loadingNetRouterListener.finishGetNetRouter();
                                                }
                                            }
                                        }
                                    }
                                }
                );
    }

    public void requestRouteResult(String loadingClientId){
        // An empty id or a poll already running is ignored.
        if (requestRouteResultState || TextUtils.isEmpty(loadingClientId)) {
            return;
        }
        requestRouteResultState = true;
        LogUtils.d(TAG, "requestRouteResult 轮询结果中...");
        requestRouteResult(loadingClientId, 0, 10);
    }

    private void requestRouteResult(String loadingClientId, int index, int totalLength){
        // A stopped scene ends polling without a callback and leaves requestRouteResultState set
        // until release().
        if (!sceneListener.canRunning()) {
            return;
        }
        // Any stored result, including an empty one set by another path, ends polling before a
        // request is sent.
        if (TmgpTempDataManager.getInstance().getPlayLoadingTempData().getNetRouterDiscriminate() != null) {
            // 已存在数据
            requestRouteResultState = false;
            return;
        }
        TmgpServerModelUtils.playerRouterDiscriminateDetail(sessionId, packageName, loadingClientId)
                .observe(lifecycleOwner,
                        new Observer<NetResponse<TmgpNetRouterDiscriminate>>() {
                            @Override
                            public void onChanged(NetResponse<TmgpNetRouterDiscriminate> tmgpNetRouterDiscriminateNetResponse) {
                                if (!sceneListener.canRunning()) {
                                    return;
                                }
                                if (tmgpNetRouterDiscriminateNetResponse.isSuccess()) {
                                    LogUtils.d(TAG, "requestRouteResult success");
                                    // The server data is stored as is and also serialised into the
                                    // tracking event with code 1.
                                    TmgpTempDataManager.getInstance().getPlayLoadingTempData().setNetRouterDiscriminate(tmgpNetRouterDiscriminateNetResponse.getData());
                                    // 上报埋点
                                    EventTrackManager.getInstance().trackCva("TMGPLoading", 1, sessionId, new Gson().toJson(tmgpNetRouterDiscriminateNetResponse.getData()));
                                    // 成功 执行回调并结束轮询
                                    requestRouteResultState = false;
                                    loadingNetRouterListener.finishGetNetRouter();
                                } else {
                                    if (tmgpNetRouterDiscriminateNetResponse.getCode() == -1) {
                                        // 无分路结果
                                        LogUtils.d(TAG, "requestRouteResult 无分路结果 clientId=" + loadingClientId);
                                        TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = new TmgpNetRouterDiscriminate();
                                        TmgpTempDataManager.getInstance().getPlayLoadingTempData().setNetRouterDiscriminate(tmgpNetRouterDiscriminate);
                                        // 上报埋点
                                        EventTrackManager.getInstance().trackCva("TMGPLoading", -1, sessionId, null);
                                        // 无分路结果 执行回调并结束轮询
                                        requestRouteResultState = false;
                                        loadingNetRouterListener.finishGetNetRouter();
                                    } else {
                                        // 其他原因 1.仍在轮询中，2 表明异常
                                        int nextIndex = index + 1;
                                        // Attempts are numbered 0 to 9: after a failure on attempt
                                        // 9, nextIndex is 10 and polling gives up, so at most 10
                                        // requests are made with 3-second gaps, about 27 seconds
                                        // of waiting plus request time.
                                        if (nextIndex >= totalLength) {
                                            LogUtils.d(TAG, "requestRouteResult 轮询超时 clientId=" + loadingClientId + " 最后一次结果 code=" + tmgpNetRouterDiscriminateNetResponse.getCode() + "  msg=" + tmgpNetRouterDiscriminateNetResponse.getMsg());
                                            // 认为是轮询超时 则执行退化操作
                                            TmgpNetRouterDiscriminate tmgpNetRouterDiscriminate = new TmgpNetRouterDiscriminate();
                                            TmgpTempDataManager.getInstance().getPlayLoadingTempData().setNetRouterDiscriminate(tmgpNetRouterDiscriminate);
                                            // Tracked with 0 to tell a timeout apart from success
                                            // (1) and no lanes (-1).
                                            EventTrackManager.getInstance().trackCva("TMGPLoading", 0, sessionId, null);
                                            // 无分路结果 执行回调并结束轮询
                                            requestRouteResultState = false;
                                            loadingNetRouterListener.finishGetNetRouter();
                                        } else {
                                            // 隔一段时间发送
                                            uiHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestRouteResult(loadingClientId, nextIndex, totalLength);
                                                }
                                            }, 1000 * 3L);
                                        }
                                    }
                                }
                            }
                        }
                );
    }

    @Override
    public void release() {
        super.release();
        // Clearing both flags lets the next requestRouterInfo or requestRouteResult call proceed
        // instead of returning early.
        requestRouteInfoState = false;
        requestRouteResultState = false;
    }

    /**
     * True only when exactly one entry has getIsPlayer() == 1; two own-player entries, or none,
     * give false.
     */
    private boolean checkLoadingModelHasMe(List<TmgpLocalRouterDiscriminateDetail> localRoute){
        int myPlayerCount = 0;
        for (TmgpLocalRouterDiscriminateDetail tmgpLocalRouterDiscriminateDetail : localRoute) {
            if (tmgpLocalRouterDiscriminateDetail.getIsPlayer() == 1) {
                myPlayerCount++;
            }
        }
        return myPlayerCount == 1;
    }

    /**
     * finishPostRouterInfo reports the post step, with true asking the caller to retry;
     * finishGetNetRouter means a result, possibly empty, is now in TmgpTempDataManager.
     */
    public interface OnLoadingNetRouterListener{
        void finishGetNetRouter();
        /**
         * @param reTryFlag 是否标记重新尝试
         */
        void finishPostRouterInfo(boolean reTryFlag);
    }

}
