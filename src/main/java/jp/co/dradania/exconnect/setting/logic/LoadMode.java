package jp.co.dradania.exconnect.setting.logic;

/**
 * Load mode.
 */
public enum LoadMode {
    /**
     * Load mode for receiving data.
     */
    RECEIVE,
    /**
     * Load mode for sending data.
     */
    SEND,
    /**
     * Neither receiving nor sending.
     */
    NORMAL
}
