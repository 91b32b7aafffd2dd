/*
 * Base for list adapters. onCreateViewHolder inflates the layout the subclass returns for a view
 * type, onBindViewHolder passes the item at that position in datas to convert, and a click on any
 * row goes to the listener set with setOnItemClickListener. datas is held as given, so callers
 * must notify after changing it.
 */
package cn.garlefen.konka.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表适配器基类：每种类型的行由getLayoutId给出布局，由convert填充数据，点击整行回调OnItemClickListener
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context context;
    protected List<T> datas;
    private OnItemClickListener itemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * 该类型行的布局
     */
    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T t, int position);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context)
                .inflate(getLayoutId(viewType), parent, false));
        // Each holder gets one click listener. It reads the listener field and the position at
        // click time, so a listener set after rows exist still works, and moved rows report their
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, holder, getItemPosition(holder));
            }
        });
        return holder;
    }

    /**
     * 回调给监听器的位置，默认为行在RecyclerView中的位置
     */
    protected int getItemPosition(RecyclerView.ViewHolder holder) {
        // RecyclerView returns NO_POSITION (-1) here while a pending update has not yet been laid
        // out, and that value is passed on unchanged.
        return holder.getAdapterPosition();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
