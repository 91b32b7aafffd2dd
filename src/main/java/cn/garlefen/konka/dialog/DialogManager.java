/*
 * Singleton that holds at most one AlertDialog and its callback. create closes any previous dialog
 * and builds a new one by type, setCallback attaches the receiver, and show displays it. Because
 * create calls dismiss, which clears the callback, setCallback must come after create. Only
 * TYPE_CHANGE_PWD builds a dialog; any other type leaves none, and show then does nothing.
 */
package cn.garlefen.konka.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.garlefen.konka.R;

/**
 * Description:对话框管理，同一时间只有一个对话框。
 * 用法：DialogManager.getInstance().create(context, type).setCallback(callback).show()
 */
public class DialogManager {
    /**
     * 修改密码：输入原密码和新密码
     */
    public static final int TYPE_CHANGE_PWD = 4;

    private static DialogManager instance;
    private AlertDialog dialog;
    private DialogCallback callback;

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    private DialogManager() {
    }

    /**
     * 创建对话框，之前的对话框会被关闭
     *
     * @param context 所在的Activity
     * @param type    对话框类型
     * @return
     */
    public DialogManager create(Context context, int type) {
        dismiss();
        switch (type) {
            case TYPE_CHANGE_PWD:
                dialog = createChangePwdDialog(context);
                break;
        }
        return this;
    }

    public DialogManager setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Clearing both fields means show does nothing after dismiss until create runs again.
        dialog = null;
        callback = null;
    }

    private AlertDialog createChangePwdDialog(Context context) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_pwd, null);
        final EditText et_old_pwd = (EditText) view.findViewById(R.id.et_old_pwd);
        final EditText et_new_pwd = (EditText) view.findViewById(R.id.et_new_pwd);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so passwords made only of spaces count as empty.
                String oldPwd = et_old_pwd.getText().toString().trim();
                String newPwd = et_new_pwd.getText().toString().trim();
                // An empty field gets an error and the dialog stays open. When both are filled,
                // the callback receives them, but the dialog is not closed here, so the caller
                // must dismiss it.
                if (TextUtils.isEmpty(oldPwd)) {
                    et_old_pwd.setError(v.getContext().getString(R.string.dialog_pwd_empty));
                } else if (TextUtils.isEmpty(newPwd)) {
                    et_new_pwd.setError(v.getContext().getString(R.string.dialog_pwd_empty));
                } else if (callback != null) {
                    callback.onInput(oldPwd, newPwd);
                }
            }
        });
        return new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_change_pwd)
                .setView(view)
                .create();
    }
}
