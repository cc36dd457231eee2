/*
 * Holds one clerk row of the sales table, built by of() from a JSON record with the clkno, item,
 * qty1 and amount1 keys. getData maps column 0 to the code, 1 to the name, 2 to the quantity and 3
 * to the amount. When the JSON gives no name, getName reads it from the File007CLK register file
 * by code.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.File007CLK;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.setting.util.FileHelper;

public class Clerk extends AbstractTableData implements Serializable {
    private static final String recordKey = "clkno";
    private static final String charKey = "item";
    private static final String qtyKey = "qty1";
    private static final String amountKey = "amount1";

    private String name;
    private String code;
    private Long qty;
    private Long amount;

    public String getCode() {
        return code;
    }

    public String getName() {
        // An empty or missing name triggers a lookup in a newly created File007CLK on every call.
        // The code must parse as an int or parseInt throws. When setRecordNumber rejects the
        // number, the code itself is shown instead of a name.
        if (name == null || name.length() == 0) {
            File007CLK foreignCurrencyName = new File007CLK(FileHelper.getRegFileAll());
            if (!foreignCurrencyName.setRecordNumber(Integer.parseInt(code))) {
                return code;
            }
            return foreignCurrencyName.readCharacter().trim();
        }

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
    public Object getData(int index) {
        switch (index) {
            case 0:
                return getCode();
            case 1:
                return getName();
            case 2:
                return getQty();
            case 3:
                return getAmount();
        }
        return null;
    }

    /**
     * JSONオブジェクト記憶した定義ファイルのレコードを読み出し、Clerkクラスのデータに変換して返します。
     */
    public static Clerk of(JSONObject jsonObject) {
        // Returns null when the clerk zero-skip setting is on and both quantity and amount are
        // zero, so callers must drop null results.
        if (RegisterSettings.isZeroSkipClerk() && isZero(jsonObject)) {
            return null;
        }

        Clerk clerk = new Clerk();
        clerk.setCode(jsonObject.getString(recordKey));
        clerk.setName(jsonObject.getString(charKey));
        clerk.setQty(jsonObject.getLong(qtyKey));
        clerk.setAmount(jsonObject.getLong(amountKey));
        return clerk;
    }

    private static boolean isZero(JSONObject jsonObject){
        Long qty = jsonObject.getLong(qtyKey);
        Long amount = jsonObject.getLong(amountKey);
        // The Long values are unboxed for these comparisons, so both keys must be present in the
        // JSON.
        return qty == 0 && amount == 0;
    }

}
