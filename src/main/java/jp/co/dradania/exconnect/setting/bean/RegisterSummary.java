package jp.co.dradania.exconnect.setting.bean;

/**
 * One row of the settings summary list: a section title or a setting group (code as in SETTING.db)
 * with its record count, send status and selection.
 */
public class RegisterSummary {
    private int index;
    private String code;
    private String name;
    private int quantity;
    private String status;
    private boolean selected;
    private boolean title;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
}
