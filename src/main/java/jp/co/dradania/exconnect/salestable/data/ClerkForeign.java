/*
 * Holds one clerk row for the multi-column foreign variant of the sales table, read from a JSON
 * record keyed by clkno with numbered qtyN and amountN values. of() fills only qty1, amount1,
 * qty2, amount2, amount3 and amount4. getData exposes exactly those six, after the record number
 * and name, as columns 0 to 7. The name is never taken from the JSON; getName looks it up in the
 * File007CLK register file by record number.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.File007CLK;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.setting.util.FileHelper;

public class ClerkForeign extends AbstractTableData implements Serializable {
    private static final String recordKey = "clkno";
    /**
     * Keys for ten quantity and amount pairs; of() and isZero read only qty1, qty2 and amount1
     * through amount4 of them.
     */
    private static final String qtyKey1 = "qty1";
    private static final String amountKey1 = "amount1";
    private static final String qtyKey2 = "qty2";
    private static final String amountKey2 = "amount2";
    private static final String qtyKey3 = "qty3";
    private static final String amountKey3 = "amount3";
    private static final String qtyKey4 = "qty4";
    private static final String amountKey4 = "amount4";
    private static final String qtyKey5 = "qty5";
    private static final String amountKey5 = "amount5";
    private static final String qtyKey6 = "qty6";
    private static final String amountKey6 = "amount6";
    private static final String qtyKey7 = "qty7";
    private static final String amountKey7 = "amount7";
    private static final String qtyKey8 = "qty8";
    private static final String amountKey8 = "amount8";
    private static final String qtyKey9 = "qty9";
    private static final String amountKey9 = "amount9";
    private static final String qtyKey10 = "qty10";
    private static final String amountKey10 = "amount10";

    private String record;
    private String name;
    /**
     * Fields that of() does not set stay null, so their getters return null for any instance built
     * that way.
     */
    private Long qty1;
    private Long amount1;
    private Long qty2;
    private Long amount2;
    private Long qty3;
    private Long amount3;
    private Long qty4;
    private Long amount4;
    private Long qty5;
    private Long amount5;
    private Long qty6;
    private Long amount6;
    private Long qty7;
    private Long amount7;
    private Long qty8;
    private Long amount8;
    private Long qty9;
    private Long amount9;
    private Long qty10;
    private Long amount10;

    public String getRecord() {
        return record;
    }

    private void setRecord(String record) {
        this.record = record;
    }

    public String getName() {
        // The name is always empty after of(), so for those instances this branch runs on every
        // call and creates a new File007CLK. The record must parse as an int, and a record number
        // the file rejects is shown as its own text.
        if (name == null || name.length() == 0) {
            File007CLK foreignCurrencyName = new File007CLK(FileHelper.getRegFileAll());
            if (!foreignCurrencyName.setRecordNumber(Integer.parseInt(record))) {
                return record;
            }
            return foreignCurrencyName.readCharacter().trim();
        }
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public Long getQty1() {
        return qty1;
    }

    public Long getAmount1() {
        return amount1;
    }

    private void setQty1(Long qty1) {
        this.qty1 = qty1;
    }

    private void setAmount1(Long amount1) {
        this.amount1 = amount1;
    }

    public Long getQty2() {
        return qty2;
    }

    public Long getAmount2() {
        return amount2;
    }

    private void setQty2(Long qty2) {
        this.qty2 = qty2;
    }

    private void setAmount2(Long amount2) {
        this.amount2 = amount2;
    }

    public Long getQty3() {
        return qty3;
    }

    public Long getAmount3() {
        return amount3;
    }

    private void setQty3(Long qty3) {
        this.qty3 = qty3;
    }

    private void setAmount3(Long amount3) {
        this.amount3 = amount3;
    }

    public Long getQty4() {
        return qty4;
    }

    public Long getAmount4() {
        return amount4;
    }

    private void setQty4(Long qty4) {
        this.qty4 = qty4;
    }

    private void setAmount4(Long amount4) {
        this.amount4 = amount4;
    }

    public Long getQty5() {
        return qty5;
    }

    public Long getAmount5() {
        return amount5;
    }

    private void setQty5(Long qty5) {
        this.qty5 = qty5;
    }

    private void setAmount5(Long amount5) {
        this.amount5 = amount5;
    }

    public Long getQty6() {
        return qty6;
    }

    public Long getAmount6() {
        return amount6;
    }

    private void setQty6(Long qty6) {
        this.qty6 = qty6;
    }

    private void setAmount6(Long amount6) {
        this.amount6 = amount6;
    }

    public Long getQty7() {
        return qty7;
    }

    public Long getAmount7() {
        return amount7;
    }

    private void setQty7(Long qty7) {
        this.qty7 = qty7;
    }

    private void setAmount7(Long amount7) {
        this.amount7 = amount7;
    }

    public Long getQty8() {
        return qty8;
    }

    public Long getAmount8() {
        return amount8;
    }

    private void setQty8(Long qty8) {
        this.qty8 = qty8;
    }

    private void setAmount8(Long amount8) {
        this.amount8 = amount8;
    }

    public Long getQty9() {
        return qty9;
    }

    public Long getAmount9() {
        return amount9;
    }

    private void setQty9(Long qty9) {
        this.qty9 = qty9;
    }

    private void setAmount9(Long amount9) {
        this.amount9 = amount9;
    }

    public Long getQty10() {
        return qty10;
    }

    public Long getAmount10() {
        return amount10;
    }

    private void setQty10(Long qty10) {
        this.qty10 = qty10;
    }

    private void setAmount10(Long amount10) {
        this.amount10 = amount10;
    }



    @Override
    public Object getData(int index) {
        // Example of the mapping: index 4 gives qty2 and index 6 gives amount3, since no qty3
        // column is exposed; index 8 or above, or any negative index, returns null.
        switch (index) {
            case 0:
                return getRecord();
            case 1:
                return getName();
            case 2:
                return getQty1();
            case 3:
                return getAmount1();
            case 4:
                return getQty2();
            case 5:
                return getAmount2();
            case 6:
                return getAmount3();
            case 7:
                return getAmount4();
        }
        return null;
    }

    /**
     * JSONオブジェクト記憶した定義ファイルのレコードを読み出し、ClerkForeignクラスのデータに変換して返します。
     */
    public static ClerkForeign of(JSONObject jsonObject) {
        // Zero-skip uses the same clerk setting as Clerk; a skipped record yields null.
        if (RegisterSettings.isZeroSkipClerk() && isZero(jsonObject)) {
            return null;
        }

        ClerkForeign clerk = new ClerkForeign();
        clerk.setRecord(jsonObject.getString(recordKey));
        // Storing an empty name makes getName fetch the name from the register file.
        clerk.setName("");
        clerk.setQty1(jsonObject.getLong(qtyKey1));
        clerk.setAmount1(jsonObject.getLong(amountKey1));
        clerk.setQty2(jsonObject.getLong(qtyKey2));
        clerk.setAmount2(jsonObject.getLong(amountKey2));
        // amount3 and amount4 are stored without their matching quantities.
        clerk.setAmount3(jsonObject.getLong(amountKey3));
        clerk.setAmount4(jsonObject.getLong(amountKey4));
        return clerk;
    }

    private static boolean isZero(JSONObject jsonObject){
        Long qty1 = jsonObject.getLong(qtyKey1);
        Long amount1 = jsonObject.getLong(amountKey1);
        Long qty2 = jsonObject.getLong(qtyKey2);
        Long amount2 = jsonObject.getLong(amountKey2);
        Long amount3 = jsonObject.getLong(amountKey3);
        Long amount4 = jsonObject.getLong(amountKey4);
        // Only the six values that of() stores are checked, all unboxed, so those six keys must
        // exist in the JSON; a record is skipped only when every one of them is zero.
        return ((qty1 == 0) && (amount1 == 0) && (qty2 == 0) && (amount2 == 0)
                && (amount3 == 0) && (amount4 == 0));
    }

}
