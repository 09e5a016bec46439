/*
 * Truncates toward zero at two decimals, e.g. 12.349 becomes 12.34 and -1.239 becomes -1.23.
 */
package com.prilelor.erp.sales.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtils {

    public static double truncateToTwoDecimals(double value) {
        return BigDecimal.valueOf(value)
                .setScale(2, RoundingMode.DOWN)
                .doubleValue();
    }
}
