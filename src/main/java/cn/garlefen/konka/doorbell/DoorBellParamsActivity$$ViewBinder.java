/*
 * Binds the views of DoorBellParamsActivity's layout to its fields and sends four of them to its
 * click handler. bind looks up each id in source and casts it to the field's type. rl_back and
 * rl_monitor get both a field and a listener, while rl_doorbell_set and btn_unbind get only a
 * listener. Every listener forwards to target.onClick. unbind later sets the bound fields back to
 * null but leaves the listeners attached to the views, so fields must not be used after unbind.
 */
package cn.garlefen.konka.doorbell;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

/**
 * T may be the activity or a subclass of it; the binder writes the activity's package-level fields
 * directly, so it has to sit in the same package.
 */
public class DoorBellParamsActivity$$ViewBinder<T extends DoorBellParamsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // view is reused for each id that needs both a field and a listener, so the listener is
        // attached to the same view instance that was cast into the field.
        View view;
        // The description string goes into the finder's error message if the id is missing from
        // the layout; a missing required view stops binding at that point.
        view = finder.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'onClick'");
        target.rl_back = finder.castView(view, R.id.rl_back, "field 'rl_back'");
        // DebouncingOnClickListener suppresses a click that arrives before the previous one has
        // been handled, so a quick double tap reaches onClick once instead of opening a dialog
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All four listeners call the same onClick, which tells the clicked view apart by
                // its id.
                target.onClick(p0);
            }
        });
        // Views bound only as fields get no listener here; the activity sets their visibility and
        // text once the settings response arrives.
        target.tv_title = finder.castView(finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'"), R.id.tv_title, "field 'tv_title'");
        target.fl_mode_push = finder.castView(finder.findRequiredView(source, R.id.fl_mode_push, "field 'fl_mode_push'"), R.id.fl_mode_push, "field 'fl_mode_push'");
        target.fl_mode_sms = finder.castView(finder.findRequiredView(source, R.id.fl_mode_sms, "field 'fl_mode_sms'"), R.id.fl_mode_sms, "field 'fl_mode_sms'");
        target.fl_mode_message = finder.castView(finder.findRequiredView(source, R.id.fl_mode_message, "field 'fl_mode_message'"), R.id.fl_mode_message, "field 'fl_mode_message'");
        target.fl_mode_call = finder.castView(finder.findRequiredView(source, R.id.fl_mode_call, "field 'fl_mode_call'"), R.id.fl_mode_call, "field 'fl_mode_call'");
        target.fl_mode_incoming = finder.castView(finder.findRequiredView(source, R.id.fl_mode_incoming, "field 'fl_mode_incoming'"), R.id.fl_mode_incoming, "field 'fl_mode_incoming'");
        target.fl_mode_record = finder.castView(finder.findRequiredView(source, R.id.fl_mode_record, "field 'fl_mode_record'"), R.id.fl_mode_record, "field 'fl_mode_record'");
        target.fl_sensor_push = finder.castView(finder.findRequiredView(source, R.id.fl_sensor_push, "field 'fl_sensor_push'"), R.id.fl_sensor_push, "field 'fl_sensor_push'");
        target.fl_sensor_alarm = finder.castView(finder.findRequiredView(source, R.id.fl_sensor_alarm, "field 'fl_sensor_alarm'"), R.id.fl_sensor_alarm, "field 'fl_sensor_alarm'");
        target.fl_sensor_sms = finder.castView(finder.findRequiredView(source, R.id.fl_sensor_sms, "field 'fl_sensor_sms'"), R.id.fl_sensor_sms, "field 'fl_sensor_sms'");
        target.fl_sensor_call = finder.castView(finder.findRequiredView(source, R.id.fl_sensor_call, "field 'fl_sensor_call'"), R.id.fl_sensor_call, "field 'fl_sensor_call'");
        target.fl_sensor_incoming = finder.castView(finder.findRequiredView(source, R.id.fl_sensor_incoming, "field 'fl_sensor_incoming'"), R.id.fl_sensor_incoming, "field 'fl_sensor_incoming'");
        view = finder.findRequiredView(source, R.id.rl_monitor, "field 'rl_monitor' and method 'onClick'");
        target.rl_monitor = finder.castView(view, R.id.rl_monitor, "field 'rl_monitor'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.fl_sensor_mms = finder.castView(finder.findRequiredView(source, R.id.fl_sensor_mms, "field 'fl_sensor_mms'"), R.id.fl_sensor_mms, "field 'fl_sensor_mms'");
        target.tv_monitor_state = finder.castView(finder.findRequiredView(source, R.id.tv_monitor_state, "field 'tv_monitor_state'"), R.id.tv_monitor_state, "field 'tv_monitor_state'");
        // rl_doorbell_set and btn_unbind have no field on the activity; from here on only their
        // listeners refer to them.
        view = finder.findRequiredView(source, R.id.rl_doorbell_set, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_unbind, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls all sixteen fields that bind filled, in the same order; the listeners on the four
     * clickable views are not removed.
     */
    @Override
    public void unbind(T target) {
        target.rl_back = null;
        target.tv_title = null;
        target.fl_mode_push = null;
        target.fl_mode_sms = null;
        target.fl_mode_message = null;
        target.fl_mode_call = null;
        target.fl_mode_incoming = null;
        target.fl_mode_record = null;
        target.fl_sensor_push = null;
        target.fl_sensor_alarm = null;
        target.fl_sensor_sms = null;
        target.fl_sensor_call = null;
        target.fl_sensor_incoming = null;
        target.rl_monitor = null;
        target.fl_sensor_mms = null;
        target.tv_monitor_state = null;
    }
}
