/*
 * Holds one side-menu row: its label strings, its icon resource ids, and a disabled flag that
 * starts false and changes only through enable and disable; the arrays are kept by reference, not
 * copied.
 */
package jp.co.dradania.exconnect.model;

/**
 * サイドメニュー1行分のデータ。
 * 表示文字列と、アイコン(0:通常、1:選択中)、選択可否を持つ。
 */
public class Data {

    private String[] texts;
    private int[] resources;
    private boolean disabled = false;

    public Data(String[] texts, int[] resources) {
        this.texts = texts;
        this.resources = resources;
    }

    public String[] getTexts() {
        return texts;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
    }

    public int[] getResources() {
        return resources;
    }

    public void setResources(int[] resources) {
        this.resources = resources;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void enable() {
        disabled = false;
    }

    public void disable() {
        disabled = true;
    }
}
