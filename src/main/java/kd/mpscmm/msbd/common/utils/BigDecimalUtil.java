package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;

/**
 * 数值工具
 */
public class BigDecimalUtil {
    /**
     * Equal by value whatever the scale; null counts as zero.
     */
    public static boolean equals(BigDecimal a, BigDecimal b) {
        return (a == null ? BigDecimal.ZERO : a).compareTo(b == null ? BigDecimal.ZERO : b) == 0;
    }
}
