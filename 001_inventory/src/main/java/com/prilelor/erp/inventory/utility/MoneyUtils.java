/*
 * Truncates toward zero, so 2.999 becomes 2.99 and -1.239 becomes -1.23.
 */
package com.prilelor.erp.inventory.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtils {
    public static double truncateToTwoDecimals(double value) {
        return BigDecimal.valueOf(value)
                .setScale(2, RoundingMode.DOWN)
                .doubleValue();
    }
}
