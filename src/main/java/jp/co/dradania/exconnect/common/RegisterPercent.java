package jp.co.dradania.exconnect.common;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Defines percentage value data type as a Long, scaled by 10000.
 */
public class RegisterPercent {

	/**
	 * Scale of the stored long: 1 percent is 10000, so 12.5% is stored as 125000.
	 */
	static final BigDecimal PERCENT_MULTIPLY = new BigDecimal(10000);

    static long MAX_NUMOF_DECIMALS = 2;
    /**
     * Internal value representing 1 percent.
     */
    public static final long REGPERCENT_1 = 10000L;
    static long MAX_INT_DIGITS = 3;
    private static long MAX_PERCENT = 100;

    /**
     * Returns the maximum number of decimal places for percentage values.
     * @return Maximum number of decimal places for percentage values.
     */
    public static long getNumberOfDecimals() {
        return MAX_NUMOF_DECIMALS;
    }

    /**
     * Returns the maximum number of integer digits of percentage values.
     * @return Maximum number of integer digits of percentage values.
     */
    public static long getIntDigits() {
        return MAX_INT_DIGITS;
    }

    /**
     * Converts a percentage value as double to Long.
     * @param in Percentage of RegPercent value from a Double.
     * @return Percentage as Long data type.
     */
    public static long convTo_RegPercent(double in) {
		// DECIMAL32 keeps 7 significant digits, which strips binary noise, so 0.1 becomes exactly
		// 1000. longValue then drops any remaining fraction.
		BigDecimal bIn = new BigDecimal(in, MathContext.DECIMAL32);
		BigDecimal mag = new BigDecimal(REGPERCENT_1, MathContext.DECIMAL32);
        bIn = bIn.multiply(mag, MathContext.DECIMAL32);
        return bIn.longValue();
    }

    /**
     * Converts a Long value to double and returns percentage value.
     * @param in Long percentage value to convert.
     * @return Percentage as double.
     */
    public static double convTo_DoublePERCENT(long in) {
		BigDecimal bIn = new BigDecimal(in);
		// Division by 10000 always terminates, so the exact divide cannot throw.
		BigDecimal result = bIn.divide(PERCENT_MULTIPLY);
        return result.doubleValue();
    }

    /**
     * Converts a percentage to an integral percentage value.
     * @param in Percentage value to convert.
     * @return Integral percentage value. Fraction digits are dropped.
     */
    public static long convTo_IntegerPERCENT(long in) {
        // Truncates toward zero: 125000 gives 12, -125000 gives -12.
        return (in / PERCENT_MULTIPLY.longValue());
    }

    /**
     * Formats the percentage value.
     * @param in Percentage value (long).
     * @return Formatted percentage value (String).
     */
    public static String format(long in) {
        return RegisterFormats.S_PERCENT.format(in);
    }

    /**
     * Converts an integral percentage value (long) into a double.
     * @param in Integral percentage value to convert.
     * @return Converted value (double).
     */
    public static double convIntPERCENT_To_DoublePERCENT(long in) {
        return in;
    }

    /**
     * Converts a percentage value (double) into an integral percentage value.
     * @param in Percentage value to convert.
     * @return Converted value (long). Fraction digits are dropped.
     */
    public static long convTo_IntegerPERCENT(double in) {
        return (long) in;
    }

    /**
     * Converts an integral percentage value (long) into a percentage value (long).
     * @param in Integral percentage value to convert.
     * @return Converted value (long).
     */
    public static long convTo_RegPercent(long in) {
        // There is no overflow check; the product wraps for magnitudes above Long.MAX_VALUE /
        // 10000.
        return in * REGPERCENT_1;
    }

    /**
     * Validates the range for a percentage value.
     * @param in Percentage value to validate.
     * @return true if range is valid, otherwise false.
     */
    public static boolean checkPercentRange(double in) {
        // Takes an unscaled percent. The bound is inclusive, so -100 and 100 both pass.
        return (Math.abs(in) <= MAX_PERCENT);
    }
}
