/*
 * Lays out a RecyclerView as a vertical list through the stock LinearLayoutManager. An
 * IndexOutOfBoundsException from a layout pass is caught and only printed, so that pass is
 * abandoned instead of crashing the app.
 */
package cn.garlefen.konka.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 竖直LinearLayoutManager。记录列表在后台线程删除数据后才通知刷新，期间的布局可能遇到
 * 与数据不一致的位置(IndexOutOfBoundsException)：这一次布局跳过，等刷新后重新布局。
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
