package com.xiaomi.venus.gameaitftlib.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.xiaomi.venus.gameaibaselib.base.floatview.BaseFloatView;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.TftTempDataManager;
import com.xiaomi.venus.gameaitftlib.bean.TftAutoPickDetail;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.widget.custom.TftLineupItemSelectListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The auto-pick panel: the lineup's heroes to pick (all selected at first), the gold to keep, and
 * the start/stop button. Its window title (this class's name) is the action channel the
 * adapter lets pass.
 */
public class TftAutoPickFloatView extends BaseFloatView {

    private final OnActionListener actionListener;
    private final TftLineupItemSelectListView selectListView;
    private final SeekBar sbMoney;
    private final TextView tvMoney;
    private final ImageView ivShowhand;
    private final TextView tvState;

    private final List<TftGameLineupDetail.TftGameLineupHeroDetail> allHeroes = new ArrayList<>();
    private final List<TftGameLineupDetail.TftGameLineupHeroDetail> selectHeroes = new ArrayList<>();
    private boolean running = false;

    public TftAutoPickFloatView(Context context, LifecycleOwner runningOwner, OnActionListener listener) {
        super(context, true, 0, 0, null);
        this.actionListener = listener;
        inflate(context, PadUtils.isTableDevice() ? R.layout.view_tft_auto_pick_pad : R.layout.view_tft_auto_pick, this);
        selectListView = findViewById(R.id.tltlv_select);
        sbMoney = findViewById(R.id.sb_money);
        tvMoney = findViewById(R.id.tv_money);
        ivShowhand = findViewById(R.id.iv_showhand);
        tvState = findViewById(R.id.tv_state);

        selectListView.setActionListener(new TftLineupItemSelectListView.OnActionListener() {
            @Override
            public void toSelect(TftGameLineupDetail.TftGameLineupHeroDetail hero) {
                if (!selectHeroes.contains(hero)) {
                    selectHeroes.add(hero);
                }
                selectListView.updateData(allHeroes, selectHeroes);
            }

            @Override
            public void toCancel(TftGameLineupDetail.TftGameLineupHeroDetail hero) {
                // At least one hero stays selected.
                if (selectHeroes.size() <= 1) {
                    actionListener.onShowToast(getContext().getString(R.string.tft_auto_pick_cancel_select_warn));
                    return;
                }
                selectHeroes.remove(hero);
                selectListView.updateData(allHeroes, selectHeroes);
            }
        });
        tvMoney.setText(String.valueOf(sbMoney.getProgress()));
        sbMoney.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvMoney.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        OnClickListener showhandClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    actionListener.onStopAutoPick();
                } else {
                    actionListener.onStartAutoPick(new TftAutoPickDetail(selectHeroes, sbMoney.getProgress()));
                }
            }
        };
        ivShowhand.setOnClickListener(showhandClick);
        findViewById(R.id.tv_showhand).setOnClickListener(showhandClick);
        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.disAttach();
            }
        });

        TftTempDataManager.getInstance().getTftLineupLiveData().observe(runningOwner, new Observer<TftGameLineupDetail>() {
            @Override
            public void onChanged(TftGameLineupDetail lineupDetail) {
                allHeroes.clear();
                selectHeroes.clear();
                if (lineupDetail != null && lineupDetail.getHeroes() != null) {
                    allHeroes.addAll(lineupDetail.getHeroes());
                    selectHeroes.addAll(lineupDetail.getHeroes());
                }
                selectListView.updateData(allHeroes, selectHeroes);
            }
        });
        TftTempDataManager.getInstance().getTftAutoPickRunningLiveData().observe(runningOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRunning) {
                running = Boolean.TRUE.equals(isRunning);
                selectListView.setRunning(running);
                sbMoney.setEnabled(!running);
                ivShowhand.setImageResource(running ? R.drawable.bg_tft_tips_stud_on : R.drawable.bg_tft_tips_stud_off);
                tvState.setText(running ? R.string.tft_auto_pick_state_run : R.string.tft_auto_pick_state_stop);
            }
        });
    }

    @Override
    public void initWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.y = DensityUtils.dp2px(getContext(), 20);
    }

    public interface OnActionListener {
        void onStartAutoPick(TftAutoPickDetail detail);

        void onStopAutoPick();

        void onShowToast(String toast);

        void disAttach();
    }
}
