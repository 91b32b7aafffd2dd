/*
 * Binds ImgRecordFragment's views to its fields and click handlers, and clears those fields again
 * on unbind. bind looks up each view by id in the given source and casts it into the matching
 * field of the target. It then attaches one debouncing listener to each of four clickable ids, and
 * all four call the target's single onClick, which tells them apart by view id. unbind nulls only
 * the six field references; the click listeners stay on their views.
 */
package cn.garlefen.konka.doorbell;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class ImgRecordFragment$$ViewBinder<T extends ImgRecordFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description in its error if the id is absent from
    // source, so every id bound here must exist in the layout the fragment inflates.
    view = finder.findRequiredView(source, R.id.rv_content, "field 'rv_content'");
    target.rv_content = finder.castView(view, R.id.rv_content, "field 'rv_content'");
    view = finder.findRequiredView(source, R.id.rl_header1, "field 'rl_header1'");
    target.rl_header1 = finder.castView(view, R.id.rl_header1, "field 'rl_header1'");
    view = finder.findRequiredView(source, R.id.rl_header2, "field 'rl_header2'");
    target.rl_header2 = finder.castView(view, R.id.rl_header2, "field 'rl_header2'");
    view = finder.findRequiredView(source, R.id.cb_choose_all, "field 'cb_choose_all'");
    target.cb_choose_all = finder.castView(view, R.id.cb_choose_all, "field 'cb_choose_all'");
    view = finder.findRequiredView(source, R.id.fl_delete_container, "field 'fl_delete_container'");
    target.fl_delete_container = finder.castView(view, R.id.fl_delete_container, "field 'fl_delete_container'");
    view = finder.findRequiredView(source, R.id.srl_refresh, "field 'srl_refresh'");
    target.srl_refresh = finder.castView(view, R.id.srl_refresh, "field 'srl_refresh'");
    view = finder.findRequiredView(source, R.id.tv_choose_more, "method 'onClick'");
    // A DebouncingOnClickListener ignores further clicks until the current one has been handled,
    // so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_completed, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_choose_all, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ibtn_delete, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are released here; the anonymous listeners still hold the target until their
   * views are gone.
   */
  @Override public void unbind(T target) {
    target.rv_content = null;
    target.rl_header1 = null;
    target.rl_header2 = null;
    target.cb_choose_all = null;
    target.fl_delete_container = null;
    target.srl_refresh = null;
  }
}
