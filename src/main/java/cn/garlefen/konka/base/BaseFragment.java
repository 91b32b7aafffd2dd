/*
 * Fragment base class. onCreateView inflates the subclass layout and binds ButterKnife fields to
 * it, then onViewCreated runs initViews before initData. The bindings are released in
 * onDestroyView.
 */
package cn.garlefen.konka.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Fragment基类：加载getLayoutId的布局并绑定注解，视图建好后依次调用initViews和initData
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * 获取布局
     */
    public abstract int getLayoutId();

    /**
     * 子视图初始化，此时getView()已可用
     */
    protected void initViews() {
    }

    /**
     * Runs after initViews, so it can use the views set up there.
     */
    protected void initData() {
    }
}
