package jp.co.dradania.exconnect.regfile.logical.exception;

/**
 * 本体設定情報ファイルが未スキャンだった場合に発生する例外。
 */
public class FileAllNotScanException extends RuntimeException {
}
