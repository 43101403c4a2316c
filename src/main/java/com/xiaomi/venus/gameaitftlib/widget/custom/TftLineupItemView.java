/*
 * Shows a horizontal strip of hero cards in a RecyclerView that sets up its own layout manager,
 * spacing decoration and adapter. Callers pass a new list to updateDate. It copies the list into
 * the view's private heroes list and redraws every item, and the inner adapter reads that same
 * list by position. For each card the adapter picks a role badge and shows or hides the star row.
 * It also builds one small bordered image per required equip, loads images with Glide and colours
 * the portrait border by the hero's price. Tablets get a separate item layout and larger sizes
 * throughout.
 */
package com.xiaomi.venus.gameaitftlib.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.TftGameLineupDetail;
import com.xiaomi.venus.gameaitftlib.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TftLineupItemView extends RecyclerView {
    /**
     * The adapter is created once and bound in the constructor. It reads heroes from the enclosing
     * instance, so updateDate only has to refresh it and never replaces it.
     */
    private final TftLineupListItemAdapter adapter = new TftLineupListItemAdapter();
    /**
     * A private copy of the latest list that the adapter indexes into. Change it only together
     * with a notify call on the adapter.
     */
    private final List<TftGameLineupDetail.TftGameLineupHeroDetail> heroes = new ArrayList<>();

    public TftLineupItemView(@NonNull Context context) {
        this(context, null);
    }

    public TftLineupItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TftLineupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Spacing of 2 dp, converted to pixels for this screen's density, goes to
        // SpaceItemDecoration as its second argument.
        addItemDecoration(new SpaceItemDecoration(0,
                DensityUtils.dp2px(context, 2)));
        setAdapter(adapter);
    }

    /**
     * Replaces the contents rather than the reference, so later changes to the caller's list don't
     * reach the adapter. A null argument throws from addAll. notifyDataSetChanged rebinds every
     * visible card.
     */
    public void updateDate(List<TftGameLineupDetail.TftGameLineupHeroDetail> heroes) {
        this.heroes.clear();
        this.heroes.addAll(heroes);
        adapter.notifyDataSetChanged();
    }

    private class TftLineupListItemAdapter extends RecyclerView.Adapter<TftLineupListItemAdapter.LineupListItemViewHolder> {

        @NonNull
        @Override
        public LineupListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Chooses the tablet or phone item layout. Both layouts must contain the five ids the
            // view holder looks up.
            int view = PadUtils.isTableDevice() ? R.layout.item_lineup_hero_pad : R.layout.item_lineup_hero;
            return new LineupListItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LineupListItemViewHolder holder, int position) {
            TftGameLineupDetail.TftGameLineupHeroDetail hero = heroes.get(position);
            // Carry wins: a hero flagged as both main and tank shows only the carry badge. Every
            // branch sets both badges explicitly because a recycled holder keeps the visibility
            // from the hero it showed before.
            if (hero.getIsMain() == 1) {
                holder.lineupHeroCarryIcon.setVisibility(View.VISIBLE);
                holder.lineupHeroTankIcon.setVisibility(View.GONE);
            } else if (hero.getIsTank() == 1) {
                holder.lineupHeroCarryIcon.setVisibility(View.GONE);
                holder.lineupHeroTankIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lineupHeroCarryIcon.setVisibility(View.GONE);
                holder.lineupHeroTankIcon.setVisibility(View.GONE);
            }
            // Set in both branches for the same recycling reason as the badges.
            if (hero.getIsThreeStar() == 1) {
                holder.lineupHeroStarContainer.setVisibility(View.VISIBLE);
            } else {
                holder.lineupHeroStarContainer.setVisibility(View.GONE);
            }
            // Cleared first because a recycled holder still holds the equip images of its previous
            // hero. Without this, equips would pile up across binds.
            holder.lineupHeroEquipContainer.removeAllViews();
            List<TftGameLineupDetail.TftGameLineupEquipDetail> equips = new ArrayList<>();
            // Only equips with isRequired == 1 are drawn. A null equip list leaves the container
            // empty.
            if (hero.getEquips() != null) {
                for (TftGameLineupDetail.TftGameLineupEquipDetail equip : hero.getEquips()) {
                    if (equip.getIsRequired() == 1) {
                        equips.add(equip);
                    }
                }
            }

            for (int i = 0; i < equips.size(); i++) {
                // Each equip gets a new InnerBorderImageView sized as a square. Tablets use 12 dp
                // with a 0.75 dp inner border and phones use 8 dp with 0.5 dp, all converted to
                // pixels.
                ImageView equipView = new InnerBorderImageView(holder.itemView.getContext());
                Glide.with(holder.itemView.getContext()).load(equips.get(i).getImg()).into(equipView);
                int boardDp;
                int widthDp;
                if (PadUtils.isTableDevice()) {
                    boardDp = DensityUtils.dp2px(holder.itemView.getContext(), 0.75f);
                    widthDp = DensityUtils.dp2px(holder.itemView.getContext(), 12);
                } else {
                    boardDp = DensityUtils.dp2px(holder.itemView.getContext(), 0.5f);
                    widthDp = DensityUtils.dp2px(holder.itemView.getContext(), 8);
                }
                ((InnerBorderImageView) equipView).setInnerBoard(boardDp, R.color.equips_boarder);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthDp, widthDp);
                // The first equip has no left margin. For example, three equips on a phone lay out
                // as 8 dp, a 1 dp gap, 8 dp, a 1 dp gap, 8 dp.
                if (i != 0) {
                    if (PadUtils.isTableDevice()) {
                        params.leftMargin = DensityUtils.dp2px(holder.itemView.getContext(), 1.5f);
                    } else {
                        params.leftMargin = DensityUtils.dp2px(holder.itemView.getContext(), 1.0f);
                    }
                }
                holder.lineupHeroEquipContainer.addView(equipView, params);
            }

            Glide.with(holder.itemView.getContext()).load(hero.getImg()).into(holder.lineupHeroIcon);
            // The portrait border is 1.5 dp on tablets and 1 dp on phones.
            int boardDp = PadUtils.isTableDevice() ?
                    DensityUtils.dp2px(holder.itemView.getContext(), 1.5f) : DensityUtils.dp2px(holder.itemView.getContext(), 1.0f);
            // Prices 1 to 5 each map to one border colour, and price 6 maps to a three-colour
            // array of start, center and end. Any other value clears the border, so a recycled
            // portrait never keeps an old one.
            if (hero.getPrice() == 1) {
                holder.lineupHeroIcon.setInnerBoard(boardDp, R.color.hero_boarder_price_1);
            } else if (hero.getPrice() == 2) {
                holder.lineupHeroIcon.setInnerBoard(boardDp, R.color.hero_boarder_price_2);
            } else if (hero.getPrice() == 3) {
                holder.lineupHeroIcon.setInnerBoard(boardDp, R.color.hero_boarder_price_3);
            } else if (hero.getPrice() == 4) {
                holder.lineupHeroIcon.setInnerBoard(boardDp, R.color.hero_boarder_price_4);
            } else if (hero.getPrice() == 5) {
                holder.lineupHeroIcon.setInnerBoard(boardDp, R.color.hero_boarder_price_5);
            } else if (hero.getPrice() == 6) {
                holder.lineupHeroIcon.setInnerBoard(boardDp, new int[]{R.color.hero_boarder_price_6_start, R.color.hero_boarder_price_6_center, R.color.hero_boarder_price_6_end});
            } else {
                holder.lineupHeroIcon.clearBorder();
            }
        }

        @Override
        public int getItemCount() {
            return heroes == null ? 0 : heroes.size();
        }

        /**
         * Looks up the child views once per inflated item so each bind reuses them.
         */
        private class LineupListItemViewHolder extends RecyclerView.ViewHolder {
            public final ImageView lineupHeroCarryIcon;
            public final ImageView lineupHeroTankIcon;
            public final LinearLayout lineupHeroStarContainer;
            public final LinearLayout lineupHeroEquipContainer;
            public final InnerBorderImageView lineupHeroIcon;

            public LineupListItemViewHolder(@NonNull View itemView) {
                super(itemView);
                lineupHeroCarryIcon = itemView.findViewById(R.id.iv_lineup_hero_carry_icon);
                lineupHeroTankIcon = itemView.findViewById(R.id.iv_lineup_hero_tank_icon);
                lineupHeroStarContainer = itemView.findViewById(R.id.ll_lineup_hero_star_container);
                lineupHeroEquipContainer = itemView.findViewById(R.id.iv_lineup_hero_equip_container);
                lineupHeroIcon = itemView.findViewById(R.id.iv_lineup_hero_icon);
            }
        }
    }
}
