/*
 * Displays a vertical list of game models by name, highlights the one whose id matches the
 * selection and reports taps to a listener. updateAllData copies the data into an internal list
 * and setSelectModeId stores the selection as an id; both trigger a full rebind through the inner
 * adapter. An optional maxHeight attribute caps how tall the list measures.
 */
package com.xiaomi.venus.gameaitftlib.widget.totalability;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.venus.gameaibaselib.utils.DensityUtils;
import com.xiaomi.venus.gameaibaselib.utils.PadUtils;
import com.xiaomi.venus.gameaitftlib.R;
import com.xiaomi.venus.gameaitftlib.bean.TftGameModelDetail;

import java.util.ArrayList;
import java.util.List;

public class TftTotalModelListView extends RecyclerView {
    private final MAdapter adapter;
    private final List<TftGameModelDetail> tftGameModelDetails = new ArrayList<>();
    private int maxHeight;

    public TftTotalModelListView(Context context) {
        this(context, null);
    }

    public TftTotalModelListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * maxHeight stays 0 when no attributes are given or the attribute is absent, which turns the
     * cap off in onMeasure.
     */
    public TftTotalModelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TftTotalModelListView);
            maxHeight = ta.getDimensionPixelSize(R.styleable.TftTotalModelListView_maxHeight, 0);
            ta.recycle();
        }
        adapter = new MAdapter();
        init();
    }

    private String selectModeId;

    private void init() {
        setBackground(getContext().getDrawable(R.drawable.shape_corners_8_1e1f32_stroke_14ffffff_1));
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(adapter);
    }

    /**
     * Copies the entries into the adapter's own list, so later adds or removes on the caller's
     * list do not affect it; null leaves the list empty.
     */
    public void updateAllData(List<TftGameModelDetail> mData) {
        tftGameModelDetails.clear();
        if (mData != null) {
            tftGameModelDetails.addAll(mData);
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnActionListener {
        void selectModel(TftGameModelDetail model);
    }

    private OnActionListener actionListener;

    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Stores only the model id, so the highlight follows whichever item has that id across data
     * reloads; null clears it.
     */
    public void setSelectModeId(TftGameModelDetail mode) {
        if (mode != null) {
            selectModeId = mode.getModel_id();
        } else {
            selectModeId = null;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A positive maxHeight replaces the parent's height spec with AT_MOST maxHeight. For
        // example, with maxHeight 300 px the list measures at most 300 px tall and scrolls past
        // that, even when the parent offers more.
        super.onMeasure(widthSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }

    private class MAdapter extends Adapter<MViewHolder> {
        @NonNull
        @Override
        public MViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_model_list, parent, false);
            return new MViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MViewHolder holder, int position) {
            // The divider is hidden on the last row, but as INVISIBLE rather than GONE, so every
            // row keeps the same height.
            if (position < getItemCount() - 1) {
                holder.vLine.setVisibility(VISIBLE);
            } else {
                holder.vLine.setVisibility(INVISIBLE);
            }
            TftGameModelDetail tftGameModelDetail = tftGameModelDetails.get(position);
            holder.tvName.setText(tftGameModelDetail.getModel_name());
            // TextUtils.equals treats two nulls as equal, so an item with a null id shows as
            // selected when no selection is set.
            if (TextUtils.equals(tftGameModelDetail.getModel_id(), selectModeId)) {
                holder.tvName.setSelected(true);
            } else {
                holder.tvName.setSelected(false);
            }
            // The listener is set again on every bind, so it always reports the item this holder
            // currently shows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.selectModel(tftGameModelDetail);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return tftGameModelDetails.size();
        }
    }

    private class MViewHolder extends ViewHolder {
        TextView tvName;
        View vLine;

        public MViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            vLine = itemView.findViewById(R.id.v_line);
            // Text size is in sp (15 on tablets, 10 on phones), and the divider thickness is
            // converted from dp to pixels.
            if (PadUtils.isTableDevice()) {
                tvName.setTextSize(15);
                ViewGroup.LayoutParams lp = vLine.getLayoutParams();
                lp.height = DensityUtils.dp2px(itemView.getContext(), 0.75f);
                vLine.setLayoutParams(lp);
            } else {
                tvName.setTextSize(10);
                ViewGroup.LayoutParams lp = vLine.getLayoutParams();
                lp.height = DensityUtils.dp2px(itemView.getContext(), 0.5f);
                vLine.setLayoutParams(lp);
            }
        }
    }
}
