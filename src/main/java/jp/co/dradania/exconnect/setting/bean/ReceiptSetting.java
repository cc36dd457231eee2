/*
 * Carries the receipt options that CommonSettingDB.queryReceiptSettings copies out of File022GEN
 * and updateReceiptSettings writes back field by field: four booleans and eight ints. Nothing here
 * checks ranges, so any int set on the bean reaches the file unchanged on the next
 * updateReceiptSettings. popImageCondition is the same file value that CommonSettingDB.update
 * shifts by 2 when the reset flag changes on EY200JP and EY201. A ReceiptSetting read before that
 * update still holds the old value, and writing it back afterwards replaces the shifted one.
 */
package jp.co.dradania.exconnect.setting.bean;

public class ReceiptSetting {
    private boolean isUseCommercialMessage;
    private boolean isUseBottomMessage;
    private boolean isReceiptLogo;
    private boolean isAddressStamp;
    /**
     * CommonSettingDB treats the values 0, 1, 4 and 5 as reset-on for EY200JP and EY201.
     */
    private int popImageCondition;
    private int popImageSelection;
    /**
     * Three base and three exp levels, each copied to and from File022GEN by its own accessor; no
     * ordering between the levels is enforced here.
     */
    private int popLevel1Base;
    private int popLevel2Base;
    private int popLevel3Base;
    private int popLevel1Exp;
    private int popLevel2Exp;
    private int popLevel3Exp;

    public boolean isUseCommercialMessage() {
        return isUseCommercialMessage;
    }

    public void setUseCommercialMessage(boolean useCommercialMessage) {
        isUseCommercialMessage = useCommercialMessage;
    }

    public boolean isUseBottomMessage() {
        return isUseBottomMessage;
    }

    public void setUseBottomMessage(boolean useBottomMessage) {
        isUseBottomMessage = useBottomMessage;
    }

    public boolean isReceiptLogo() {
        return isReceiptLogo;
    }

    public void setReceiptLogo(boolean receiptLogo) {
        isReceiptLogo = receiptLogo;
    }

    public boolean isAddressStamp() {
        return isAddressStamp;
    }

    public void setAddressStamp(boolean addressStamp) {
        isAddressStamp = addressStamp;
    }

    public int getPopImageCondition() {
        return popImageCondition;
    }

    public void setPopImageCondition(int popImageCondition) {
        this.popImageCondition = popImageCondition;
    }

    public int getPopImageSelection() {
        return popImageSelection;
    }

    public void setPopImageSelection(int popImageSelection) {
        this.popImageSelection = popImageSelection;
    }

    public int getPopLevel1Base() {
        return popLevel1Base;
    }

    public void setPopLevel1Base(int popLevel1Base) {
        this.popLevel1Base = popLevel1Base;
    }

    public int getPopLevel2Base() {
        return popLevel2Base;
    }

    public void setPopLevel2Base(int popLevel2Base) {
        this.popLevel2Base = popLevel2Base;
    }

    public int getPopLevel3Base() {
        return popLevel3Base;
    }

    public void setPopLevel3Base(int popLevel3Base) {
        this.popLevel3Base = popLevel3Base;
    }

    public int getPopLevel1Exp() {
        return popLevel1Exp;
    }

    public void setPopLevel1Exp(int popLevel1Exp) {
        this.popLevel1Exp = popLevel1Exp;
    }

    public int getPopLevel2Exp() {
        return popLevel2Exp;
    }

    public void setPopLevel2Exp(int popLevel2Exp) {
        this.popLevel2Exp = popLevel2Exp;
    }

    public int getPopLevel3Exp() {
        return popLevel3Exp;
    }

    public void setPopLevel3Exp(int popLevel3Exp) {
        this.popLevel3Exp = popLevel3Exp;
    }

}
