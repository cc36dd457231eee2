package jp.co.dradania.exconnect.salestable.data;

/**
 * すべてのCellDataクラス(Plu, DealKey, Group, TimeGroup)に共通の抽象クラス
 * テーブルを構成する行単位のデータデータ格納クラスにはこのクラスまたはフィールドの共通部分定義して使用してください。
 */
public abstract class AbstractTableData {

    /**
     * Dataの値を各列ごとの値をgetして返します。
     * @param index 表で何番目の列かのindex　（0始まり）
     */
    public abstract Object getData(int index);
}
