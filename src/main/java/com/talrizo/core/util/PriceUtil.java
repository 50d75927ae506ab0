package com.talrizo.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Prices as shown and as sent to payment channels.
 */
public class PriceUtil {

    /** Yuan with at most two decimals and no trailing zeros: 198.00 gives "198", 19.90 gives "19.9". */
    public static String formatPrice(BigDecimal price) {
        if (price == null) {
            return "0";
        }
        BigDecimal p = price.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return (p.signum() == 0 ? BigDecimal.ZERO : p).toPlainString();
    }

    /** A whole amount such as fen: 1990 gives "1990". */
    public static String formatInteger(int amount) {
        return String.valueOf(amount);
    }

    /** Two decimals: 19.9 gives "19.90". */
    public static String formatDecimal(double value) {
        return formatDecimal(value, 2);
    }

    /** The given number of decimals, rounded half up: (0.5424, 2) gives "0.54". */
    public static String formatDecimal(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
