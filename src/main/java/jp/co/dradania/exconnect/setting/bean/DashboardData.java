/*
 * Plain value holder for a date string, net, gross and cover totals kept as longs, and a last
 * update time string. The long fields default to zero and can hold totals past the int range. Both
 * strings default to null and are stored exactly as given, with no parsing or format check.
 */
package jp.co.dradania.exconnect.setting.bean;

public class DashboardData {
    private String date;
    private long netAmount;
    private long netQuantity;
    private long grossAmount;
    private long grossQuantity;
    private long coverQuantity;
    /**
     * Kept as the string passed to setLastUpdatetime; no time parsing happens here.
     */
    private String lastUpdatetime;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(long netAmount) {
        this.netAmount = netAmount;
    }

    public long getNetQuantity() {
        return netQuantity;
    }

    public void setNetQuantity(long netQuantity) {
        this.netQuantity = netQuantity;
    }

    public long getGrossAmount() {
        return grossAmount;
    }

    public void setGrossAmount(long grossAmount) {
        this.grossAmount = grossAmount;
    }

    public long getGrossQuantity() {
        return grossQuantity;
    }

    public void setGrossQuantity(long grossQuantity) {
        this.grossQuantity = grossQuantity;
    }

    public long getCoverQuantity() {
        return coverQuantity;
    }

    public void setCoverQuantity(long coverQuantity) {
        this.coverQuantity = coverQuantity;
    }

    public void setLastUpdatetime(String updatetime) {
        lastUpdatetime = updatetime;
    }

    public String  getLastUpdatetime() {
        return lastUpdatetime;
    }
}
