/*
 * Shows one checkbox per setting key, checked according to the params argument, and on save sends
 * only the boxes whose state differs from params. Each change is a separate updateSetting request.
 * The pending counter and the success flag collect the replies, and finishSave runs once when the
 * last reply arrives, or at once if nothing changed. keys, boxIds and layoutId are protected so a
 * subclass can supply its own parallel arrays and layout before the view is created.
 */
package cn.garlefen.konka.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.garlefen.konka.R;
import cn.garlefen.konka.http.callback.ResponseCallback;
import cn.garlefen.konka.http.upload.ApiClient;
import cn.garlefen.konka.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:门铃提醒方式设置对话框。
 * 参数：params（HashMap&lt;String, Boolean&gt;，各设置项当前是否开启），imei（设备号）。
 * 保存时把有改动的设置项逐个发送到门铃服务器，全部回复后通知OnSaveListener。
 */
public class DoorBellParamDialog extends DialogFragment implements View.OnClickListener {
    /**
     * 设置项的key，与BOX_IDS一一对应；子类用自己的keys、boxIds和layoutId
     */
    private static final String[] KEYS = {"mode_push", "mode_message", "mode_sms", "mode_call",
            "mode_incoming", "mode_mms"};
    private static final int[] BOX_IDS = {R.id.cb_mode_push, R.id.cb_mode_message, R.id.cb_mode_sms,
            R.id.cb_mode_call, R.id.cb_mode_incoming, R.id.cb_mode_mms};

    protected String[] keys = KEYS;
    /**
     * boxIds[i] must be the checkbox for keys[i], and the two arrays must be the same length.
     */
    protected int[] boxIds = BOX_IDS;
    protected int layoutId = R.layout.dialog_doorbell_param;
    private HashMap<String, Boolean> params;
    private String imei;
    protected CheckBox[] boxes;
    private View btn_save;
    private OnSaveListener listener;
    /**
     * 已发送、尚未回复的设置数
     */
    private int pending;
    private boolean success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Arguments must be set before the dialog is added. A key missing from params is treated
        // as off.
        params = (HashMap<String, Boolean>) getArguments().getSerializable("params");
        imei = getArguments().getString("imei");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        boxes = new CheckBox[keys.length];
        for (int i = 0; i < keys.length; i++) {
            boxes[i] = (CheckBox) view.findViewById(boxIds[i]);
            boxes[i].setChecked(Boolean.TRUE.equals(params.get(keys[i])));
        }
        btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                save();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 发送有改动的设置项，值为"1"（开）或"0"（关）
     */
    private void save() {
        List<Integer> changed = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            if (boxes[i].isChecked() != Boolean.TRUE.equals(params.get(keys[i])))
                changed.add(i);
        }
        // Save is disabled and back or outside touch is blocked, so a second round cannot start
        // while replies are pending.
        btn_save.setEnabled(false);
        setCancelable(false);
        // The application context is used because replies may arrive after this dialog has left
        // its activity.
        final Context context = getActivity().getApplicationContext();
        pending = changed.size();
        success = true;
        // With no changes, finishSave runs immediately and reports success.
        if (pending == 0) {
            finishSave(context);
            return;
        }
        for (int i : changed) {
            ApiClient.getInstance(context).updateSetting(keys[i], imei, boxes[i].isChecked() ? "1" : "0",
                    new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            onAnswer(context, true);
                        }

                        @Override
                        public void onError(String error) {
                            onAnswer(context, false);
                        }
                    });
        }
    }

    private void onAnswer(Context context, boolean ok) {
        if (!ok)
            success = false;
        // Example: with three changes where the second fails, success becomes false, and the third
        // reply takes pending from 1 to 0, which triggers one failure toast and onSave(false).
        pending--;
        if (pending == 0)
            finishSave(context);
    }

    private void finishSave(Context context) {
        if (!success)
            ToastUtil.showToast(context, R.string.dialog_save_failure);
        // 回复可能在界面关闭后才到
        if (isAdded())
            dismissAllowingStateLoss();
        // The listener is told the result even if the dialog is already gone.
        if (listener != null)
            listener.onSave(success);
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    public interface OnSaveListener {
        /**
         * @param success 所有改动都已保存
         */
        void onSave(boolean success);
    }
}
