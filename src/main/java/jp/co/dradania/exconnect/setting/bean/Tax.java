package jp.co.dradania.exconnect.setting.bean;

/**
 * Tax table record (file 025). The rate is an integer scaled by 10000; code, rounding and type are
 * decimal strings.
 */
public class Tax {
    private String taxCode;
    private int taxRate;
    private String taxRounding;
    private String taxType;

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    public String getTaxRounding() {
        return taxRounding;
    }

    public void setTaxRounding(String taxRounding) {
        this.taxRounding = taxRounding;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }
}
