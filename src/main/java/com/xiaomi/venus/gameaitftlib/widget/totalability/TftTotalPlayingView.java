/*
 * A panel view that shows the currently chosen tft lineup (its name and heroes), on/off icons for
 * five AI assist features, a gold-limit slider for auto level-up, and buttons to switch lineups or
 * open lineup details. Display state is not held here: LiveData from TftTempDataManager,
 * AiSettingsManager and AiConfigManager drives the UI through observers that bindLiveData
 * registers and unBindLiveData removes, while clicks and slider moves write back to those
 * managers. Every visible element also sends expose and click events to EventTrackManager.
 * Exposure of the switch rows is judged on each scroll by measuring how much of each row is
 * visible on screen.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.xiaomi.venus.gameaibaselib.bean.SettingCommonCloudState;
import com.xiaomi.venus.gameaibaselib.config.AiConfigManager;
import com.xiaomi.venus.gameaibaselib.config.TftConfig;
import com.xiaomi.venus.gameaibaselib.event_track.EventTrackManager;
import com.xiaomi.venus.gameaibaselib.settings.AiSettingsManager;
import com.xiaomi.venus.gameaibaselib.settings.TftConfigDetail;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;
import com.xiaomi.venus.gameaitftlib.widget.custom.TftLineupItemView;

import java.util.HashMap;
import java.util.Map;

public class TftTotalPlayingView extends TftTotalChildBaseView {

    /**
     * 距离多少去计算滚动控件的出现百分比
     */
    private static int CHECK_DISTANCE = 10;
    /**
     * 控件出现多少百分比后才进行曝光上报
     */
    private static int REPORT_EXPOSE_PERCENTS = 50;

    private TextView tvlineupTitle;
    private TftLineupItemView rvLineupHeroRecyclerView;
    private ImageView ivRuneRecommend;
    private ImageView ivForgesPromptControl;
    private ImageView ivGuidanceControl;
    private ImageView ivAutoPickControl;
    private ImageView ivAutoLevelControl;
    private LinearLayout llAutoLevelLimit;
    private LinearLayout llAutoLevelLimitInfo;
    private SeekBar sbMoney;
    private TextView tvMoney;
    /**
     * Latest lineup delivered by lineupDetailObserver; stays null until the first delivery, and
     * the switch and detail click handlers read it.
     */
    private TftGameLineupDetail lineupDetail = null;
    /**
     * Latest model delivered by modelObserver; the lineup switch click does nothing while this or
     * its model id is null.
     */
    private TftGameModelDetail modelDetail = null;
    /**
     * Scroll position of the last exposure check; starting at -999 makes the first scroll event
     * pass the distance test, since for y = 0 the gap is 999, well over 10.
     */
    private int lastCheckScrollY = -999;
    /**
     * Maps each tracked settings row to whether its exposure was last recorded as reported;
     * NeedCheckedReportView does not override equals or hashCode, so each registered instance is
     * its own key.
     */
    private final HashMap<NeedCheckedReportView,Boolean> needCheckReportVies = new HashMap<>();

    /**
     * Only caches the model; nothing on screen changes when it arrives.
     */
    private final Observer<TftGameModelDetail> modelObserver = new Observer<TftGameModelDetail>() {
        @Override
        public void onChanged(TftGameModelDetail tftGameModelDetail) {
            modelDetail = tftGameModelDetail;
        }
    };

    /**
     * Pairs a settings row with its item_pos tracking key, so the scroll listener can measure the
     * row and report it without knowing which feature it is.
     */
    private abstract static class NeedCheckedReportView{
        private View view;
        private String itemPos;

        public View getView() {
            return view;
        }

        public String getItemPos() {
            return itemPos;
        }

        public NeedCheckedReportView(View view, String itemPos) {
            this.view = view;
            this.itemPos = itemPos;
        }

        /**
         * Gives the buttonType sent with the exposure event; the instances in initUi return 1 when
         * the feature's enable LiveData holds TRUE and 0 otherwise.
         */
        protected abstract int getButtonType();
    }

    /**
     * Caches the delivered lineup and redraws the title and hero list from it.
     */
    private final Observer<TftGameLineupDetail> lineupDetailObserver = new Observer<TftGameLineupDetail>() {
        @Override
        public void onChanged(TftGameLineupDetail tftGameLineupDetail) {
            lineupDetail = tftGameLineupDetail;
            updateUiByLineupDetail(lineupDetail);
        }
    };

    /**
     * Boolean.TRUE.equals treats a null value the same as false, so the icon shows unselected
     * until the setting holds TRUE; the next three observers work the same way.
     */
    private final Observer<Boolean> runeRecommendControlObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean state) {
            if(ivRuneRecommend != null){
                ivRuneRecommend.setSelected(Boolean.TRUE.equals(state));
            }
        }
    };

    private final Observer<Boolean> forgesPromptControlObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean state) {
            if(ivForgesPromptControl != null){
                ivForgesPromptControl.setSelected(Boolean.TRUE.equals(state));
            }
        }
    };

    private final Observer<Boolean> guidanceControlObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean state) {
            if(ivGuidanceControl != null){
                ivGuidanceControl.setSelected(Boolean.TRUE.equals(state));
            }
        }
    };

    private final Observer<Boolean> autoPickControlObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean state) {
            if(ivAutoPickControl != null){
                ivAutoPickControl.setSelected(Boolean.TRUE.equals(state));
            }
        }
    };

    /**
     * Besides selecting the icon, shows both gold-limit rows only while auto level is on, and
     * hides them otherwise.
     */
    private final Observer<Boolean> autoLevelControlObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean state) {
            if(ivAutoLevelControl != null){
                ivAutoLevelControl.setSelected(Boolean.TRUE.equals(state));
            }
            if(llAutoLevelLimit != null){
                llAutoLevelLimit.setVisibility(Boolean.TRUE.equals(state)?VISIBLE:GONE);
            }
            if(llAutoLevelLimitInfo != null){
                llAutoLevelLimitInfo.setVisibility(Boolean.TRUE.equals(state)?VISIBLE:GONE);
            }
        }
    };

    /**
     * Syncs the slider and label with the stored auto-level gold limit.
     */
    private final Observer<TftConfigDetail> autoLevelLimit = new Observer<TftConfigDetail>() {
        @Override
        public void onChanged(TftConfigDetail config) {
            // With no config yet, builds a fresh TftConfigDetail and stores its JSON through
            // updateConfig, so later reads find a value.
            if(config == null){
                config = new TftConfigDetail(50);
                AiConfigManager.getInstance().getTftConfig().updateConfig(getContext(),
                        new Gson().toJson(config),true,false);
            }
            int money = config.getAutoLevelLimitMoney();
            if(llAutoLevelLimit != null){
                // Skipped while the row is hidden, so a value delivered while auto level is off is
                // not shown until the config is delivered again.
                if (llAutoLevelLimit.getVisibility() == VISIBLE) {
                    // Only 0 to 100 is shown; the slider counts in tens, so 70 sets progress 7,
                    // and 55 sets progress 5 while the label still shows 55.
                    if(money >=0 && money<=100 ){
                        sbMoney = llAutoLevelLimit.findViewById(R.id.sb_auto_level_limit_money);
                        sbMoney.setProgress(money/10);
                        tvMoney = llAutoLevelLimit.findViewById(R.id.tv_money);
                        tvMoney.setText(""+money);
                    }
                }
            }
        }
    };

    /**
     * Called once from the constructor: inflates the layout, caches child views, and wires every
     * click, attach, scroll and slider listener.
     */
    private void initUi() {
        int layoutId = R.layout.view_tft_lineup_pre_select_tips;
        // Tablets get their own layout, which must contain the same view ids, since every lookup
        // below uses them.
        if(PadUtils.isTableDevice()){
            layoutId = R.layout.view_tft_lineup_pre_select_tips_pad;
        }
        inflate(getContext(), layoutId, this);
        tvlineupTitle = (TextView) findViewById(R.id.tv_tft_lineup_title);
        rvLineupHeroRecyclerView = findViewById(R.id.rv_tft_lineup_pre_select_hero_container);
        llAutoLevelLimit = findViewById(R.id.ll_tft_line_auto_level_limit);
        llAutoLevelLimitInfo = findViewById(R.id.ll_tft_line_auto_level_limit_info);
        sbMoney = findViewById(R.id.sb_auto_level_limit_money);
        tvMoney = findViewById(R.id.tv_money);
        // Must run after inflate, because it looks up the switch icons in the inflated layout.
        initSwitch();
        findViewById(R.id.ll_tft_tips_switch_lineup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs both a model id and a lineup id; without either, the click neither clears
                // the lineup nor reports.
                if(modelDetail == null || modelDetail.getModel_id() == null){
                    return;
                }
                if(lineupDetail == null || lineupDetail.getLineupId() == null){
                    return;
                }
                // Switches lineups by setting the shared lineup to null in TftTempDataManager and
                // sends a click event after that.
                TftTempDataManager.getInstance().setTftLineup(null);
                reportLineupSwitchClick();
            }
        });
        // An expose event is sent each time the row is attached to a window, not only the first
        // time.
        findViewById(R.id.ll_tft_tips_switch_lineup).addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportLineupSwitchExpose();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        findViewById(R.id.ll_tft_rune_more_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the current lineup's detail URL in a web page with a fixed title, then
                // sends the click event.
                clickToWeb("阵容详情",lineupDetail.getDetailUrl());
                reportLineupMoreClick();
            }
        });

        findViewById(R.id.ll_tft_rune_more_info).addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportLineupMoreExpose();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToSmall();
            }
        });
        // Each feature row is shown only when its cloud state key equals
        // SettingCommonCloudState.ENABLE's data; otherwise it is GONE, and getVisibilityPercents
        // then reports 0 for it.
        findViewById(R.id.ll_auto_pick_control).setVisibility(AiSettingsManager.getInstance().getTftSettingsConfig()
        .getGameAiTftSettingCloudState("venus_gameai_tft_autopick_cloud")
                == SettingCommonCloudState.ENABLE.getData() ? View.VISIBLE : View.GONE);

        findViewById(R.id.ll_auto_level_control).setVisibility(AiSettingsManager.getInstance().getTftSettingsConfig()
                .getGameAiTftSettingCloudState("venus_gameai_tft_autolevel_cloud")
                == SettingCommonCloudState.ENABLE.getData() ? View.VISIBLE : View.GONE);

        findViewById(R.id.ll_guidance_control).setVisibility(AiSettingsManager.getInstance().getTftSettingsConfig()
                .getGameAiTftSettingCloudState("venus_gameai_tft_guidance_cloud")
                == SettingCommonCloudState.ENABLE.getData() ? View.VISIBLE : View.GONE);

        findViewById(R.id.ll_rune_recommend_control).setVisibility(AiSettingsManager.getInstance().getTftSettingsConfig()
                .getGameAiTftSettingCloudState("venus_gameai_tft_runesrecommend_cloud")
                == SettingCommonCloudState.ENABLE.getData() ? View.VISIBLE : View.GONE);

        findViewById(R.id.ll_forges_prompt_control).setVisibility(AiSettingsManager.getInstance().getTftSettingsConfig()
                .getGameAiTftSettingCloudState("venus_gameai_tft_forgesprompt_cloud")
                == SettingCommonCloudState.ENABLE.getData() ? View.VISIBLE : View.GONE);

        // Registers each switch row for scroll-based exposure checks, starting as not reported;
        // each entry reads its feature's current enable state when the event is built.
        needCheckReportVies.put(new NeedCheckedReportView(findViewById(R.id.ll_auto_pick_control),"item_ai_functionsettings_automaticcard") {
            @Override
            protected int getButtonType() {
                return Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoPickEnableLiveData().getValue())
                ? 1 : 0;
            }
        }, false);

        needCheckReportVies.put(new NeedCheckedReportView(findViewById(R.id.ll_auto_level_control),"item_ai_functionsettings_upgrade") {
            @Override
            protected int getButtonType() {
                return Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoLevelEnableLiveData().getValue())
                ? 1 : 0;
            }
        }, false);

        needCheckReportVies.put(new NeedCheckedReportView(findViewById(R.id.ll_forges_prompt_control),"item_ai_functionsettings_forgingtool") {
            @Override
            protected int getButtonType() {
                return Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftForgesPromptEnableLiveData().getValue())
                        ? 1 : 0;
            }
        }, false);

        needCheckReportVies.put(new NeedCheckedReportView(findViewById(R.id.ll_guidance_control),"item_ai_functionsettings_operationguidance") {
            @Override
            protected int getButtonType() {
                return Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftGuidanceEnableLiveData().getValue())
                        ? 1 : 0;
            }
        }, false);

        needCheckReportVies.put(new NeedCheckedReportView(findViewById(R.id.ll_rune_recommend_control),"item_ai_functionsettings_rune") {
            @Override
            protected int getButtonType() {
                return Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftRunesRecommendEnableLiveData().getValue())
                        ? 1 : 0;
            }
        }, false);

        // The gold-limit row has no on/off state, so its buttonType is always 0.
        needCheckReportVies.put(new NeedCheckedReportView(findViewById(R.id.ll_tft_line_auto_level_limit),"item_ai_functionsettings_gold") {
            @Override
            protected int getButtonType() {
                return 0;
            }
        }, false);
        ((ScrollView)findViewById(R.id.sv_tft_lineup_pre_select_container)).setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int currentScrollY, int i2, int i3) {
                // Rows are measured only after the scroll moves more than CHECK_DISTANCE from the
                // last checked position: with the last check at 0, a scroll to 5 is skipped and a
                // scroll to 12 runs a check and becomes the new base.
                if(Math.abs(currentScrollY-lastCheckScrollY) > CHECK_DISTANCE){
                    lastCheckScrollY = currentScrollY;
                    for(Map.Entry<NeedCheckedReportView,Boolean> entry:needCheckReportVies.entrySet()){
                        NeedCheckedReportView reportView = entry.getKey();
                        Boolean isUpload = entry.getValue();
                        int visibilityPercents = getVisibilityPercents(reportView.getView());
                        // A row scrolled fully out of view has its flag reset to false.
                        if(visibilityPercents == 0 && Boolean.TRUE.equals(isUpload)){
                            needCheckReportVies.put(reportView,false);
                        }
                        // Any row more than 50 percent visible is reported on this check and
                        // flagged true; at exactly 50 it is not reported.
                        if(visibilityPercents > REPORT_EXPOSE_PERCENTS){
                            reportControlExpose(reportView.getItemPos(),reportView.getButtonType());
                            needCheckReportVies.put(reportView,true);
                        }
                    }
                }
            }
        });
        // Slider moves are stored in the config in tens of gold and reported as a gold-limit
        // change.
        sbMoney.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress 7 becomes 70, which is shown in the label and saved as the auto-level
                // gold limit.
                progress *= 10;
                tvMoney.setText(""+progress);
                TftConfig config = AiConfigManager.getInstance().getTftConfig();
                config.getConfig().setAutoLevelLimitMoney(progress);
                config.updateConfig(getContext(), new Gson().toJson(config.getConfig()),true,false);
                reportAutoLevelLimitChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Caches the five switch icons and gives each an attach-time exposure report and a toggle
     * click handler.
     */
    private void initSwitch() {
        ivRuneRecommend = (ImageView) findViewById(R.id.iv_tft_rune_recommend_control);
        ivForgesPromptControl = (ImageView) findViewById(R.id.iv_tft_forges_prompt_control);
        ivGuidanceControl = (ImageView) findViewById(R.id.iv_tft_guidance_control);
        ivAutoPickControl = (ImageView) findViewById(R.id.iv_tft_auto_pick_control);
        ivAutoLevelControl = (ImageView) findViewById(R.id.iv_tft_auto_level_control);

        // Reports exposure with buttonType 1 if the rune feature is enabled and 0 otherwise, each
        // time the icon attaches; the four listeners below follow the same pattern for their own
        // features.
        ivRuneRecommend.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportControlExpose("item_ai_functionsettings_rune",Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftRunesRecommendEnableLiveData().getValue())
                        ? 1 : 0);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        ivForgesPromptControl.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportControlExpose("item_ai_functionsettings_forgingtool",Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftForgesPromptEnableLiveData().getValue())
                        ? 1 : 0);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        ivGuidanceControl.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportControlExpose("item_ai_functionsettings_operationguidance",Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftGuidanceEnableLiveData().getValue())
                        ? 1 : 0);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        ivAutoPickControl.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportControlExpose("item_ai_functionsettings_automaticcard", Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftAutoPickEnableLiveData().getValue())
                        ? 1 : 0);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
        ivAutoLevelControl.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                reportControlExpose("item_ai_functionsettings_upgrade", Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftAutoLevelEnableLiveData().getValue())
                        ? 1 : 0);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });

        // Asks for the opposite of the icon's selected state (DISABLE when selected, ENABLE when
        // not); the icon itself changes only when the enable LiveData delivers the new value to
        // its observer.
        ivRuneRecommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AiSettingsManager.getInstance().getTftSettingsConfig()
                        .setGameAiTftRunesRecommendEnableOperateState(getContext(),
                                view.isSelected() ? SettingCommonCloudState.DISABLE : SettingCommonCloudState.ENABLE);
                // The clickType is read from the enable LiveData right after the set call, so it
                // is whatever value that LiveData holds at that moment.
                reportControlClick("item_ai_functionsettings_rune",Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftRunesRecommendEnableLiveData().getValue())
                        ? 1 : 0);
            }
        });

        ivForgesPromptControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AiSettingsManager.getInstance().getTftSettingsConfig()
                        .setGameAiTftForgesPromptEnableOperateState(getContext(),
                                view.isSelected() ? SettingCommonCloudState.DISABLE : SettingCommonCloudState.ENABLE);
                reportControlClick("item_ai_functionsettings_forgingtool",Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftForgesPromptEnableLiveData().getValue())
                        ? 1 : 0);
            }
        });

        ivGuidanceControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AiSettingsManager.getInstance().getTftSettingsConfig()
                        .setGameAiTftGuidanceEnableOperateState(getContext(),
                                view.isSelected() ? SettingCommonCloudState.DISABLE : SettingCommonCloudState.ENABLE);
                reportControlClick("item_ai_functionsettings_operationguidance",Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftGuidanceEnableLiveData().getValue())
                        ? 1 : 0);
            }
        });

        ivAutoPickControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AiSettingsManager.getInstance().getTftSettingsConfig()
                        .setGameAiTftAutoPickEnableOperateState(getContext(),
                                view.isSelected() ? SettingCommonCloudState.DISABLE : SettingCommonCloudState.ENABLE);
                reportControlClick("item_ai_functionsettings_automaticcard", Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftAutoPickEnableLiveData().getValue())
                        ? 1 : 0);
            }
        });

        ivAutoLevelControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AiSettingsManager.getInstance().getTftSettingsConfig()
                        .setGameAiTftAutoLevelEnableOperateState(getContext(),
                                view.isSelected() ? SettingCommonCloudState.DISABLE : SettingCommonCloudState.ENABLE);
                reportControlClick("item_ai_functionsettings_upgrade", Boolean.TRUE.equals(AiSettingsManager.getInstance().getTftSettingsConfig()
                        .getGameAiTftAutoLevelEnableLiveData().getValue())
                        ? 1 : 0);
            }
        });
    }

    /**
     * Sets the title from the lineup name and passes the hero list to the lineup item view.
     */
    private void updateUiByLineupDetail(TftGameLineupDetail lineupDetail) {
        tvlineupTitle.setText(lineupDetail.getLineupName());
        rvLineupHeroRecyclerView.updateDate(lineupDetail.getHeroes());
    }

    /**
     * Views and listeners are ready once construction ends; LiveData observers are attached
     * separately, by bindLiveData.
     */
    public TftTotalPlayingView(Context context, LifecycleOwner lifecycleOwner) {
        super(context, lifecycleOwner);
        initUi();
    }

    /**
     * Every observer is tied to lifecycleOwner, so deliveries follow that owner's lifecycle; each
     * observe call here has a matching removeObserver in unBindLiveData.
     */
    @Override
    public void bindLiveData() {
        TftTempDataManager.getInstance().getTftLineupLiveData().observe(lifecycleOwner,lineupDetailObserver);
        TftTempDataManager.getInstance().getTftModelLiveData().observe(lifecycleOwner,modelObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftRunesRecommendEnableLiveData()
                        .observe(lifecycleOwner,runeRecommendControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftForgesPromptEnableLiveData()
                .observe(lifecycleOwner,forgesPromptControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftGuidanceEnableLiveData()
                .observe(lifecycleOwner,guidanceControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoPickEnableLiveData()
                .observe(lifecycleOwner, autoPickControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoLevelEnableLiveData()
                .observe(lifecycleOwner, autoLevelControlObserver);
        // Registered after the auto-level switch observer, so when both deliver during
        // registration the limit row's visibility is already set before this observer checks it.
        AiConfigManager.getInstance().getTftConfig().getConfigLiveData().observe(lifecycleOwner,autoLevelLimit);
    }

    /**
     * Removes the same observer instances that bindLiveData added; a new observer must be added to
     * both methods.
     */
    @Override
    public void unBindLiveData() {
        TftTempDataManager.getInstance().getTftLineupLiveData().removeObserver(lineupDetailObserver);
        TftTempDataManager.getInstance().getTftModelLiveData().removeObserver(modelObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftRunesRecommendEnableLiveData()
                .removeObserver(runeRecommendControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftForgesPromptEnableLiveData()
                .removeObserver(forgesPromptControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftGuidanceEnableLiveData()
                .removeObserver(guidanceControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoPickEnableLiveData()
                .removeObserver(autoPickControlObserver);
        AiSettingsManager.getInstance().getTftSettingsConfig().getGameAiTftAutoLevelEnableLiveData()
                .removeObserver(autoLevelControlObserver);
        AiConfigManager.getInstance().getTftConfig().getConfigLiveData().removeObserver(autoLevelLimit);
    }

    /**
     * Returns the percent of the view's area inside its visible local rectangle, truncated to an
     * integer, and 0 when the view or an ancestor is not shown or it lies off screen.
     */
    public static int getVisibilityPercents(View view) {

        int percents;

        if (!view.isShown()) {
            return 0;
        }

        Rect rect = new Rect();
        boolean isVisible = view.getLocalVisibleRect(rect);
        if (!isVisible) {
            // view is not in the visible area
            return 0;
        } else {
            // getLocalVisibleRect can report true with an empty rectangle, which is treated here
            // as not visible.
            if ((rect.top == 0 && rect.bottom == 0)) {
                // hide view
                return 0;
            } else {
                // Negative edges are clamped to 0, so they cannot add area beyond the view's own
                // bounds.
                if(rect.top < 0){
                    rect.top = 0;
                }
                if(rect.left < 0){
                    rect.left = 0;
                }
            }
        }

        // Example: a 200 by 100 view whose visible rect spans top 40 to bottom 100 and left 0 to
        // right 200 gives 60 * 200 * 100 / (100 * 200) = 60 percent.
        percents = (rect.bottom - rect.top) * (rect.right - rect.left) * 100 / (view.getHeight() * view.getWidth());

        return percents;
    }
    /**
     * The four lineup report helpers differ only in item_pos and in whether trackExpose or
     * trackClick is used; all share the feature_key used by every event in this view.
     */
    private void reportLineupSwitchExpose(){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos", "item_ai_functionsettings_switch");
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackExpose(param);
    }

    private void reportLineupSwitchClick(){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos", "item_ai_functionsettings_switch");
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackClick(param);
    }

    private void reportLineupMoreExpose(){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos", "item_ai_functionsettings_details");
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackExpose(param);
    }

    private void reportLineupMoreClick(){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos", "item_ai_functionsettings_details");
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackClick(param);
    }

    /**
     * clickType carries the enable state read after a switch toggle, 1 for on and 0 otherwise.
     */
    private void reportControlClick(String pos,int clickType){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos",pos);
        param.put("clickType",clickType);
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackClick(param);
    }

    /**
     * buttonType carries the enable state of the shown switch row, 1 for on and 0 otherwise; the
     * gold row always sends 0.
     */
    private void reportControlExpose(String pos,int buttonType){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos",pos);
        param.put("buttonType",buttonType);
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackExpose(param);
    }

    /**
     * Sent as a click event on every slider progress change, not only when the user releases it.
     */
    public void reportAutoLevelLimitChange(){
        Map<String,Object>param = new HashMap<>();
        param.put("item_pos", "item_ai_functionsettings_gold");
        param.put("feature_key", "venus_gameai_tft_settings");
        EventTrackManager.getInstance().trackClick(param);
    }
}
