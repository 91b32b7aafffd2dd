/*
 * Wraps another adapter and puts the views added with addHeaderView ahead of its rows. Positions
 * below the header count are headers, and the rest are forwarded to the inner adapter, shifted
 * down by that count. Header view types are the keys of headerViews, which is how
 * onCreateViewHolder tells a header from an inner row. When attached, the wrapper installs a span
 * lookup that stretches headers across a grid row, and header holders get full span through
 * GridUtil when they reach the window.
 */
package cn.garlefen.konka.adapter.base;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.garlefen.konka.util.GridUtil;

/**
 * 给一个适配器加上头部View，头部在网格和瀑布流中占满一行
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int BASE_ITEM_TYPE_HEADER = 100000;

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    public void addHeaderView(View view) {
        // Keys run 100000, 100001 and so on in insertion order, so keyAt(position) gives a
        // header's type. Inner view types must stay outside this range or they would be taken for
        // headers.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    private int getHeadersCount() {
        return headerViews.size();
    }

    private boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return headerViews.keyAt(position);
        }
        // With two headers, wrapper position 2 maps to inner position 0.
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return new ViewHolder(headerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            // Header views are supplied ready-made, so there is nothing to bind.
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + innerAdapter.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        GridUtil.attachSpanSizeLookup(innerAdapter, recyclerView, new GridUtil.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldSpanSizeLookup, int position) {
                // Headers take the full span count. Other rows keep the grid's previous lookup if
                // there was one, and otherwise get span 1.
                if (headerViews.get(getItemViewType(position)) != null) {
                    return layoutManager.getSpanCount();
                }
                if (oldSpanSizeLookup != null) {
                    return oldSpanSizeLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        if (isHeaderViewPos(holder.getLayoutPosition())) {
            GridUtil.setFullSpan(holder);
        }
    }
}
