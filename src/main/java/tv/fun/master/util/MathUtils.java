package tv.fun.master.util;

import java.math.BigDecimal;
import java.math.MathContext;

public final class MathUtils {

    /**
     * return val1/val2 double
     */
    public static double divideToDouble(long val1, long val2) {

        BigDecimal valObj1 = new BigDecimal(val1);
        BigDecimal valObj2 = new BigDecimal(val2);
        BigDecimal valsub = valObj1.divide(valObj2, MathContext.DECIMAL128);

        return valsub.doubleValue();
    }
}
