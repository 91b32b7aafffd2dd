/*
 * Shows a message with confirm and cancel buttons and reports the choice to one OnConfirmListener
 * as a boolean: true for the confirm button, false for the cancel button, the back key or a touch
 * outside. The message and confirm text are kept in fields, so the setters work before show. Once
 * the view exists, the setters also update it directly, and onDestroyView drops the view
 * references so later calls only change the fields. A button click never dismisses the dialog; the
 * caller must do that.
 */
package cn.garlefen.konka.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.garlefen.konka.R;

/**
 * Description:提示对话框，显示一条消息和确定、取消两个按钮。
 * 设置项可在show之前或之后调用；按钮只通知监听，关闭由调用者决定。
 */
public class HintDialogFragmemt extends DialogFragment implements View.OnClickListener {

    private String message;
    private String confirmText;
    private OnConfirmListener listener;
    private TextView tv_message;
    private Button btn_confirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is set before the dialog is built; theme 0 keeps the
        // default theme, with the title area removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hint, container, false);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        // Applies values set before the view existed; a null message leaves the text empty.
        tv_message.setText(message);
        // Without a set text, the button keeps the label from the layout.
        if (confirmText != null)
            btn_confirm.setText(confirmText);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the setters stop writing to views that no longer belong to a shown dialog.
        tv_message = null;
        btn_confirm = null;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler; any id other than btn_confirm counts as cancel.
        if (listener != null)
            listener.onConfirm(v.getId() == R.id.btn_confirm);
    }

    /**
     * 返回键或点击外部取消时，与取消按钮相同
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onConfirm(false);
    }

    /**
     * 设置提示内容
     *
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
        if (tv_message != null)
            tv_message.setText(message);
    }

    /**
     * 设置确定按钮的文字
     *
     * @param confirmText
     */
    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (btn_confirm != null)
            btn_confirm.setText(confirmText);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        /**
         * @param confirmed true：确定，false：取消
         */
        void onConfirm(boolean confirmed);
    }
}
