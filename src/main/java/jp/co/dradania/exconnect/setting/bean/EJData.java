package jp.co.dradania.exconnect.setting.bean;

/**
 * Electronic journal line (file 048, or GetSalesData datatype 10 keys kind, data, dummy).
 */
public class EJData {
    private int kind;
    private String data;
    private int dummy;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDummy(int dummy) {
        this.dummy = dummy;
    }
}
