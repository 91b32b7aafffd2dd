/*
 * Reuses DoorBellParamDialog with its own keys, checkbox ids and layout, and adds one behaviour:
 * the sensor section ll_sensor is visible only while the first checkbox, the monitor switch, is
 * checked.
 */
package cn.garlefen.konka.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.garlefen.konka.R;

/**
 * Description:布防设置对话框。布防开启时才显示感应提醒的各项。
 * 参数和保存同DoorBellParamDialog。
 */
public class MonitorParamDialog extends DoorBellParamDialog {
    /**
     * 设置项的key，与BOX_IDS一一对应；第一项为布防
     */
    private static final String[] KEYS = {"monitor", "sensor_push", "sensor_alarm", "sensor_sms",
            "sensor_call", "sensor_incoming", "sensor_mms"};
    /**
     * Must keep the same order as KEYS; the code below reads boxes[0] as the monitor switch.
     */
    private static final int[] BOX_IDS = {R.id.cb_monitor, R.id.cb_sensor_push, R.id.cb_sensor_alarm,
            R.id.cb_sensor_sms, R.id.cb_sensor_call, R.id.cb_sensor_incoming, R.id.cb_sensor_mms};

    private View ll_sensor;

    /**
     * The fields are set here, so they are already in place when super.onCreateView runs.
     */
    public MonitorParamDialog() {
        keys = KEYS;
        boxIds = BOX_IDS;
        layoutId = R.layout.dialog_monitor_param;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ll_sensor = view.findViewById(R.id.ll_sensor);
        // Matches the section to the box's state when the view is created, since the listener only
        // fires on later changes.
        ll_sensor.setVisibility(boxes[0].isChecked() ? View.VISIBLE : View.GONE);
        // setOnCheckedChangeListener holds a single listener, so this replaces any listener the
        // superclass put on the first box.
        boxes[0].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ll_sensor.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }
}
