/*
 * Names the three kinds of stamp content: text, barcode and QR code.
 */
package jp.co.dradania.exconnect.setting.logic;

public enum StampFilterAction {
    TEXT,
    BARCODE,
    QRCODE;
}
