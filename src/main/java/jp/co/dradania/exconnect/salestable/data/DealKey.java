/*
 * Holds one transaction-key row, built by of() from a JSON record's record, item, qty and amount
 * keys. getData returns the record as column 0, the item text as column 1, then quantity and
 * amount. The two string getters are private, so getData is the only way to read them from
 * outside.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * 取引キーのデータを保持するクラスです。
 */
public class DealKey extends AbstractTableData implements Serializable {
    private static final String recordKey = "record";
    private static final String charKey = "item";
    private static final String qtyKey = "qty";
    private static final String amountKey = "amount";

    private String dealKey;
    private String code;
    private Long qty;
    private Long amount;

    private String getCode() {
        return code;
    }

    private String getDealKey() {
        return dealKey;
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

    private void setDealKey(String dealKey) {
        this.dealKey = dealKey;
    }

    private void setQty(Long qty) {
        this.qty = qty;
    }

    private void setAmount(Long amount) {
        this.amount = amount;
    }

    @Override
    public Object getData(int index) {
        switch (index) {
            case 0:
                return getCode();
            case 1:
                return getDealKey();
            case 2:
                return getQty();
            case 3:
                return getAmount();
        }
        return null;
    }

    /**
     * JSONオブジェクト記憶した定義ファイルのレコードを読み出し、DealKeyクラスのデータに変換して返します。
     */
    public static DealKey of(JSONObject jsonObject) {
        // Skipping is governed by the function zero-skip setting. When it is on and both qty and
        // amount are zero, null is returned and the caller must drop it.
        if (RegisterSettings.isZeroSkipFunc() && isZero(jsonObject)) {
            return null;
        }

        DealKey dealKey = new DealKey();
        dealKey.setCode(jsonObject.getString(recordKey));
        dealKey.setDealKey(jsonObject.getString(charKey));
        dealKey.setQty(jsonObject.getLong(qtyKey));
        dealKey.setAmount(jsonObject.getLong(amountKey));
        return dealKey;
    }

    private static boolean isZero(JSONObject jsonObject){
        Long qty = jsonObject.getLong(qtyKey);
        Long amount = jsonObject.getLong(amountKey);
        // Both values are unboxed for the comparison, so the qty and amount keys must be present
        // in the JSON.
        return qty == 0 && amount == 0;
    }

}
