/*
 * Lays out equipment recommendations in a two-column grid. setList clears the grid and adds one
 * inflated item per recommendation, built by initItem. Each item has a row of equipment icons and
 * a row of hero avatars drawn as InnerBorderImageView, whose border colour follows the hero's
 * price. Item height, icon size and spacing are picked on each call from whether the device is a
 * tablet. Images load asynchronously through Glide, so icons can appear after the item is added.
 */
package com.xiaomi.venus.gameaitftlib.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.net.ForgesServerRecommendation;

import java.util.List;

/**
 * 装备推荐视图
 *
 */
public class EquipmentRecommendView extends GridLayout {

    public EquipmentRecommendView(@NonNull Context context) {
        this(context, null);
    }

    public EquipmentRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EquipmentRecommendView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EquipmentRecommendView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // 设置2列2行
        setColumnCount(2);
        setRowCount(2);
    }

    /**
     * Rebuilds every child from scratch, so calling it again replaces the previous entries instead
     * of appending. The list must not be null, since its size is read directly. An empty list just
     * leaves the grid empty.
     */
    public void setList(List<ForgesServerRecommendation> list) {
        removeAllViews();

        int itemViewHeight;
        int hMargin;
        int vMargin;

        // The 48dp and 32dp heights match the icon sizes chosen in initItem, so each grid cell is
        // exactly one icon tall on either device type.
        if (PadUtils.isTableDevice()) {
            itemViewHeight = DensityUtils.dp2px(getContext(), 48);
            hMargin = DensityUtils.dp2px(getContext(), 36);
            vMargin = DensityUtils.dp2px(getContext(), 24);
        } else {
            itemViewHeight = DensityUtils.dp2px(getContext(), 32);
            hMargin = DensityUtils.dp2px(getContext(), 24);
            vMargin = DensityUtils.dp2px(getContext(), 16);
        }
        for (int i = 0; i < list.size(); i++) {
            View itemView = initItem(list.get(i));
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.height = itemViewHeight;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Even indexes sit in the left column of the two-column grid, so only they get a right
            // margin as the gap between columns. With a single item there is no right column, so
            // no margin is added. Example with four items: indexes 0 and 2 get the right margin, 1
            // and 3 do not.
            if (list.size() > 1 && i % 2 == 0) {
                lp.rightMargin = hMargin;
            }
            // i / 2 is the row index, so every item from index 2 on gets a top margin as the gap
            // below the first row. Index 0 and index 1 get none.
            if (i / 2 >= 1) {
                lp.topMargin = vMargin;
            }
            addView(itemView, lp);
        }
    }

    /**
     * Builds one recommendation cell. The artifact and heroes lists must be non-null, since both
     * are iterated without checks.
     */
    private View initItem(ForgesServerRecommendation listBean) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        int itemViewHeight;
        int margin;
        int boarderWidth;
        int itemLayoutId;

        if (PadUtils.isTableDevice()) {
            itemViewHeight = DensityUtils.dp2px(getContext(), 48);
            margin = DensityUtils.dp2px(getContext(), 12);
            boarderWidth = DensityUtils.dp2px(getContext(), 1.5f);
            itemLayoutId = R.layout.item_equipment_recommend_pad;
        } else {
            itemViewHeight = DensityUtils.dp2px(getContext(), 32);
            margin = DensityUtils.dp2px(getContext(), 8);
            boarderWidth = DensityUtils.dp2px(getContext(), 1f);
            itemLayoutId = R.layout.item_equipment_recommend;
        }

        // The grid is passed only so the inflater can resolve the root's layout params. The view
        // is not attached here; setList attaches it with its own params.
        View itemView = layoutInflater.inflate(
                itemLayoutId,
                this,
                false);

        LinearLayout layoutEquipmentContainer = itemView.findViewById(R.id.equipment_container);
        LinearLayout layoutHeroesContainer = itemView.findViewById(R.id.heroes_container);

        // 添加推荐装备到容器
        for (int i = 0; i < listBean.artifact.size(); i++) {
            ImageView ivEquipment = new ImageView(getContext());
            // Each equipment icon is a square with side equal to the item height. Its right margin
            // spaces it from the next icon.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    itemViewHeight,
                    itemViewHeight);
            lp.rightMargin = margin;
            ivEquipment.setLayoutParams(lp);
            layoutEquipmentContainer.addView(ivEquipment);
            Glide.with(getContext()).load(listBean.artifact.get(i).img).into(ivEquipment);
        }

        // 添加推荐英雄到容器
        for (int i = 0; i < listBean.heroes.size(); i++) {
            // Hero avatars use a left margin where equipment icons used a right one, so spacing
            // runs the other way in the hero row.
            InnerBorderImageView ivHeroAvatar = new InnerBorderImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    itemViewHeight,
                    itemViewHeight);
            lp.leftMargin = margin;
            ivHeroAvatar.setLayoutParams(lp);
            layoutHeroesContainer.addView(ivHeroAvatar);
            Glide.with(getContext()).load(listBean.heroes.get(i).img).into(ivHeroAvatar);
            // Price picks the border colour. Prices 2 to 5 each get a single colour and price 6
            // gets a three-colour gradient through the array overload. Price 1 and any other
            // value, such as 0 or 7, fall back to the price-1 colour.
            switch (listBean.heroes.get(i).price) {
                case 2:
                    ivHeroAvatar.setInnerBoard(boarderWidth, R.color.hero_boarder_price_2);
                    break;
                case 3:
                    ivHeroAvatar.setInnerBoard(boarderWidth, R.color.hero_boarder_price_3);
                    break;
                case 4:
                    ivHeroAvatar.setInnerBoard(boarderWidth, R.color.hero_boarder_price_4);
                    break;
                case 5:
                    ivHeroAvatar.setInnerBoard(boarderWidth, R.color.hero_boarder_price_5);
                    break;
                case 6:
                    ivHeroAvatar.setInnerBoard(boarderWidth, new int[]{
                            R.color.hero_boarder_price_6_start,
                            R.color.hero_boarder_price_6_center,
                            R.color.hero_boarder_price_6_end});
                    break;
                case 1:
                default:
                    ivHeroAvatar.setInnerBoard(boarderWidth, R.color.hero_boarder_price_1);
                    break;
            }
        }
        return itemView;
    }
}
