/*
 * Wires GuideActivity's views. bind finds the pager, the dot container, the highlighted dot and
 * the start button by id and casts each into its field, failing with the quoted description if one
 * is missing. It also gives the start button a debounced listener. ButterKnife.bind in
 * BaseActivity.onCreate reaches bind before initViews uses these fields; unbind clears them on
 * destroy.
 */
package cn.garlefen.konka.activity;

import android.view.View;

import cn.garlefen.konka.R;

@SuppressWarnings("unchecked")
public class GuideActivity$$ViewBinder<T extends GuideActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.vp_guide, "field 'vp_guide'");
        target.vp_guide = finder.castView(view, R.id.vp_guide, "field 'vp_guide'");
        view = finder.findRequiredView(source, R.id.ll_point_container, "field 'll_point_container'");
        target.ll_point_container = finder.castView(view, R.id.ll_point_container, "field 'll_point_container'");
        view = finder.findRequiredView(source, R.id.iv_dot_pressed, "field 'iv_dot_pressed'");
        target.iv_dot_pressed = finder.castView(view, R.id.iv_dot_pressed, "field 'iv_dot_pressed'");
        // The start button's listener calls the no-argument onClick, which opens LoginActivity.
        view = finder.findRequiredView(source, R.id.ibtn_start, "field 'ibtn_start' and method 'onClick'");
        target.ibtn_start = finder.castView(view, R.id.ibtn_start, "field 'ibtn_start'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View clickedView) {
                        target.onClick();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Clears only the fields; the click listener stays on the button.
        target.vp_guide = null;
        target.ll_point_container = null;
        target.iv_dot_pressed = null;
        target.ibtn_start = null;
    }
}
