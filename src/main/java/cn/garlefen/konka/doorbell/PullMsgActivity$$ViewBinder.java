/*
 * Binds PullMsgActivity's title text, back button, tab strip and pager from the layout into its
 * fields, failing if any id is missing, and unbind nulls all four fields again.
 */
package cn.garlefen.konka.doorbell;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class PullMsgActivity$$ViewBinder<T extends PullMsgActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // rl_back is both stored in its field and given a debounced click listener that calls the
    // activity's onClick, so its description names both uses; that text shows in the error when
    // the id is missing.
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'onClick'");
    target.rl_back = finder.castView(view, R.id.rl_back, "field 'rl_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tb_title, "field 'tb_title'");
    target.tb_title = finder.castView(view, R.id.tb_title, "field 'tb_title'");
    view = finder.findRequiredView(source, R.id.vp_content, "field 'vp_content'");
    target.vp_content = finder.castView(view, R.id.vp_content, "field 'vp_content'");
  }

  @Override public void unbind(T target) {
    target.tv_title = null;
    target.rl_back = null;
    target.tb_title = null;
    target.vp_content = null;
  }
}
