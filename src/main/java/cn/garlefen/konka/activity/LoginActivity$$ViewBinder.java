/*
 * Binds LoginActivity's account field, password field and auto checkbox to its layout. It attaches
 * one debounced click listener to each of the register, login and forgot-password text views, and
 * all of them forward to the activity's single onClick, which tells them apart by view id. A
 * missing id makes bind throw with the quoted description.
 */
package cn.garlefen.konka.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_account, "field 'et_account'");
    target.et_account = finder.castView(view, R.id.et_account, "field 'et_account'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'et_pwd'");
    target.et_pwd = finder.castView(view, R.id.et_pwd, "field 'et_pwd'");
    view = finder.findRequiredView(source, R.id.cb_auto, "field 'cb_auto'");
    target.cb_auto = finder.castView(view, R.id.cb_auto, "field 'cb_auto'");
    // This view is found only for its listener and is not kept in a field.
    view = finder.findRequiredView(source, R.id.tv_regist, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_getpwd, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // The three click listeners stay attached; only the field references are dropped.
    target.et_account = null;
    target.et_pwd = null;
    target.cb_auto = null;
  }
}
