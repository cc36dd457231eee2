package jp.co.dradania.exconnect.setting.logic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradania.exconnect.connectlibrary.RegSetType;

/**
 * BatchXZ reportcode definitions.
 */
public class BatchXZReportCode {
    /** Base report items. */
    final String baseItems = "15111217";
    final String baseItemsEY240JP = "1511121730";
    /** PLU code. */
    final String codePLU = "14";
    /** Hourly code. */
    final String codeHourly = "19";
    /** Group code. */
    final String codeGroup = "16";
    /** Padding. */
    final String codePadding = "00";
    /** Reportcode size. */
    final int reportcodeSize = 20;

    /** Register type. */
    private RegSetType mRegSetType = RegSetType.NONE;

    /**
     * PLU code.
     */
    public boolean isPLU = false;
    /**
     * Hourly code.
     */
    public boolean isHourly = false;
    /**
     * Group code.
     */
    public boolean isGroup = false;
    /**
     * Constructor.
     *
     * @param regType Register type.
     */
    public BatchXZReportCode(RegSetType regType) {
        mRegSetType = regType;
    }
    /**
     * Set option code from BatchXZ reportcode.
     *
     * @param code BatchXZ reportcode.
     */
    public void setCode(String code) {
        // Splits the code into consecutive two-character words from the start, so a trailing odd
        // character becomes a one-character word that matches nothing. For example,
        // "15111217141600" sets isPLU and isGroup. Flags are only ever set to true, so repeated
        // calls accumulate.
        Pattern pattern = Pattern.compile("[\\s\\S]{1,2}");
        Matcher matcher = pattern.matcher(code);
        while (matcher.find()) {
            String word = matcher.group();
            if (word.equals(codePLU)) {
                isPLU = true;
            }
            if (word.equals(codeHourly)) {
                isHourly = true;
            }
            if (word.equals(codeGroup)) {
                isGroup = true;
            }
        }
    }
    /**
     * Create BatchXZ reportcode.
     *
     * @return BatchXZ reportcode.
     */
    public String writeDown() {
        String reportCode;
        if (mRegSetType == RegSetType.EY240JP || mRegSetType == RegSetType.EY220JP) {
            // EY240JP and EY220JP use the ten-character base, which leaves 20 - 10 = 10 characters
            // for options. Other registers leave 20 - 8 = 12.
            reportCode = baseItemsEY240JP + createOptionSegment(reportcodeSize - baseItemsEY240JP.length());
        } else {
            reportCode = baseItems + createOptionSegment(reportcodeSize - baseItems.length());
        }
        return reportCode;
    }
    /**
     * Create BatchXZ reportcode option segment.
     *
     * @param optionSize Option size.
     * @return Option string expand by '00', when option size  not filled.
     */
    private String createOptionSegment(int optionSize) {
        String reportCode = "";

        // Options are appended in a fixed order (PLU, Hourly, Group), whatever order setCode saw
        // them in.
        if (isPLU) {
            reportCode += codePLU;
        }
        if (isHourly) {
            reportCode += codeHourly;
        }
        if (isGroup) {
            reportCode += codeGroup;
        }
        // Pads in two-character steps. For example, PLU and Hourly with optionSize 12 give "1419"
        // followed by "00" four times, 12 characters in all. Nothing is cut if the options already
        // exceed optionSize.
        while (reportCode.length() < optionSize) {
            reportCode += codePadding;
        }

        return reportCode;
    }
}
