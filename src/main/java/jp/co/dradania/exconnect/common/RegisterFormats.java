package jp.co.dradania.exconnect.common;

import android.content.Context;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.connectlibrary.RegSetType;

/**
 * Supports conversion between internal data types and format strings.
 * Convertible data types are limited to DOUBLE, Long, and Date. The first two
 * are basic types, and the last one (Date) is a native Java type.
 */
public abstract class RegisterFormats {
    /**
     * Format for currency-type data string.
     */
    public static final RegisterFormats S_CURRENCY = new RegisterCurrencyFormat();

    /**
     * Format for quantity-type data string.
     */
    public static final RegisterQuantityFormat S_QTY = new RegisterQuantityFormat();

    /**
     * Format for percent-type data string.
     */
    public static final RegisterFormats S_PERCENT = new RegisterPercentFormat();

    /**
     * Format for date-type data string.
     */
    public static final RegisterFormats S_DATE = new RegisterDateFormat();

    /**
     * Format for time-type data string.
     */
    public static final RegisterFormats S_TIME = new RegisterTimeFormat();

    /**
     * FORMAT w/ monetary symbol and/or grouping separator.
     */
    private static NumberFormat sCurrencyFormat;
    private static NumberFormat sDoubleFormat;
    private static NumberFormat sNumberFormat;
    private static final Object sCurrencyLock = new Object();

    /**
     * Kept so the default setters can rebuild the device-preference formats; stays null until
     * setContext is called.
     */
    private static Context sContext;

    /**
     * Java SHORT formats for the default locale, used until setContext switches to the device's
     * settings.
     */
    private static DateFormat sDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private static DateFormat sTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Formats a Long value into a formatted string.
     * @param in Long value to format.
     * @return Formatted string.
     */
    public String formatLong(long in) {
        return format(in);
    }

    /**
     * Formats a Long value with a given format into a formatted string.
     * @param in Long value to format.
     * @param type Format type.
     * @return Formatted string.
     */
    public String formatLong(long in, RegSetType type) {
        // Only S_CURRENCY overrides formatCurrencyRegSetType; on any other instance this returns
        // an empty string.
        return formatCurrencyRegSetType(in, type);
    }

    /**
     * Formats and returns a Date value to date data type.
     * @param inDate Date value to format.
     * @return Date string in the current date format.
     */
    public String formatDate(Date inDate) {
        // Non-empty only on S_DATE; the base implementation returns an empty string.
        return formatDATEString(inDate);
    }

    /**
     * Formats and returns a Date value to time data type.
     * @param inTime Date value to format.
     * @return Time string in the current time format.
     */
    public String formatTime(Date inTime) {
        // Non-empty only on S_TIME; the base implementation returns an empty string.
        return formatTIMEString(inTime);
    }

    /**
     * Formats and returns a Date value to a time data type string with a given style.
     * @param inTime Date value to format.
     * @param timeStyle Style number to be used with DateFormat.
     * @return Time string formatted using the DateFormat.
     */
    public String formatTime(Date inTime, int timeStyle) {
        String retval;
        setTimeStyle(timeStyle);
        retval = formatTIMEString(inTime);
        // The time format is reset to the default, not to its previous value, so a style or locale
        // set earlier with setTimeStyleAndLocale is lost.
        setTimeDefaultStyleAndLocale();
        return retval;
    }

    /**
     * Parses and returns a date string into a Date value using the current date format.
     * @param inDate Date string to parse.
     * @return Date value if parsed successfully. Otherwise, returns null.
     */
    public Date formatStringDate(String inDate) {
        // Only S_DATE parses; every other instance returns null.
        return formatStringDATE(inDate);
    }

    /**
     * Subclasses read the long in their own scale: currency in minor units, quantity and percent
     * scaled by 10000, date and time as epoch milliseconds.
     */
    protected abstract String format(long l);

    /**
     * Formats and returns a Long value as currency data type.
     * @param inValue Value to format as Long.
     * @param bPrint If true, formats with the default currency format.
     * @param decimal Decimal place to. Can be set to -1.
     * @return Formatted currency value string.
     */
    protected String formatCurrency(long inValue, boolean bPrint, int decimal) {
        // Overridden only by the currency format; elsewhere the result is an empty string.
        return "";
    }

