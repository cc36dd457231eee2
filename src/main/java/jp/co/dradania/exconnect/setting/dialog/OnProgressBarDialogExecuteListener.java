package jp.co.dradania.exconnect.setting.dialog;

/**
 * Implemented by the result receiver to run its work on the background thread in NORMAL mode.
 */
public interface OnProgressBarDialogExecuteListener {

    /**
     * exec.
     * @param callerId id
     */
    void exec(int callerId);
}
