/*
 * Subtraction, multiplication and rounded division on doubles, done in BigDecimal.
 * BigDecimal.valueOf takes each operand's shortest decimal text. So subDouble(0.3, 0.1) gives 0.2,
 * not the plain double result.
 */
package com.beldano.sdk.util;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class BigDecimalUtil {

    /**
     * 除法，保留 scale 位小数（四舍五入）
     */
    public static double div(double v1, double v2, int scale) {
        // div(10, 3, 2) gives 3.33. A zero divisor makes divide throw ArithmeticException, and
        // this method does not catch it.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double subDouble(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }
}
