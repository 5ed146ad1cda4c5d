/*
 * Divides two longs through BigDecimal at 34-digit DECIMAL128 precision and returns the double; a
 * zero divisor throws ArithmeticException.
 */
package tv.fun.master.util;

import java.math.BigDecimal;
import java.math.MathContext;

public final class MathUtils {

    /**
     * return val1/val2 double
     */
    public static double divideToDouble(long val1, long val2) {

        BigDecimal dividend = new BigDecimal(val1);
        BigDecimal divisor = new BigDecimal(val2);
        BigDecimal quotient = dividend.divide(divisor, MathContext.DECIMAL128);

        return quotient.doubleValue();
    }
}
