/*
 * Cuts a double to two decimals toward zero without rounding, e.g. 12.349 gives 12.34 and -1.239
 * gives -1.23.
 */
package com.prilelor.erp.purchase.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyUtils {
  public static double truncateToTwoDecimals(double value) {
    return BigDecimal.valueOf(value).setScale(2, RoundingMode.DOWN).doubleValue();
  }
}
