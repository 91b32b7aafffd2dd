/*
 * Binds the single required iv_icon image into WelcomeActivity for ButterKnife on bind and clears
 * that field on unbind.
 */
package cn.garlefen.konka.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.garlefen.konka.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.iv_icon, "field 'iv_icon'");
  }

  @Override public void unbind(T target) {
    target.iv_icon = null;
  }
}
