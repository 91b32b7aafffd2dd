/*
 * Connects CallActivity's four view fields and its two call buttons to a view hierarchy found from
 * a source object. Unbind clears those fields again.
 */
package cn.garlefen.konka.doorbell;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class CallActivity$$ViewBinder<T extends CallActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if an id is missing from the layout, and castView checks the view
   * class. So a layout that lacks any of these ids, or uses a different view type, fails here at
   * bind time. The accept and reject buttons both forward to target.onClick, which tells them
   * apart by view id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    
    target.tv_call_name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_call_name, "field 'tv_call_name'"), R.id.tv_call_name, "field 'tv_call_name'");
    
    target.iv_image = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_image, "field 'iv_image'"), R.id.iv_image, "field 'iv_image'");
    
    target.chronometer_time = (Chronometer) finder.castView((View) finder.findRequiredView(source, R.id.chronometer_time, "field 'chronometer_time'"), R.id.chronometer_time, "field 'chronometer_time'");
    
    target.pb_progress = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb_progress, "field 'pb_progress'"), R.id.pb_progress, "field 'pb_progress'");
    
    ((View) finder.findRequiredView(source, R.id.ibtn_accept, "method 'onClick'")).setOnClickListener(
        new DebouncingOnClickListener() {
      // DebouncingOnClickListener filters out rapid repeat clicks before forwarding one to the
      // activity.
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    ((View) finder.findRequiredView(source, R.id.ibtn_reject, "method 'onClick'")).setOnClickListener(
        new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Only the four fields are nulled here. The click listeners stay attached to the buttons and
   * keep their reference to target.
   */
  @Override public void unbind(T target) {
    target.tv_call_name = null;
    target.iv_image = null;
    target.chronometer_time = null;
    target.pb_progress = null;
  }
}
