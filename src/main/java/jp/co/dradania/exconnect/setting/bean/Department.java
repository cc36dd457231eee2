/*
 * Value holder for a code, a display string, an int unit price and three strings for taxable
 * status and the group and pop links. The links are strings here, whereas Item keeps its links as
 * int, so code moving values between the two has to convert them.
 */
package jp.co.dradania.exconnect.setting.bean;

public class Department {
    private String code;
    private String character;
    /**
     * Primitive int, so it reads as 0 until it is set.
     */
    private int unitPrice;
    private String taxableStatus;
    private String groupLink;
    private String popLink;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getTaxableStatus() {
        return taxableStatus;
    }

    public void setTaxableStatus(String taxableStatus) {
        this.taxableStatus = taxableStatus;
    }

    public String getGroupLink() {
        return groupLink;
    }

    public void setGroupLink(String groupLink) {
        this.groupLink = groupLink;
    }

    public String getPopLink() {
        return popLink;
    }

    public void setPopLink(String popLink) {
        this.popLink = popLink;
    }
}
