/*
 * Fixes MultiItemTypeAdapter to a single row layout. getLayoutId ignores the view type and always
 * returns the id given at construction, which leaves only convert to subclasses.
 */
package cn.garlefen.konka.adapter.base;

import android.content.Context;

import java.util.List;

/**
 * 所有行共用一个布局的适配器
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    private int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layoutId;
    }
}
