package jp.co.dradania.exconnect.salestable.data;

/**
 * 表の列の情報です。列の種類と列見出しの名前を持ちます。
 */
public class HeaderInfo {

    /**
     * 列の種類: 1 名称, 2 番号, 3 個数, 4 金額
     */
    private int type;
    private String name;

    /**
     * コンストラクタ
     *
     * @param type 列の種類 (1 名称, 2 番号, 3 個数, 4 金額)
     * @param name 列見出しの名前
     */
    public HeaderInfo(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
