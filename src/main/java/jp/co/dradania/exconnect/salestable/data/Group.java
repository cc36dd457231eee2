/*
 * Turns one JSON record into a group row for the sales table and serves its cells by column. of()
 * is the only way to fill a Group because the setters are private; it reads the record, item, qty
 * and amount keys, or returns null for an all-zero record when the group zero-skip setting is on.
 * getData then maps column positions 0 to 3 onto code, name, quantity and amount.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * Group Data
 */
public class Group extends AbstractTableData implements Serializable {

    /**
     * JSON key names shared by of() and isZero(); changing one changes which field of the record
     * fills the row.
     */
    private static final String amountKey = "amount";
    private static final String charKey = "item";
    private static final String recordKey  = "record";
    private static final String qtyKey  = "qty";

    private String code;
    private String name;
    private Long qty;
    private Long amount;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Long getQty() {
        return qty;
    }

    public Long getAmount() {
        return amount;
    }

    private void setCode(String code) {
        this.code = code;
    }

    private void setName(String name) {
        this.name = name;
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
        // Any position other than 0 to 3 falls through the switch and yields null.
        switch (columnPosition) {
            case 0:
                ret = getCode();
                break;
            case 1:
                ret = getName();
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

    /**
     * Make Group Data
     * @param obj obj
     * @return obj
     */
    public static Group of(JSONObject obj) {
        // isZero is evaluated only when zero-skip is on, because && short-circuits; callers must
        // be ready for a null result, which means the record was skipped.
        if (RegisterSettings.isZeroSkipGroup() && isZero(obj)) {
            return null;
        }
        Group group = new Group();
        group.setCode(obj.getString(recordKey));
        group.setName(obj.getString(charKey));
        group.setQty(obj.getLong(qtyKey));
        group.setAmount(obj.getLong(amountKey));
        return group;
    }

    /**
     * zeroskip flag 0: All of null data.
     * @param obj object
     * @return boolean
     */
    private static boolean isZero(JSONObject obj) {
        Long Qty = obj.getLong(qtyKey);
        Long amount = obj.getLong(amountKey);
        // Comparing a Long with the int literal 0 unboxes it, so this tests the numeric value: qty
        // 0 and amount 0 counts as zero, while qty 0 and amount 5 does not.
        return  Qty == 0 && amount == 0;
    }
}
