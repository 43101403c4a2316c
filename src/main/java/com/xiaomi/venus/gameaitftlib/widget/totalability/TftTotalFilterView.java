/*
 * Two-tab filter panel (races and jobs) that lists the entries of the current tab in a two-column
 * grid. Tapping a tab switches which list the adapter reads; tapping an entry reports it to the
 * OnActionListener and highlights it by its fetter id. updateData replaces the lists, and an
 * optional styled attribute caps the panel height during measuring. Tablet and phone builds differ
 * only in layouts and text styles.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.net.TftRuneFilterInfo;

public class TftTotalFilterView extends FrameLayout {
    /**
     * Height cap in pixels from the filterViewMaxHeight attribute; 0 means no cap.
     */
    private final int maxHeight;
    private TftRuneFilterInfo filterInfos = new TftRuneFilterInfo();
    /**
     * Tab whose list the adapter reads; starts on races.
     */
    private FilterType currentSelectedType = FilterType.RACES;
    /**
     * Same value as Integer.MIN_VALUE, which clearSelected also restores; a row is highlighted
     * only when its fetter id equals this.
     */
    private int currentSelectedId = -2147483648;
    private OnActionListener onActionListener;
    private MAdapter adapter;

    /**
     * Text appearance ids picked once in the constructor for tablet or phone and applied as tabs
     * and rows change state.
     */
    int titleSelectedStyle;
    int nameSelectedStyle;
    int titleUnSelectedStyle;
    int nameUnSelectedStyle;

    public TftTotalFilterView(@NonNull Context context) {
        this(context, null);
    }

    public TftTotalFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TftTotalFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes, as when built from code, the cap stays 0 and measuring is left
        // unchanged.
        int maxHeight = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TftTotalFilterView);
            maxHeight = a.getDimensionPixelSize(R.styleable.TftTotalFilterView_filterViewMaxHeight, 0);
            a.recycle();
        }
        this.maxHeight = maxHeight;

        int layoutId = PadUtils.isTableDevice() ? R.layout.view_tft_total_filter_pad : R.layout.view_tft_total_filter;
        inflate(getContext(), layoutId, this);
        // Created before init, which hands it to the RecyclerView.
        adapter = new MAdapter();

        if (PadUtils.isTableDevice()) {
           titleSelectedStyle = R.style.style_tft_tv_total_filter_name_selected_title_pad;
           nameSelectedStyle = R.style.style_tft_tv_total_filter_name_selected_pad;
           titleUnSelectedStyle = R.style.style_tft_tv_total_filter_name_title_pad;
           nameUnSelectedStyle = R.style.style_tft_tv_total_filter_name_pad;
        } else {
            titleSelectedStyle = R.style.style_tft_tv_total_filter_name_selected_title;
            nameSelectedStyle = R.style.style_tft_tv_total_filter_name_selected;
            titleUnSelectedStyle = R.style.style_tft_tv_total_filter_name_title;
            nameUnSelectedStyle = R.style.style_tft_tv_total_filter_name;
        }

        init();
    }

    /**
     * Each tab listener ignores taps on the tab already shown; otherwise it moves the underline,
     * swaps the title styles and rebinds the grid so getItemCount and onBindViewHolder read the
     * other list. The selected id is kept across tabs.
     */
    public void init() {
        findViewById(R.id.tv_tft_total_filter_races_title).setOnClickListener(v -> {
            if (currentSelectedType != FilterType.RACES) {
                currentSelectedType = FilterType.RACES;
                findViewById(R.id.v_tft_total_filter_races_selected).setVisibility(VISIBLE);
                ((TextView) v).setTextAppearance(titleSelectedStyle);
                findViewById(R.id.v_tft_total_filter_jobs_selected).setVisibility(INVISIBLE);
                ((TextView) findViewById(R.id.tv_tft_total_filter_jobs_title)).setTextAppearance(titleUnSelectedStyle);
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_tft_total_filter_jobs_title).setOnClickListener(v -> {
            if (currentSelectedType != FilterType.JOBS) {
                currentSelectedType = FilterType.JOBS;
                findViewById(R.id.v_tft_total_filter_races_selected).setVisibility(INVISIBLE);
                ((TextView) v).setTextAppearance(titleSelectedStyle);
                findViewById(R.id.v_tft_total_filter_jobs_selected).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.tv_tft_total_filter_races_title)).setTextAppearance(titleUnSelectedStyle);
                adapter.notifyDataSetChanged();
            }
        });

        RecyclerView rvFilter = findViewById(R.id.rv_tft_total_filter);
        rvFilter.setAdapter(adapter);
        rvFilter.setLayoutManager(new GridLayoutManager(getContext(), 2));
    }

    /**
     * Keeps its own info object: it is emptied and the given content copied in, so a null argument
     * leaves an empty panel.
     */
    public void updateData(TftRuneFilterInfo filterInfos) {
        this.filterInfos.clear();
        if (filterInfos != null) {
            this.filterInfos.addAll(filterInfos);
        }
        adapter.notifyDataSetChanged();
    }

    public void setActionListener(OnActionListener actionListener) {
        this.onActionListener = actionListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a cap set, the height spec becomes AT_MOST the cap; e.g. a cap of 600 px lets the
        // panel be shorter but never taller than 600 px, whatever the parent allows.
        super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    /**
     * Resets the tab and highlight state only; the views are refreshed the next time the adapter
     * is notified.
     */
    public void clearSelected() {
        currentSelectedType = FilterType.RACES;
        currentSelectedId = Integer.MIN_VALUE;
    }

    public enum FilterType {
        RACES,
        JOBS
    }

    public interface OnActionListener {
        void selectFilter(TftRuneFilterInfo.TftRuneFilterInfoItem item);
    }

    public class MAdapter extends RecyclerView.Adapter<MViewHolder> {
        @NonNull
        @Override
        public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MViewHolder(LayoutInflater.from(parent.getContext()).inflate(PadUtils.isTableDevice()
                    ? R.layout.view_item_filter_list_pad : R.layout.view_item_filter_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder holder, int position) {
            final TftRuneFilterInfo.TftRuneFilterInfoItem filterInfoItem;
            // Rows come from the list of the current tab; if that list is null, getItemCount
            // returns 0, so the early return is not reached in normal binding.
            if (currentSelectedType == FilterType.RACES && filterInfos.getRaces() != null) {
                filterInfoItem = filterInfos.getRaces().get(position);
            } else  if (currentSelectedType == FilterType.JOBS && filterInfos.getJobs() != null) {
                filterInfoItem = filterInfos.getJobs().get(position);
            } else {
                return;
            }

            holder.tvFilterName.setText(filterInfoItem.getName());
            // Restyles every bound row, since recycled holders may carry the selected style from
            // another entry.
            if (currentSelectedId == filterInfoItem.getFetterId()) {
                holder.tvFilterName.setTextAppearance(nameSelectedStyle);
            } else {
                holder.tvFilterName.setTextAppearance(nameUnSelectedStyle);
            }
            // The listener hears of the tap before the highlight moves; the whole grid is then
            // rebound so the old selection loses its style.
            holder.tvFilterName.setOnClickListener(v -> {
                if (onActionListener != null) {
                    onActionListener.selectFilter(filterInfoItem);
                }
                currentSelectedId = filterInfoItem.getFetterId();
                adapter.notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            // Must agree with onBindViewHolder on which list is read, or positions would index the
            // wrong list.
            if(currentSelectedType == FilterType.RACES && filterInfos.getRaces() != null) {
                return filterInfos.getRaces().size();
            } else if (currentSelectedType == FilterType.JOBS && filterInfos.getJobs() != null) {
                return filterInfos.getJobs().size();
            }
            return 0;
        }
    }

    public class MViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFilterName;

        /**
         * Caches the name view so binding avoids a lookup for each row.
         */
        public MViewHolder(@NonNull View itemView) {
            super(itemView);
            tvFilterName = itemView.findViewById(R.id.tv_item_filter_list);
        }
    }
}