    /**
     * Formats and returns a Long value as currency data type.
     * @param value Value to format as Long.
     * @param currencySymbol Currency symbol to be applied to the output string.
     * @param decimal Decimal place to. Can be set to -1.
     * @return Formatted currency value string.
     */
    public String formatCurrency(long value, String currencySymbol, int decimal) {
        return "";
    }

    protected String formatDATEString(Date inDate) {
        return "";
    }

    protected String formatTIMEString(Date inTime) {
        return "";
    }

    protected Date formatStringDATE(String inDate) {
        return null;
    }

    protected String formatCurrencyRegSetType(long in, RegSetType type) {
        return "";
    }

    /**
     * Constructor
     */
    public RegisterFormats() {
        // Arabic default locales are replaced by Locale.US for all three number formats.
        // setCurrencyDefaultLocale applies the same rule, and the two must stay in step.
        Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals("ar")) {
			locale = Locale.US;
		}
		// Every construction replaces the shared formats. Separators or symbols set earlier
		// through the static setters are discarded.
		sCurrencyFormat = NumberFormat.getCurrencyInstance(locale);
        sDoubleFormat = NumberFormat.getNumberInstance(locale);
        sNumberFormat = NumberFormat.getPercentInstance(locale);
    }

    /**
     * Sets the context.
     * @param context Application context.
     */
    public static final void setContext(Context context) {
        // Switches to the device's date and time preferences. The style setters replace these
        // until the default setters rebuild them from sContext.
        sDateFormat = android.text.format.DateFormat.getDateFormat(context);
        sTimeFormat = android.text.format.DateFormat.getTimeFormat(context);

        sContext = context;
    }

    private static void setCurrencyDefaultLocale() {
        // Builds a fresh default-locale instance, dropping any custom symbol, separators and
        // fraction digits.
        synchronized (sCurrencyLock) {
            sCurrencyFormat = NumberFormat.getCurrencyInstance();
			if (Locale.getDefault().getLanguage().equals("ar")) {
				sCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
			}
        }
    }

    private static void setCurrencyLocale(Locale locale) {
        synchronized (sCurrencyLock) {
            sCurrencyFormat = NumberFormat.getCurrencyInstance(locale);
        }
    }

    private static final class RegisterCurrencyFormat extends RegisterFormats {

        @Override
        protected String format(long in) {
            // FORMAT w/ monetary symbol and/or grouping separator.
            synchronized (sCurrencyLock) {
                // The long is in minor units of the format's currency. With two default fraction
                // digits, 123456 becomes 1234.56; with zero, it stays 123456.
                int digits = sCurrencyFormat.getCurrency().getDefaultFractionDigits();
                sCurrencyFormat.setMinimumFractionDigits(digits);
                sCurrencyFormat.setMaximumFractionDigits(digits);
                // BigDecimal shifts the decimal point exactly, with no binary rounding of the
                // amount.
                BigDecimal bd = BigDecimal.valueOf(in);
                bd = bd.movePointLeft(digits);
                return sCurrencyFormat.format(bd);
            }
        }

        @Override
        public String formatCurrency(long inValue, String symbol, int decimal) {
            synchronized (sCurrencyLock) {
                // Resetting to the default locale first means separators set through
                // setCurrency1000Separator and setMonetaryDecimal1000Separator do not apply here.
                setCurrencyDefaultLocale();
                boolean bSwitchMntrySymbol = false;
                int digits = sCurrencyFormat.getCurrency().getDefaultFractionDigits();
                // -1 selects the currency's default fraction digits. Otherwise decimal sets both
                // the digits shown and the shift, so 1500 with decimal 2 prints as 15.00.
                if (decimal == -1) {
                    decimal = digits;
                }
                sCurrencyFormat.setMinimumFractionDigits(decimal);
                sCurrencyFormat.setMaximumFractionDigits(decimal);
                // Assumes the default currency format is a DecimalFormat; the cast fails
                // otherwise.
                String backSymbol = ((DecimalFormat) sCurrencyFormat).getDecimalFormatSymbols().getCurrencySymbol();
                // A null, empty or unchanged symbol keeps the locale's own. Any other symbol is
                // set for this call only and restored after formatting.
                if (symbol != null && !symbol.equals("") && !symbol.equals(backSymbol)) {
                    bSwitchMntrySymbol = true;
                    setCurrencySymbol(symbol);
                }
                BigDecimal bd = BigDecimal.valueOf(inValue);
                bd = bd.movePointLeft(decimal);
                symbol = sCurrencyFormat.format(bd);
                if (bSwitchMntrySymbol) {
                    setCurrencySymbol(backSymbol);
                }
                return symbol;
            }
        }

        @Override
        protected String formatCurrency(long inValue, boolean bPrint, int decimal) {
            synchronized (sCurrencyLock) {
                // Print mode ignores decimal and uses the currency's default fraction digits.
                if (bPrint) {
                    return format(inValue);
                } else {
                    int digits = sCurrencyFormat.getCurrency().getDefaultFractionDigits();
                    if (decimal == -1) {
                        decimal = digits;
                    }
                    sCurrencyFormat.setMinimumFractionDigits(decimal);
                    sCurrencyFormat.setMaximumFractionDigits(decimal);
                    String backSymbol = ((DecimalFormat) sCurrencyFormat).getDecimalFormatSymbols().getCurrencySymbol();
                    // The symbol is blanked so only the number is produced, and it is restored
                    // after formatting.
                    setCurrencySymbol("");
                    BigDecimal bd = BigDecimal.valueOf(inValue);
                    // Each exact division by ten shifts one place, so 12345 with decimal 2 gives
                    // 123.45. A negative decimal other than -1 leaves the value unshifted.
                    while (decimal > 0) {
                        bd = bd.divide(BigDecimal.valueOf(10));
                        decimal--;
                    }
                    String symbol = sCurrencyFormat.format(bd);
                    setCurrencySymbol(backSymbol);
                    return symbol;
                }
            }
        }

        @Override
        protected String formatCurrencyRegSetType(long in, RegSetType type) {
            return RegisterCurrency.format(in, type);
        }
    }

    /**
     * DecimalFormat hands out a copy of its symbols, so the modified copy must be set back for the
     * change to take effect. Formats that are not DecimalFormat are left unchanged.
     */
    private static void setCurrencySymbol(String symbol) {
        synchronized (sCurrencyLock) {
            if (sCurrencyFormat instanceof DecimalFormat) {
                DecimalFormatSymbols symbols = ((DecimalFormat) sCurrencyFormat).getDecimalFormatSymbols();
                symbols.setCurrencySymbol(symbol);
                ((DecimalFormat) sCurrencyFormat).setDecimalFormatSymbols(symbols);
            }
        }
    }

    /**
     * Format for Quantity data type
     */
    public static final class RegisterQuantityFormat extends RegisterFormats {

        @Override
        protected String format(long in) {
            // The long is scaled by 10000, and up to four fraction digits are shown without
            // padding: 12345 gives 1.2345, 20000 gives 2.
            synchronized(sDoubleFormat) {
                double inDoubleValue = RegisterQuantity.convTo_DoubleQTY(in);
                sDoubleFormat.setMaximumFractionDigits(4);
                return sDoubleFormat.format(inDoubleValue);
            }
        }

        /**
         * digit sets the most fraction digits. When isIntegerFlag is false it also sets the
         * fewest, so 15000 with digit 2 gives 1.50, or 1.5 when the flag is true.
         */
        public String formatValue(long inValue, int digit, boolean isIntegerFlag) {
            synchronized(sDoubleFormat) {
                double inDoubleValue = RegisterQuantity.convTo_DoubleQTY(inValue);
                sDoubleFormat.setMaximumFractionDigits(digit);
                if (!isIntegerFlag) {
                    sDoubleFormat.setMinimumFractionDigits(digit);
                }
                String symbol = sDoubleFormat.format(inDoubleValue);
                // The minimum is reset so later calls do not pad. The maximum stays at digit until
                // the next call sets its own.
                sDoubleFormat.setMinimumFractionDigits(0);
                return symbol;
            }
        }
    }

    /**
     * Format for Percent data type
     */
    private static final class RegisterPercentFormat extends RegisterFormats {

        @Override
        protected String format(long in) {
            // The percent instance multiplies by 100, so the value is divided by 100 first: 125000
            // becomes 12.5, then 0.125, printed as 12.5%.
            double inDoubleValue = RegisterPercent.convTo_DoublePERCENT(in);
            sNumberFormat.setMaximumFractionDigits(5);
            sNumberFormat.getMaximumFractionDigits();
            return sNumberFormat.format(inDoubleValue / 100);
        }
    }

    private static final class RegisterDateFormat extends RegisterFormats {
        @Override
        protected String format(long in) {
            // The long is taken as milliseconds since the epoch.
            Date date = new Date(in);
            return sDateFormat.format(date);
        }

        @Override
        protected String formatDATEString(Date inDate) {
            return sDateFormat.format(inDate);
        }

        @Override
        protected Date formatStringDATE(String inDate) {
            Date date = null;
            try {
                // Only a ParseException is caught and yields null; other exceptions reach the
                // caller.
                date = sDateFormat.parse(inDate);
            } catch (ParseException ex) {
            }
            return date;
        }
    }

    private static final class RegisterTimeFormat extends RegisterFormats {
        @Override
        protected String format(long in) {
            Date date = new Date(in);
            return sTimeFormat.format(date);
        }

        @Override
        protected String formatTIMEString(Date inTime) {
            return sTimeFormat.format(inTime);
        }
    }

    /**
     * Sets the grouping (thousands) separator of the currency format.
     * @param decimals Grouping separator character.
     */
    public static void setCurrency1000Separator(char decimals) {
        // Lasts only until the shared currency format is next rebuilt. The constructor,
        // formatAmount and formatCurrency with a symbol all replace it.
        if (sCurrencyFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) sCurrencyFormat).getDecimalFormatSymbols();
            symbols.setGroupingSeparator(decimals);
            ((DecimalFormat) sCurrencyFormat).setDecimalFormatSymbols(symbols);
        }
    }

    /**
     * Sets the monetary decimal separator of the currency format.
     * @param decimals Monetary decimal separator character.
     */
    public static void setMonetaryDecimal1000Separator(char decimals) {
        // Has the same lifetime as the grouping separator set above.
        if (sCurrencyFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) sCurrencyFormat).getDecimalFormatSymbols();
            symbols.setMonetaryDecimalSeparator(decimals);
            ((DecimalFormat) sCurrencyFormat).setDecimalFormatSymbols(symbols);
        }
    }

    /**
     * Formats and returns a monetary value as a string.
     * @param amount Monetary value to format.
     * @param currencySymbol A currency symbol with the input.
     * @return String of the formatted monetary value.
     */
    public static String formatAmount(long amount, String currencySymbol) {
        synchronized (sCurrencyLock) {
            // Formats with the currency's default fraction digits, then rebuilds the
            // default-locale format, which also discards custom separators.
            setCurrencySymbol(currencySymbol);
            String str = S_CURRENCY.format(amount);
            setCurrencyDefaultLocale();
            return str;
        }
    }

    /**
     * Sets the date style and locale ID for display.
     * @param style Date style for display.
     * @param locale Java locale ID for the date value.
     */
    public static void setDateStyleAndLocale(int style, Locale locale) {
        sDateFormat = DateFormat.getDateInstance(style, locale);
    }

    /**
     * Sets the default date style and locale ID for display.
     */
    public static void setDateDefaultStyleAndLocale() {
        // With a context, the device's date preference is used; otherwise the SHORT style of the
        // default locale.
        if (sContext != null) {
            sDateFormat = android.text.format.DateFormat.getDateFormat(sContext);
        } else {
            sDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        }
    }

    /**
     * Sets the time style and locale ID for display.
     * @param style Time style for display.
     * @param locale Java locale ID for the date value.
     */
    public static void setTimeStyleAndLocale(int style, Locale locale) {
        sTimeFormat = DateFormat.getTimeInstance(style, locale);
    }

    /**
     * Sets the time style.
     * @param style Style number to use with DateFormat.
     */
    public static void setTimeStyle(int style) {
        // Uses the default locale rather than the device's 12/24-hour setting.
        sTimeFormat = DateFormat.getTimeInstance(style, Locale.getDefault());
    }

    /**
     * Sets the default time style and locale ID for display.
     */
    public static void setTimeDefaultStyleAndLocale() {
        if (sContext != null) {
            sTimeFormat = android.text.format.DateFormat.getTimeFormat(sContext);
        } else {
            sTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        }
    }

    /**
     * Returns the date in yyyyMMdd format
     * @param date Date data to format.
     * @return String in yyyyMMdd format
     */
    public static String getDateCode(Date date) {
        // A new instance per call avoids sharing a SimpleDateFormat, which is not thread-safe. The
        // default locale and time zone apply.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(date);
    }

    /**
     * Returns the time in HHmm format
     * @param date Date data to format.
     * @return String in HHmm format
     */
    public static String getTimeCode(Date date) {
        // HH is the 24-hour clock, so the result is always four digits.
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        return format.format(date);
    }
}
