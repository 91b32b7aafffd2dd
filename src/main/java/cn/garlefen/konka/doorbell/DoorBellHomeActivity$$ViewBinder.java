/*
 * Binds the home screen's views to its fields and routes its clicks to one handler. bind looks up
 * each required view by id in the source, casts it to the field's type and stores it on the
 * target. Views that only need a click handler are looked up but not stored. Every click listener
 * forwards to target.onClick, which then switches on the view id. unbind clears only the stored
 * fields, so it belongs after bind and leaves the click listeners on the views.
 */
package cn.garlefen.konka.doorbell;

import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

/**
 * The type parameter lets the same binder serve any subclass of the activity, because it only
 * touches fields and the onClick method declared there.
 */
public class DoorBellHomeActivity$$ViewBinder<T extends DoorBellHomeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for views. The text passed with each lookup names the
   * field or method and appears in the failure raised when a required id is absent from the
   * layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is found as a plain View first and then cast in a separate step. A layout element
    // of another type therefore fails at the cast, with the same field name in the message.
    view = (View) finder.findRequiredView(source, R.id.dl_main, "field 'dl_main'");
    target.dl_main = (DrawerLayout) finder.castView(view, R.id.dl_main, "field 'dl_main'");
    view = (View) finder.findRequiredView(source, R.id.tv_account, "field 'tv_account'");
    target.tv_account = (TextView) finder.castView(view, R.id.tv_account, "field 'tv_account'");
    view = (View) finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
    target.tv_version = (TextView) finder.castView(view, R.id.tv_version, "field 'tv_version'");
    view = (View) finder.findRequiredView(source, R.id.ll_home1, "field 'll_home1'");
    target.ll_home1 = (LinearLayout) finder.castView(view, R.id.ll_home1, "field 'll_home1'");
    view = (View) finder.findRequiredView(source, R.id.sv_home, "field 'sv_home'");
    target.sv_home = (ScrollView) finder.castView(view, R.id.sv_home, "field 'sv_home'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // Three ids (ll_door_bell_list, ll_user_list and tv_conncet_video) are both stored and
    // clickable, so one view reference serves both the field and the listener.
    view = (View) finder.findRequiredView(source, R.id.ll_door_bell_list, "field 'll_door_bell_list' and method 'onClick'");
    target.ll_door_bell_list = (LinearLayout) finder.castView(view, R.id.ll_door_bell_list, "field 'll_door_bell_list'");
    // DebouncingOnClickListener suppresses a rapid repeat click, so one tap on a list header or on
    // the call button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_user_list, "field 'll_user_list' and method 'onClick'");
    target.ll_user_list = (LinearLayout) finder.castView(view, R.id.ll_user_list, "field 'll_user_list'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.srl_refresh, "field 'srl_refresh'");
    target.srl_refresh = (SwipeRefreshLayout) finder.castView(view, R.id.srl_refresh, "field 'srl_refresh'");
    view = (View) finder.findRequiredView(source, R.id.rl_offline_msg, "field 'rl_offline_msg'");
    target.rl_offline_msg = (RelativeLayout) finder.castView(view, R.id.rl_offline_msg, "field 'rl_offline_msg'");
    view = (View) finder.findRequiredView(source, R.id.tv_conncet_video, "field 'tv_conncet_video' and method 'onClick'");
    target.tv_conncet_video = (TextView) finder.castView(view, R.id.tv_conncet_video, "field 'tv_conncet_video'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the ids are click-only: nothing is stored on the target. Each listener captures
    // the final target, so onClick can read the fields bound above.
    view = (View) finder.findRequiredView(source, R.id.iv_drawer, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rl_change_pwd, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_logout, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ibtn_add_device1, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ibtn_add, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rl_params, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rl_pull_msg, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rl_media, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_solution, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.rl_help_guide, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the eleven stored fields are nulled. The click-only views were never kept, and the
   * listeners installed in bind stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.dl_main = null;
    target.tv_account = null;
    target.tv_version = null;
    target.ll_home1 = null;
    target.sv_home = null;
    target.tv_title = null;
    target.ll_door_bell_list = null;
    target.ll_user_list = null;
    target.srl_refresh = null;
    target.rl_offline_msg = null;
    target.tv_conncet_video = null;
  }
}
