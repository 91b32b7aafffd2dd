/*
 * Connects AddDoorBellActivity's layout views to its fields and sends clicks to its onClick. bind
 * looks up each required view by id in the source, casts it into the matching field, and attaches
 * a debouncing click listener to the back, save and scan controls. unbind clears those fields
 * again so the activity stops holding the views.
 */
package cn.garlefen.konka.doorbell;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.garlefen.konka.R;

public class AddDoorBellActivity$$ViewBinder<T extends AddDoorBellActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and method in the error raised when the id is
        // missing from the layout.
        view = (View) finder.findRequiredView(source, R.id.rl_back, "field 'rl_back' and method 'onClick'");
        target.rl_back = (RelativeLayout) finder.castView(view, R.id.rl_back, "field 'rl_back'");
        // The debouncing listener keeps a quick double tap from calling onClick twice, which
        // matters for save because each call sends a bind request.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The id tv_right_msg is stored in the field tv_save; the id and the field name differ.
        view = (View) finder.findRequiredView(source, R.id.tv_right_msg, "field 'tv_save' and method 'onClick'");
        target.tv_save = (TextView) finder.castView(view, R.id.tv_right_msg, "field 'tv_save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = (View) finder.findRequiredView(source, R.id.et_device_no, "field 'et_device_no'");
        target.et_device_no = (EditText) finder.castView(view, R.id.et_device_no, "field 'et_device_no'");
        view = (View) finder.findRequiredView(source, R.id.et_device_name, "field 'et_device_name'");
        target.et_device_name = (EditText) finder.castView(view, R.id.et_device_name, "field 'et_device_name'");
        // The scan button gets only a click listener and no field.
        view = (View) finder.findRequiredView(source, R.id.ibtn_sao, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // ibtn_sao is not cleared because bind never stored it in a field.
        target.rl_back = null;
        target.tv_save = null;
        target.tv_title = null;
        target.et_device_no = null;
        target.et_device_name = null;
    }
}
