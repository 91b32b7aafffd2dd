package cn.garlefen.konka.dialog;

/**
 * Description:DialogManager对话框的输入回调
 */
public interface DialogCallback {
    /**
     * 用户点击确定
     *
     * @param oldPwd 原密码
     * @param newPwd 新密码
     */
    void onInput(String oldPwd, String newPwd);
}
