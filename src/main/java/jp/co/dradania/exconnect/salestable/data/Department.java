/*
 * Holds one department row, built by of() from a JSON record's record, item, qty and amount keys.
 * getData exposes it to the table as number, name, quantity and amount for columns 0 to 3. Unlike
 * the other row classes here, its setters are public.
 */
package jp.co.dradania.exconnect.salestable.data;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

public class Department extends AbstractTableData implements Serializable {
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

    public void setNo(String no) {
        this.no = no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQty(Long qty) {
        this.qty = qty;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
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
        // Any index outside 0 to 3 returns null.
        return null;
    }

    /**
     * JSONオブジェクト記憶した定義ファイルのレコードを読み出し、Departmentクラスのデータに変換して返します。
     */
    public static Department of(JSONObject jsonObject) {
        // Uses the department zero-skip setting; a skipped record comes back as null for the
        // caller to drop.
        if (RegisterSettings.isZeroSkipDept() && isZero(jsonObject)) {
            return null;
        }

        Department department = new Department();
        department.setNo(jsonObject.getString(recordKey));
        department.setName(jsonObject.getString(charKey));
        department.setQty(jsonObject.getLong(qtyKey));
        department.setAmount(jsonObject.getLong(amountKey));
        return department;
    }

    private static boolean isZero(JSONObject jsonObject){
        Long qty = jsonObject.getLong(qtyKey);
        Long amount = jsonObject.getLong(amountKey);
        // Unboxing here requires both the qty and amount keys to be present in the JSON.
        return qty == 0 && amount == 0;
    }
}
