/*
 * Wires RegistActivity's views for ButterKnife. bind looks up each required view in source, casts
 * it into the matching field on the target, and sends clicks on the get-code, register and
 * go-to-login views to the target's single onClick. unbind clears only the four fields, so the
 * click listeners stay attached to their views.
 */
package cn.garlefen.konka.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class RegistActivity$$ViewBinder<T extends RegistActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description naming the field when the id is missing
    // from the inflated layout, so a layout change that drops one of these ids breaks binding at
    // startup.
    view = finder.findRequiredView(source, R.id.et_account, "field 'et_account'");
    target.et_account = finder.castView(view, R.id.et_account, "field 'et_account'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'et_pwd'");
    target.et_pwd = finder.castView(view, R.id.et_pwd, "field 'et_pwd'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'et_code'");
    target.et_code = finder.castView(view, R.id.et_code, "field 'et_code'");
    view = finder.findRequiredView(source, R.id.btn_getcode, "field 'btn_getcode' and method 'onClick'");
    target.btn_getcode = finder.castView(view, R.id.btn_getcode, "field 'btn_getcode'");
    // The debouncing wrapper drops extra clicks that arrive before the first one has been handled,
    // so one tap starts only one code request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The register and go-to-login views get no field on the target, only a listener, so nothing
    // for them needs clearing in unbind.
    view = finder.findRequiredView(source, R.id.btn_regist, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_gologin, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulling the fields lets the activity release its views; later access to these fields sees
   * null.
   */
  @Override public void unbind(T target) {
    target.et_account = null;
    target.et_pwd = null;
    target.et_code = null;
    target.btn_getcode = null;
  }
}
