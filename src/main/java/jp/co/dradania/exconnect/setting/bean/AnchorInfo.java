/*
 * Holds a string together with an int position, both set and read through plain accessors with no
 * checks and Java's null and zero as defaults.
 */
package jp.co.dradania.exconnect.setting.bean;

public class AnchorInfo {
    private String anchorInfo;
    private int anchorPosition;

    public String getAnchorInfo() {
        return this.anchorInfo;
    }

    public void setAnchorInfo(String anchorInfo) {
        this.anchorInfo = anchorInfo;
    }

    public int getAnchorPosition() {
        return this.anchorPosition;
    }

    public void setAnchorPosition(int anchorPosition) {
        this.anchorPosition = anchorPosition;
    }

}
