/*
 * Shifts the clicked position down by one so that listeners get an index into datas when this
 * adapter sits under exactly one header. For example, wrapper position 1 yields 0.
 */
package cn.garlefen.konka.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 放在HeaderAndFooterWrapper中、上面有一个头部的CommonAdapter：回调的位置不计头部，可直接用于datas
 */
public abstract class HeadCommonAdapter<T> extends CommonAdapter<T> {

    public HeadCommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected int getItemPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - 1;
    }
}
