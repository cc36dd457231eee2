/*
 * Keeps a list of RegisterSummary rows and a count of selected rows. setSelected adjusts the count
 * one toggle at a time, and resetSelected rebuilds it from each row's status. clear and add change
 * the list but not the count.
 */
package jp.co.dradania.exconnect.setting.bean;

import java.util.ArrayList;
import java.util.List;

public class Summarys {
    private List<RegisterSummary> summaries = new ArrayList<>();
    private int selectedCount = 0;

    public List<RegisterSummary> getCredits() {
        return summaries;
    }

    public RegisterSummary getSummary(int index) {
        // Clamps the index, e.g. with 3 rows 7 becomes 2 and -1 becomes 0; an empty list gives
        // null.
        index = Math.max(0, Math.min(index, summaries.size() - 1));
        if (summaries.size() > 0) {
            return summaries.get(index);
        }
        return null;
    }

    public void setSummaries(List<RegisterSummary> summaries) {
        this.summaries = summaries;
    }

    public int size() {
        return summaries.size();
    }

    public boolean setSelected(int position) {
        RegisterSummary credit = getSummary(position);
        // Title rows stay unchanged and give false. Other rows flip, and true comes back only when
        // the count reaches 0.
        if (credit.isTitle()) {
            return false;
        } else {
            credit.setSelected(!credit.isSelected());
            if (credit.isSelected()) {
                selectedCount++;
            } else {
                selectedCount--;
            }
            if (selectedCount == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * @return 返回选中数量
     */
    public int resetSelected() {
        selectedCount = 0;
        for (RegisterSummary credit : summaries) {
            String creditStatus = credit.getStatus();
            // Rows in NOTSEND or SENDERROR are selected and counted; all other rows are cleared.
            if ("NOTSEND".equals(creditStatus)
                    || "SENDERROR".equals(creditStatus)) {
                credit.setSelected(true);
                selectedCount++;
            } else {
                credit.setSelected(false);
            }
        }
        return selectedCount;
    }

    public void clear() {
        summaries.clear();
    }

    public void add(RegisterSummary credit) {
        summaries.add(credit);
    }
}
