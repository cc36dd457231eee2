package jp.co.dradania.exconnect.common;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Defines quantity value data type as a Long, scaled by 10000.
 */
public final class RegisterQuantity {

    /**
     * Exclusive bound for checkQuantityRange; the largest accepted value at four decimals is
     * MAX_QUANTITY_D.
     */
    private static final long MAX_QUANTITY = 1000;
	/**
	 * Scale of the stored long: a quantity of 1.5 is stored as 15000.
	 */
	static final BigDecimal QTY_MULTIPLY = new BigDecimal(10000);
    public static final double MAX_QUANTITY_D = 999.9999;
    public static final double MIN_QUANTITY_D = -999.9999;
    static final long MAX_INT_DIGITS = 3;
    static final long MAX_NUMOF_DECIMALS = 3;
    public static final long REGQTY_1 = 10000L;

    /**
     * Returns the maximum number of integral digits for quantity value data type.
     * @return Maximum number of integral digits.
     */
    public static long getIntDigits() {
        return MAX_INT_DIGITS;
    }

    /**
     * Returns the maximum number of decimal digits for quantity value data type.
     * @return Maximum number of decimal digits.
     */
    public static long getNumberOfDecimals() {
        return MAX_NUMOF_DECIMALS;
    }

    /**
     * Converts and returns a quantity value from double to RegisterQuantity (Long) value.
     * @param value Quantity value to convert.
     * @return Quantity value as Long.
     */
    public static long convTo_RegQuantity(double value) {
        try {
            // valueOf goes through the decimal string form, so 0.1 scales to exactly 1000.
            // longValue drops digits beyond the fourth decimal, so 1.23456 gives 12345.
            BigDecimal bIn = BigDecimal.valueOf(value);
            return bIn.movePointRight(4).longValue();
        } catch (Exception e) {
            // The fallback rounds to 7 significant digits before scaling.
            BigDecimal bIn = new BigDecimal(value, MathContext.DECIMAL32);
            BigDecimal mag = new BigDecimal(REGQTY_1, MathContext.DECIMAL32);
            bIn = bIn.multiply(mag, MathContext.DECIMAL32);
            return bIn.longValue();
        }
    }

    /**
     * Converts a quantity value registered for the valid type into a double.
     * @param in Quantity value as a Long.
     * @return Quantity value as a double.
     */
    public static double convTo_DoubleQTY(long in) {
		BigDecimal bIn = new BigDecimal(in);
		// Division by 10000 always terminates, so the exact divide cannot throw.
		BigDecimal result = bIn.divide(QTY_MULTIPLY);
        return result.doubleValue();
    }

    /**
     * Multiplies a unit quantity by a given quantity.
     * @param value Unit quantity.
     * @param qty Quantity multiplied by.
     * @return Quantity with qty factor applied, as a double.
     */
    public static double multiplyUnitQty(double value, double qty) {
		try {
			// Multiplying the decimal forms keeps 0.1 times 3 at 0.3, instead of the trailing
			// error of the double product.
			BigDecimal vlBigDecimal = BigDecimal.valueOf(value);
			BigDecimal qtyBigDecimal = BigDecimal.valueOf(qty);
			vlBigDecimal = vlBigDecimal.multiply(qtyBigDecimal);
			return vlBigDecimal.doubleValue();
		} catch (Exception e) {
			BigDecimal bValue = new BigDecimal(value, MathContext.DECIMAL32);
			BigDecimal bQty = new BigDecimal(qty, MathContext.DECIMAL32);
			bValue = bValue.multiply(bQty, MathContext.DECIMAL32);
			return bValue.doubleValue();
		}
    }

    /**
     * Converts the value to an integral quantity.
     * @param in Registry quantity type value.
     * @return Integral quantity as long. Fraction digits are dropped.
     */
    public static long convTo_IntegerQTY(long in) {
        // Truncates toward zero: 15000 gives 1, -15000 gives -1.
        return (in / QTY_MULTIPLY.longValue());
    }

    /**
     * Formats the quantity value.
     * @param in Quantity value (long).
     * @return Formatted quantity value (String).
     */
    public static String format(long in) {
        return RegisterFormats.S_QTY.format(in);
    }

    /**
     * Converts an integer quantity value to a double quantity value.
     * @param in Integral quantity value to convert.
     * @return Converted value (double).
     */
    public static double convIntQTY_To_DoubleQTY(long in) {
        return in;
    }

    /**
     * Converts a double quantity value to an integral quantity value.
     * @param in Quantity value to convert.
     * @return Converted value (long). Fraction digits are dropped.
     */
    public static long convTo_IntegerQTY(double in) {
        return (long) in;
    }

    /**
     * Converts an integer quantity value to a quantity value.
     * @param in Integral quantity value to convert.
     * @return Converted value (long).
     */
    public static long convTo_RegQuantity(long in) {
        // There is no overflow check; the product wraps for magnitudes above Long.MAX_VALUE /
        // 10000.
        return in * REGQTY_1;
    }

    /**
     * Validates the input range for a quantity value.
     * @param in Quantity value to validate.
     * @return true if the value is within the range of permitted quantity value. false if the value is out of range.
     */
    public static boolean checkQuantityRange(double in) {
        // Takes an unscaled quantity; 999.9999 passes and 1000 does not.
        return (Math.abs(in) < MAX_QUANTITY);
    }
}
