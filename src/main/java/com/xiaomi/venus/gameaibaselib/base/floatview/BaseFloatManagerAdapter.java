/*
 * Keeps at most one toast and one tips view for the caller, shows them as overlay windows and
 * sends exposure and click events to EventTrackManager. Each show call first dismisses the current
 * view of its kind, then builds a new one, attaches it and tracks the exposure. The toast's
 * listener is wrapped so the field is cleared when that toast removes itself. The tips view gets
 * no such wrapper. Subclasses supply only isLand, which sets the toast's orientation.
 */
package com.xiaomi.venus.gameaibaselib.base.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFloatManagerAdapter {

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final String mPackageName;

    private ToastFloatView toastFloatView;
    private AiTipsView aiTipsView;

    public BaseFloatManagerAdapter(Context context, WindowManager windowManager, String packageName){
        mContext = context;
        mWindowManager = windowManager;
        mPackageName = packageName;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public Context getContext() {
        return mContext;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The shorter overloads all end in the five-argument showToast and pass null for whatever they
     * omit.
     */
    public void showToast(String content, long holderTime){
        showToast(content, holderTime, null);
    }

    public void showToast(String content, long holderTime, HolderViewListener holderViewListener){
        showToast(content, holderTime, null, null, holderViewListener);
    }

    public void showToast(String content, long holderTime, String gameId, String featureKey){
        showToast(content, holderTime, gameId, featureKey, null);
    }

    public void showTipsView(String content, String buttonText, long holderTime, String gameId, AiTipsView.TipsViewOnClickListener listener){
        // Removes any tips view still showing before the reference is replaced.
        dismissTipsView();
        // A stage time of 0 and a null HolderViewListener mean no stage callback fires, and
        // aiTipsView is cleared only by dismissTipsView or by the next showTipsView call.
        aiTipsView = new AiTipsView(getContext(), 0, holderTime, content, buttonText, null, new AiTipsView.TipsViewOnClickListener() {
            @Override
            public void onClick(View view, int displayId) {
                // The notify click is tracked only when the caller supplied a listener.
                if (listener != null) {
                    listener.onClick(view, displayId);
                    trackTipsViewClickEvent(content, gameId);
                }
            }
        });
        aiTipsView.attachToWindow();
        trackTipsViewExposeEvent(content, gameId);
    }
    /**
     *
     * @param content 提示文本
     * @param holderTime Toast自动消失时间
     * @param gameId 游戏ID，可为null
     * @param featureKey 功能标识，可为null
     * @param holderViewListener Toast状态回调接口
     */
    public void showToast(String content, long holderTime, String gameId, String featureKey, HolderViewListener holderViewListener){
        dismissToast();
        // isLand() is read once here, so the toast keeps the orientation that was current when it
        // was created.
        toastFloatView = new ToastFloatView(getContext(), content, isLand(), holderTime, new HolderViewListener() {
            @Override
            public void start() {
                if (holderViewListener != null){
                    holderViewListener.start();
                }
            }

            @Override
            public void finishStage() {
                if (holderViewListener != null){
                    holderViewListener.finishStage();
                }
            }

            @Override
            public void finish(BaseFloatView baseFloatView) {
                // The field is cleared first, so a toast that has already finished is not removed
                // a second time by a later dismissToast.
                toastFloatView = null;
                if (holderViewListener != null){
                    holderViewListener.finish(baseFloatView);
                }
            }
        });
        toastFloatView.attachToWindow();
        // The exposure is tracked after attachToWindow returns; the game id and feature key are
        // included only when they are non-empty.
        trackToastEvent(content, gameId, featureKey);
    }

    public abstract boolean isLand();
    /**
     * 埋点上报
     * 事件attr： key:value
     * ① item_pos: "item_toast"
     * ② feature_key: 功能标识
     * ③ game_id: 游戏ID
     * ④ content: Toast文案
     *
     */
    private void trackToastEvent(String content, String gameId, String featureKey){
        // Empty or null values are left out. For example, content "Done", a null gameId and
        // featureKey "boost" give {item_pos=item_toast, feature_key=boost, content=Done}.
        Map<String, Object> attr = new HashMap<>();
        attr.put("item_pos", "item_toast");
        if (!TextUtils.isEmpty(featureKey)) {
            attr.put("feature_key", featureKey);
        }
        if (!TextUtils.isEmpty(gameId)){
            attr.put("game_id", gameId);
        }
        if (!TextUtils.isEmpty(content)){
            attr.put("content", content);
        }
        EventTrackManager.getInstance().trackExpose(attr);
    }

    /**
     * 埋点上报
     * 事件attr：
     * ① item_pos: "item_notify"
     * ② game_id: 游戏ID
     * ③ content: 文本内容
     *
     */
    private void trackTipsViewExposeEvent(String tipsText, String gameId){
        // Uses the same keys as the click event below, but is sent through trackNotifyExpose;
        // empty values are skipped.
        Map<String, Object> attr = new HashMap<>();
        attr.put("item_pos", "item_notify");
        if (!TextUtils.isEmpty(gameId)){
            attr.put("game_id", gameId);
        }
        if (!TextUtils.isEmpty(tipsText)){
            attr.put("content", tipsText);
        }
        EventTrackManager.getInstance().trackNotifyExpose(attr);
    }

    /**
     * 埋点上报
     * 事件attr：
     * ① item_pos: "item_notify"
     * ② game_id: 游戏ID
     * ③ content: 文本内容
     *
     */
    private void trackTipsViewClickEvent(String tipsText, String gameId){
        // This is sent only from the tips view click wrapper, and only when the caller's listener
        // was non-null.
        Map<String, Object> attr = new HashMap<>();
        attr.put("item_pos", "item_notify");
        if (!TextUtils.isEmpty(gameId)){
            attr.put("game_id", gameId);
        }
        if (!TextUtils.isEmpty(tipsText)){
            attr.put("content", tipsText);
        }
        EventTrackManager.getInstance().trackNotifyClick(attr);
    }
    /**
     * 移除Toast
     */
    public void dismissToast(){
        if (toastFloatView != null){
            // The field is cleared before removal, so callbacks fired by removeFromWindow see no
            // current toast and a second call does nothing.
            ToastFloatView tempToastFloatView = toastFloatView;
            toastFloatView = null;
            tempToastFloatView.removeFromWindow();
        }
    }

    /**
     * 移除AiTipsView
     */
    public void dismissTipsView(){
        if (aiTipsView != null){
            // Uses the same clear-then-remove order as dismissToast, for the same reason.
            AiTipsView tempAiTipsView = aiTipsView;
            aiTipsView = null;
            tempAiTipsView.removeFromWindow();
        }
    }

    /**
     * 关闭所有的悬浮窗
     */
    public void closeAllFloat(){
        // Removes the toast first and then the tips view; each step does nothing when that view is
        // not showing.
        dismissToast();
        dismissTipsView();
    }

}
