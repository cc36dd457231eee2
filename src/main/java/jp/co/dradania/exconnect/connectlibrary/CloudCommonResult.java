/*
 * Holds one integer error code, read and written through a getter and setter.
 */
package jp.co.dradania.exconnect.connectlibrary;

public class CloudCommonResult {
    private int errorcode;

    public int getErrorCode() { return this.errorcode; }

    public void setErrorCode(int value) { this.errorcode = value; }
}
