/*
 * Wires ForgetPwdActivity's views. bind finds each required view by id in the source, casts it
 * into the matching field, and gives btn_getcode and btn_reset debounced listeners that forward to
 * onClick(View), which switches on the view id. ButterKnife.bind in BaseActivity.onCreate reaches
 * this after setContentView, and ButterKnife.unbind in onDestroy reaches unbind.
 */
package cn.garlefen.konka.activity;

import android.view.View;

import cn.garlefen.konka.R;

@SuppressWarnings("unchecked")
public class ForgetPwdActivity$$ViewBinder<T extends ForgetPwdActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, so every listed view must exist.
        view = finder.findRequiredView(source, R.id.et_account, "field 'et_account'");
        target.et_account = finder.castView(view, R.id.et_account, "field 'et_account'");
        // One lookup serves both the field and the click listener.
        view = finder.findRequiredView(source, R.id.btn_getcode, "field 'btn_getcode' and method 'onClick'");
        target.btn_getcode = finder.castView(view, R.id.btn_getcode, "field 'btn_getcode'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View clickedView) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.et_pwd, "field 'et_pwd'");
        target.et_pwd = finder.castView(view, R.id.et_pwd, "field 'et_pwd'");
        view = finder.findRequiredView(source, R.id.et_code, "field 'et_code'");
        target.et_code = finder.castView(view, R.id.et_code, "field 'et_code'");
        // btn_reset gets only a listener; ForgetPwdActivity keeps no field for it.
        view = finder.findRequiredView(source, R.id.btn_reset, "method 'onClick'");
        ((android.view.View) view).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(android.view.View clickedView) {
                        target.onClick(clickedView);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Clears only the fields; the listeners stay attached to the views.
        target.et_account = null;
        target.btn_getcode = null;
        target.et_pwd = null;
        target.et_code = null;
    }
}
