/*
 * Shows every hero as a selectable icon and marks those in the selected list with a check icon and
 * a highlighted border. Tablets use a six-column vertical grid and phones a single horizontal row.
 * updateData replaces both lists and rebinds. setRunning dims the icons and blocks clicks. Clicks
 * do not change the selection themselves; they only report toSelect or toCancel to the listener,
 * so the shown state changes only when new data arrives through updateData.
 */
package com.xiaomi.venus.gameaitftlib.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.itemdecoration.GridSpaceItemDecoration;
import com.xiaomi.venus.gameaitftlib.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 英雄选择列表视图
 *
 */
public class TftLineupItemSelectListView extends RecyclerView {

    /**
     * Both lists are private copies filled by updateData. Later changes to the caller's lists are
     * not seen until updateData is called again.
     */
    private List<TftGameLineupDetail.TftGameLineupHeroDetail> allHeroes = new ArrayList<>();//全部英雄
    private List<TftGameLineupDetail.TftGameLineupHeroDetail> selectHeroes = new ArrayList<>();//已选择英雄

    private OnActionListener actionListener;

    private final TftLineupItemSelectAdapter adapter;

    /**
     * While true, icons are drawn at 60% opacity and clicks are ignored.
     */
    private boolean isRunning = false;

    public TftLineupItemSelectListView(@NonNull Context context) {
        this(context, null);
    }

    public TftLineupItemSelectListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TftLineupItemSelectListView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new TftLineupItemSelectAdapter();
        setAdapter(adapter);
        if (PadUtils.isTableDevice()) {
            // On tablets, a vertical grid with six spans per row. Edge overscroll effects are
            // turned off below.
            GridLayoutManager manager = new GridLayoutManager(context, 6, GridLayoutManager.VERTICAL,
                    false);
            setLayoutManager(manager);
            addItemDecoration(new GridSpaceItemDecoration(1, 6,
                    DensityUtils.dp2px(context, 20),
                    DensityUtils.dp2px(context, 418),
                    DensityUtils.dp2px(context, 48)));
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            // On phones, a single horizontal scrolling row with spacing added by the item
            // decoration.
            addItemDecoration(new SpaceItemDecoration(0,
                    DensityUtils.dp2px(context, 10)));
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            setLayoutManager(layoutManager);
        }
    }

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null list is treated as empty. Every item is rebound afterwards, so both the check icons
     * and the borders are refreshed.
     */
    public void updateData(List<TftGameLineupDetail.TftGameLineupHeroDetail> allList,
            List<TftGameLineupDetail.TftGameLineupHeroDetail> selectList) {
        allHeroes.clear();
        selectHeroes.clear();
        if (allList != null) {
            allHeroes.addAll(allList);
        }
        if (selectList != null) {
            selectHeroes.addAll(selectList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The click guard reads isRunning when a click happens, but the alpha is set only during
     * binding, so a full rebind is needed to dim or restore the icons.
     */
    public void setRunning(boolean running) {
        isRunning = running;
        adapter.notifyDataSetChanged();
    }

    private static class TftLineupItemSelectViewHolder extends RecyclerView.ViewHolder {
        public InnerBorderImageView heroImageView;
        public ImageView selectImageView;

        public TftLineupItemSelectViewHolder(View view) {
            super(view);
            heroImageView = view.findViewById(R.id.iv_lineup_hero_select_icon);
            selectImageView = view.findViewById(R.id.iv_lineup_hero_selected);

            // On tablets, the item is forced to 48dp square and the check icon to 21 by 27dp. This
            // relies on the layout params set when the item is inflated with its parent.
            if (PadUtils.isTableDevice()) {
                //设置布局item大小
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = DensityUtils.dp2px(view.getContext(), 48);
                layoutParams.width = DensityUtils.dp2px(view.getContext(), 48);
                view.setLayoutParams(layoutParams);
                //设置选中icon大小
                ViewGroup.LayoutParams selectImageViewLayoutParams = selectImageView.getLayoutParams();
                selectImageViewLayoutParams.height = DensityUtils.dp2px(view.getContext(), 27);
                selectImageViewLayoutParams.width = DensityUtils.dp2px(view.getContext(), 21);
                selectImageView.setLayoutParams(selectImageViewLayoutParams);
            }
        }
    }

    private class TftLineupItemSelectAdapter extends
            RecyclerView.Adapter<TftLineupItemSelectViewHolder> {

        @NonNull
        @Override
        public TftLineupItemSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View heroItemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_lineup_hero_select, parent, false);
            return new TftLineupItemSelectViewHolder(heroItemView);
        }

        @Override
        public void onBindViewHolder(
                @NonNull TftLineupItemSelectViewHolder holder,
                int position) {
            TftGameLineupDetail.TftGameLineupHeroDetail tftGameLineupHeroDetail = allHeroes.get(
                    position);
            // The border width matches the one used by the equipment grid: 1.5dp on tablets and
            // 1dp on phones.
            int borderWidth;
            if (PadUtils.isTableDevice()) {
                borderWidth = DensityUtils.dp2px(getContext(), 1.5f);
            } else {
                borderWidth = DensityUtils.dp2px(getContext(), 1.0f);
            }
            if (isRunning) {
                holder.heroImageView.setAlpha(.6f);
            } else {
                holder.heroImageView.setAlpha(1.0f);
            }
            Glide.with(holder.itemView.getContext())
                    .load(tftGameLineupHeroDetail.getImg())
                    .into(holder.heroImageView);
            // contains uses the hero type's equals, so an entry in the selected list must compare
            // equal to the one in the full list for it to be marked.
            if (selectHeroes.contains(tftGameLineupHeroDetail)) {
                holder.selectImageView.setVisibility(View.VISIBLE);
                holder.heroImageView.setInnerBoard(borderWidth, R.color.hero_boarder_select_selected);
                // Holders are recycled, so the listener is replaced on every bind. Each listener
                // captures the hero bound at that moment.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Running state and listener are checked at click time, so clicks made
                        // while running are dropped even if no rebind has happened yet.
                        if (actionListener != null && !isRunning) {
                            actionListener.toCancel(tftGameLineupHeroDetail);
                        }
                    }
                });
            } else {
                holder.selectImageView.setVisibility(View.GONE);
                holder.heroImageView.setInnerBoard(borderWidth, R.color.hero_boarder_select_normal);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null && !isRunning) {
                            actionListener.toSelect(tftGameLineupHeroDetail);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Only the full list drives the count, so a selected hero missing from it is never
            // shown.
            return allHeroes.size();
        }
    }

    /**
     * Receives the hero the user tapped: toSelect for an unselected hero, toCancel for a selected
     * one.
     */
    public interface OnActionListener {

        void toSelect(TftGameLineupDetail.TftGameLineupHeroDetail hero);

        void toCancel(TftGameLineupDetail.TftGameLineupHeroDetail hero);
    }
}
