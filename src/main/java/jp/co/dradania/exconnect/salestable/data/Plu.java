/*
 * Turns one JSON record into a PLU row for the sales table, keeping code, deal key, quantity and
 * amount in fields that only of() and getData touch. of() reads the record, item, qty and amount
 * keys, or returns null for an all-zero record when the PLU zero-skip setting is on; getData
 * returns the cells for column positions 0 to 3 in that order.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * PLU Data
 */
public class Plu extends AbstractTableData implements Serializable {

    private static final String amountKey = "amount";
    private static final String charKey = "item";
    private static final String recordKey  = "record";
    private static final String qtyKey  = "qty";

    private String code;
    private String dealKey;
    private Long qty;
    private Long amount;

    private String getCode() {
        return code;
    }

    private String getDealKey() {
        return dealKey;
    }

    private Long getQty() {
        return qty;
    }

    private Long getAmount() {
        return amount;
    }

    private void setCode(String code) {
        this.code = code;
    }

    private void setDealKey(String departmentKey) {
        this.dealKey = departmentKey;
    }

    private void setQty(Long qty) {
        this.qty = qty;
    }

    private void setAmount(Long amount) {
        this.amount = amount;
    }

    @Override
    public Object getData(int columnPosition) {
        Object ret = null;
        // Positions outside 0 to 3 leave ret null.
        switch (columnPosition) {
            case 0:
                ret = getCode();
                break;
            case 1:
                ret = getDealKey();
                break;
            case 2:
                ret = getQty();
                break;
            case 3:
                ret = getAmount();
                break;
        }
        return ret;
    }

    public static Plu of(JSONObject obj) {
        // Uses the PLU-specific zero-skip setting, separate from the group and hourly ones; a null
        // return means the record was skipped.
        if (RegisterSettings.isZeroSkipPLU() && isZero(obj)) {
            return null;
        }
        Plu plu = new Plu();
        plu.setCode(obj.getString(recordKey));
        // The deal key column is filled from the same "item" key that supplies the name in Group.
        plu.setDealKey(obj.getString(charKey));
        plu.setQty(obj.getLong(qtyKey));
        plu.setAmount(obj.getLong(amountKey));
        return plu;
    }

    /**
     * zeroskip flag 0: All of null data.
     * @param obj object
     * @return boolean
     */
    private static boolean isZero(JSONObject obj) {
        Long Qty = obj.getLong(qtyKey);
        Long amount = obj.getLong(amountKey);
        // Both values are unboxed before comparing, so only a record with qty 0 and amount 0
        // counts as zero.
        return  Qty == 0 && amount == 0;
    }
}
