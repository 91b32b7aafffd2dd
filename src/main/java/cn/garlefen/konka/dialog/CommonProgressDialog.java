/*
 * DialogFragment around a ProgressDialog. The message is kept in a field so onCreateDialog can
 * apply it, and setMessage also updates a dialog that is already showing.
 */
package cn.garlefen.konka.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Description:通用等待对话框。消息可在显示中更改；用户取消（返回键、点击外部）时通知监听。
 */
public class CommonProgressDialog extends DialogFragment {

    private String message;
    private OnCancelListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * onCancel fires only when the user cancels, for example with back or an outside touch, not on
     * dismiss(), so the listener is not called when code closes the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null)
            listener.onCancel();
    }

    public void setMessage(String message) {
        this.message = message;
        // Before the dialog is created, getDialog is null, so the text is only stored.
        if (getDialog() != null)
            ((ProgressDialog) getDialog()).setMessage(message);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.listener = listener;
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
