/*
 * Truncates toward zero at two decimals via BigDecimal, e.g. 2.349 gives 2.34 and -2.349 gives
 * -2.34.
 */
package com.prilelor.erp.reports.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtils {
    public static double truncateToTwoDecimals(double value) {
        return BigDecimal.valueOf(value)
                .setScale(2, RoundingMode.DOWN)
                .doubleValue();
    }
}
