/*
 * An unchecked exception type with no fields or message of its own.
 */
package jp.co.dradania.exconnect.regfile.logical.exception;

public class FileAllCompressedException extends RuntimeException {
}
