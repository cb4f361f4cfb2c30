package cn.obrotec.sa.util;

import java.math.BigDecimal;

/**
 * Rounding of decimals.
 */
public class DoubleUtil {

    /**
     * The value rounded half up to the given number of decimals, e.g. 49.5 with 0 gives 50.
     */
    public static double getDecimal(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
