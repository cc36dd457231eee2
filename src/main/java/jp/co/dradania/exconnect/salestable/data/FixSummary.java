/*
 * Holds one fixed-total row, built by of() from a JSON record's record, item, qty and amount keys.
 * getData exposes it as number, name, quantity and amount. Unlike the other row classes, skipping
 * depends on the record number rather than on zero values.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

public class FixSummary extends AbstractTableData implements Serializable {
    private static final String recordKey = "record";
    private static final String charKey = "item";
    private static final String qtyKey = "qty";
    private static final String amountKey = "amount";

    private String no;
    private String name;
    private Long qty;
    private Long amount;

    public String getNo() {
        return no;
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

    private void setNo(String no) {
        this.no = no;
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

    public static FixSummary of(JSONObject jsonObject) throws NumberFormatException {
        String code = jsonObject.getString(recordKey);
        // The record value must be a decimal integer string; otherwise Integer.valueOf throws the
        // declared NumberFormatException before any row is built.
        boolean isRecordSkip = RegisterSettings.isRecordSkipFixTotal(Integer.valueOf(code));
        if (!isRecordSkip) {
            FixSummary fixedTotal = new FixSummary();
            fixedTotal.setNo(code);
            fixedTotal.setName(jsonObject.getString(charKey));
            fixedTotal.setQty(jsonObject.getLong(qtyKey));
            fixedTotal.setAmount(jsonObject.getLong(amountKey));
            return fixedTotal;
        }
        // A record that the fixed-total setting marks as skipped yields null for the caller to
        // drop.
        return null;
    }

    @Override
    public Object getData(int index) {
        switch (index) {
            case 0:
                return getNo();
            case 1:
                return getName();
            case 2:
                return getQty();
            case 3:
                return getAmount();
        }
        return null;

    }
}
