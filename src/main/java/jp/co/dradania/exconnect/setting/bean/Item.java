/*
 * Value holder for an int code, a display string, a scanning code string, and int price, tax and
 * three link fields. The scanning code is kept as a String, so leading zeros survive. Every other
 * numeric field is a primitive int that reads as 0 until set and cannot be null.
 */
package jp.co.dradania.exconnect.setting.bean;

public class Item {
    private int itemCode;
    private String character;
    private String scanningCode;
    private int price;
    private int tax;
    /**
     * Int links, unlike the String links kept in Department.
     */
    private int deptLink;
    private int groupLink;
    private int popLink;

    public int getItemCode() {
        return itemCode;
    }

    public void setItemCode(int itemCode) {
        this.itemCode = itemCode;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getScanningCode() {
        return scanningCode;
    }

    public void setScanningCode(String scanningCode) {
        this.scanningCode = scanningCode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getTax() {
        return tax;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public int getDeptLink() {
        return deptLink;
    }

    public void setDeptLink(int deptLink) {
        this.deptLink = deptLink;
    }

    public int getGroupLink() {
        return groupLink;
    }

    public void setGroupLink(int groupLink) {
        this.groupLink = groupLink;
    }

    public int getPopLink() {
        return popLink;
    }

    public void setPopLink(int popLink) {
        this.popLink = popLink;
    }
}
