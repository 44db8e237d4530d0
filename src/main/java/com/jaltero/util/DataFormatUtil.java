package com.jaltero.util;

import com.jaltero.ncbase.systemconfig.SystemConfigHelper;

import java.math.BigDecimal;

/**
 * Number texts for quantities, rounded half up to a number of decimals with trailing zeros
 * dropped, as formatDecimal in Constants.kt does: 12.3456 with 2 gives "12.35", 3.10 gives "3.1".
 */
public class DataFormatUtil {

    /**
     * A quantity with the company's quantity decimals (SystemConfigHelper.lengthOfQuantity).
     */
    public static String formatNumber(double number) {
        return formatDecimal(number, SystemConfigHelper.INSTANCE.getLengthOfQuantity());
    }

    public static String formatDecimal(double number, int point) {
        return formatDecimal(BigDecimal.valueOf(number), point);
    }

    /**
     * Null and zero give "0".
     */
    public static String formatDecimal(BigDecimal number, int point) {
        if (number == null || number.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        return number.setScale(point, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * A price in yuan as price lines show it: "￥" and the amount rounded half up to at most six
     * decimals, with trailing zeros dropped down to two: 12.5 gives "￥12.50", 3.1415926 gives
     * "￥3.141593". Null gives "￥0.00".
     */
    /** Compares a with b, a null counting as zero: negative, zero or positive as a is less, equal or more. */
    public static int compareBigDecimal(BigDecimal a, BigDecimal b) {
        return (a == null ? BigDecimal.ZERO : a).compareTo(b == null ? BigDecimal.ZERO : b);
    }

    public static String formatSpecialMoney(BigDecimal money) {
        BigDecimal value = money == null ? BigDecimal.ZERO : money.setScale(6, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (value.scale() < 2) {
            value = value.setScale(2);
        }
        return "￥" + value.toPlainString();
    }

    public static String formatSpecialMoney(double money) {
        return formatSpecialMoney(BigDecimal.valueOf(money));
    }

    public static String formatNumber(BigDecimal number) {
        return formatDecimal(number, SystemConfigHelper.INSTANCE.getLengthOfQuantity());
    }

    /**
     * An amount in yuan: "￥", thousands separators and two decimals, 1234.5 gives "￥1,234.50".
     * Null gives "￥0.00".
     */
    public static String formatMoney(BigDecimal money) {
        return "￥" + formatMoneyText(money == null ? 0 : money.doubleValue());
    }

    public static String formatMoney(double money) {
        return "￥" + formatMoneyText(money);
    }

    /** An amount without a currency sign: 1234.5 gives "1,234.50". */
    public static String formatMoneyText(double money) {
        java.text.DecimalFormat format = new java.text.DecimalFormat("#,##0.00");
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(money);
    }

    /**
     * The number a text holds (a scanned or typed quantity), e.g. "2.5" gives 2.5; blank or
     * non-numeric text gives 0.
     */
    public static double formatByString(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A server time ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm") in the pattern given, e.g.
     * "2026-03-05 14:07:00" with "dd/MM HH:mm" gives "05/03 14:07". Null gives "", a time in
     * another form is returned as it is.
     */
    public static String formatTimeText(String time, String pattern) {
        if (time == null) return "";
        for (String from : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                java.util.Date date = new java.text.SimpleDateFormat(from, java.util.Locale.CHINA).parse(time);
                return new java.text.SimpleDateFormat(pattern, java.util.Locale.CHINA).format(date);
            } catch (java.text.ParseException ignored) {
                // try the next form
            }
        }
        return time;
    }
}
