/*
 * Wires the video screen's views into a VideoActivity. bind looks up each required view by id in
 * the given source and casts it into the matching field. For clickable views it also installs a
 * debounced listener that forwards every click to the activity's single onClick. Five clickable
 * ids get only a listener and no field. unbind clears the same 25 fields to null, so it is meant
 * to follow bind.
 */
package cn.garlefen.konka.doorbell;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

/**
 * 视频页面的视图绑定
 */
public class VideoActivity$$ViewBinder<T extends VideoActivity> implements ButterKnife.ViewBinder<T>
{

	/**
	 * Views are looked up one by one; findRequiredView fails when the id is absent from the
	 * source, so a layout lacking any of these ids stops the whole bind. The quoted description
	 * names the field or method in that failure.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{
		// One local is reused for every lookup; each listener captures target rather than view, so
		// reassigning view later does not change where a listener forwards clicks.
		View view;
		view = finder.findRequiredView(source, R.id.actionbar, "field 'actionbar'");
		// castView converts the found View to the field's declared type, so a layout element of
		// another type fails here instead of at first use.
		target.actionbar = finder.castView(view, R.id.actionbar, "field 'actionbar'");
		view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
		target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
		// The description names both the field and onClick because this view is stored in a field
		// and also receives a click listener.
		view = finder.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'onClick'");
		target.rl_back = finder.castView(view, R.id.rl_back, "field 'rl_back'");
		// The debouncing listener ignores further clicks until the current one has been dispatched
		// and clicks are re-enabled on the main thread, which keeps a double tap from running
		// onClick twice.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				// Every listener calls the same onClick, which tells the buttons apart by
				// switching on the clicked view's id.
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.surface_remote, "field 'surface_remote'");
		target.surface_remote = finder.castView(view, R.id.surface_remote, "field 'surface_remote'");
		// The video area itself is clickable, so a tap on the picture reaches onClick and shows or
		// hides the overlay controls.
		view = finder.findRequiredView(source, R.id.video_session, "field 'video_session' and method 'onClick'");
		target.video_session = finder.castView(view, R.id.video_session, "field 'video_session'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.rl_top, "field 'rl_top'");
		target.rl_top = finder.castView(view, R.id.rl_top, "field 'rl_top'");
		// Each clickable view repeats the same three steps: find, cast into the field, attach a
		// forwarding listener.
		view = finder.findRequiredView(source, R.id.ibtn_shortcut, "field 'ibtn_shortcut' and method 'onClick'");
		target.ibtn_shortcut = finder.castView(view, R.id.ibtn_shortcut, "field 'ibtn_shortcut'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.ibtn_record, "field 'ibtn_record' and method 'onClick'");
		target.ibtn_record = finder.castView(view, R.id.ibtn_record, "field 'ibtn_record'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.ibtn_mute, "field 'ibtn_mute' and method 'onClick'");
		target.ibtn_mute = finder.castView(view, R.id.ibtn_mute, "field 'ibtn_mute'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.ibtn_speak, "field 'ibtn_speak' and method 'onClick'");
		target.ibtn_speak = finder.castView(view, R.id.ibtn_speak, "field 'ibtn_speak'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.rl_top_container, "field 'rl_top_container'");
		target.rl_top_container = finder.castView(view, R.id.rl_top_container, "field 'rl_top_container'");
		view = finder.findRequiredView(source, R.id.rl_bottom_container, "field 'rl_bottom_container'");
		target.rl_bottom_container = finder.castView(view, R.id.rl_bottom_container, "field 'rl_bottom_container'");
		// The unlock button is both kept in a field, so its icon can be swapped, and wired to
		// onClick.
		view = finder.findRequiredView(source, R.id.ibtn_open_door, "field 'ibtn_open_door' and method 'onClick'");
		target.ibtn_open_door = finder.castView(view, R.id.ibtn_open_door, "field 'ibtn_open_door'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.ll_menu_container, "field 'll_menu_container'");
		target.ll_menu_container = finder.castView(view, R.id.ll_menu_container, "field 'll_menu_container'");
		view = finder.findRequiredView(source, R.id.rl_title, "field 'rl_title'");
		target.rl_title = finder.castView(view, R.id.rl_title, "field 'rl_title'");
		view = finder.findRequiredView(source, R.id.tv_time, "field 'tv_time'");
		target.tv_time = finder.castView(view, R.id.tv_time, "field 'tv_time'");
		view = finder.findRequiredView(source, R.id.iv_record, "field 'iv_record'");
		target.iv_record = finder.castView(view, R.id.iv_record, "field 'iv_record'");
		view = finder.findRequiredView(source, R.id.c_record_time, "field 'c_record_time'");
		target.c_record_time = finder.castView(view, R.id.c_record_time, "field 'c_record_time'");
		view = finder.findRequiredView(source, R.id.rl_record, "field 'rl_record'");
		target.rl_record = finder.castView(view, R.id.rl_record, "field 'rl_record'");
		view = finder.findRequiredView(source, R.id.rl_have_camera, "field 'rl_have_camera'");
		target.rl_have_camera = finder.castView(view, R.id.rl_have_camera, "field 'rl_have_camera'");
		// The second exit button gets a field because its visibility is toggled by the dual-camera
		// check and the fullscreen switch.
		view = finder.findRequiredView(source, R.id.btn_exit_video2, "field 'btn_exit_video2' and method 'onClick'");
		target.btn_exit_video2 = finder.castView(view, R.id.btn_exit_video2, "field 'btn_exit_video2'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.fl_anim, "field 'fl_anim'");
		target.fl_anim = finder.castView(view, R.id.fl_anim, "field 'fl_anim'");
		view = finder.findRequiredView(source, R.id.iv_cat_load, "field 'iv_cat_load'");
		target.iv_cat_load = finder.castView(view, R.id.iv_cat_load, "field 'iv_cat_load'");
		view = finder.findRequiredView(source, R.id.iv_load_bg, "field 'iv_load_bg'");
		target.iv_load_bg = finder.castView(view, R.id.iv_load_bg, "field 'iv_load_bg'");
		view = finder.findRequiredView(source, R.id.tv_loading, "field 'tv_loading'");
		target.tv_loading = finder.castView(view, R.id.tv_loading, "field 'tv_loading'");
		// From here on the ids are bound for clicks only; the activity keeps no field for them,
		// which is why they do not appear in unbind.
		view = finder.findRequiredView(source, R.id.ibtn_fullscreen, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.ibtn_exit_fullscreen, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.rl_exit_fullscreen, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		view = finder.findRequiredView(source, R.id.btn_exit_video, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
		// The camera-switch button is the last view bound; a missing id anywhere above means this
		// listener is never attached.
		view = finder.findRequiredView(source, R.id.btn_change_camera, "method 'onClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override public void doClick(View clickedView)
			{
				target.onClick(clickedView);
			}
		});
	}

	/**
	 * Sets back to null every field that bind assigned; the click listeners stay attached to the
	 * views themselves and are not removed here.
	 */
	@Override
	public void unbind(T target)
	{
		target.actionbar = null;
		target.tv_title = null;
		target.rl_back = null;
		target.surface_remote = null;
		target.video_session = null;
		target.rl_top = null;
		target.ibtn_shortcut = null;
		target.ibtn_record = null;
		target.ibtn_mute = null;
		target.ibtn_speak = null;
		target.rl_top_container = null;
		target.rl_bottom_container = null;
		target.ibtn_open_door = null;
		target.ll_menu_container = null;
		target.rl_title = null;
		target.tv_time = null;
		target.iv_record = null;
		target.c_record_time = null;
		target.rl_record = null;
		target.rl_have_camera = null;
		target.btn_exit_video2 = null;
		target.fl_anim = null;
		target.iv_cat_load = null;
		target.iv_load_bg = null;
		target.tv_loading = null;
	}
}
