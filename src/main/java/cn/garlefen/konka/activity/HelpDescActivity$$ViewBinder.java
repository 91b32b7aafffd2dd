/*
 * Wires HelpDescActivity's question text and answer list to its layout, and routes clicks on the
 * close button, which has no field, to onClick. bind throws with the quoted description if a
 * required id is absent from the layout.
 */
package cn.garlefen.konka.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class HelpDescActivity$$ViewBinder<T extends HelpDescActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_question, "field 'tv_question'");
    target.tv_question = finder.castView(view, R.id.tv_question, "field 'tv_question'");
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rv_content'");
    target.rv_content = finder.castView(view, R.id.rv_content, "field 'rv_content'");
    view = finder.findRequiredView(source, R.id.ibtn_close, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the two bound fields are cleared; the close button was never stored in a field.
    target.tv_question = null;
    target.rv_content = null;
  }
}
