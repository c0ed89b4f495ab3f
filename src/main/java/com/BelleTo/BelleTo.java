/*
 * Computes a one-decimal result string from three string inputs: cs1 selects a coefficient from
 * the cs1 table, cs2 is a row index into the cs2 table that supplies a divisor and an offset, and
 * cs3 is the measured value. getComputerResult scales, offsets and divides the value, then rounds
 * half-up, and main runs one sample call. Both tables are static and are only read here.
 */
package com.BelleTo;

import java.math.BigDecimal;

public class BelleTo {

    /**
     * getComputerResult matches these keys as exact strings, so only the whole-number keys "10" to
     * "40" resolve; "27.0" or "9" leads to the not-configured exception.
     */
    private static String[][] cs1 = new String[][]{{"10","1.45"},{"11","1.41"},{"12","1.37"},{"13","1.33"},{"14","1.29"},{"15","1.25"},{"16","1.21"},{"17","1.175"},{"18","1.14"},{"19","1.105"}
            ,{"20","1.07"},{"21","1.035"},{"22","1"},{"23","0.99"},{"24","0.97"},{"25","0.95"},{"26","0.93"},{"27","0.91"},{"28","0.89"},{"29","0.875"}
            ,{"30","0.86"},{"31","0.845"},{"32","0.83"},{"33","0.815"},{"34","0.8"},{"35","0.79"},{"36","0.78"},{"37","0.76"},{"38","0.76"},{"39","0.76"},{"40","0.76"}};  //前一列是体温高低，后一列是系数

    /**
     * Exactly 36 rows, so the 0 to 35 range check keeps every index in bounds; the first column is
     * parsed as the divisor l and the second as the integer offset m.
     */
    private static String[][] cs2 = new String[][]{{"10","25"},{"9","70"},{"9.5","70"},{"10","70"},{"10.5","70"},{"11","70"},{"11.5","70"}
            ,{"8","80"},{"8.5","80"},{"9","80"},{"9.5","80"},{"10","80"},{"10.5","80"},{"11","80"}
            ,{"8","90"},{"8.5","90"},{"9","90"},{"9.5","90"},{"10","90"},{"10.5","90"},{"11","90"},{"11.5","90"}
            ,{"7.5","100"},{"8","100"},{"8.5","100"},{"9","100"},{"9.5","100"},{"10","100"},{"10.5","100"},{"11","100"}
            ,{"7.5","110"},{"8","110"},{"8.5","110"},{"9","110"},{"9.5","110"},{"10","110"}};  //前一列是注射液吸光度，后一列是矫正码

    public static void main(String[] args) {
        try {
            System.out.println(BelleTo.getComputerResult("27", "11", "399"));
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            e.toString();
        }
    }

    public static String getComputerResult(String cs1,String cs2,String cs3) throws Exception
    {
        String tmpCs1 = "";
        for (int i = 0; i < BelleTo.cs1.length; i++) {
            if (BelleTo.cs1[i][0].equalsIgnoreCase(cs1))
            {
                tmpCs1 = BelleTo.cs1[i][1];
                break;
            }
        }
        if (tmpCs1.equalsIgnoreCase(""))
        {
            throw new Exception("没有配置相关参数，请检查");
        }
        // cs2 must be an integer string; "11.5" throws NumberFormatException before the range
        // check runs.
        int j = Integer.parseInt(cs2);
        if (j >= 36 || j < 0)
        {
            throw new Exception("矫正码错误");
        }

        String tmpCs2 = BelleTo.cs2[j][0];
        String tmpCs3 = BelleTo.cs2[j][1];

        if (tmpCs2.equals(""))
        {
            throw new Exception("没有配置相关参数，请检查");
        }
        String s;
        Float c = Float.valueOf(cs3);
        Float k = Float.valueOf(tmpCs1);
        Float l = Float.valueOf(tmpCs2);
        int m = Integer.parseInt(tmpCs3);
        // Row 0 ignores the coefficient k: with cs3 399, (399 - 25) / 10 = 37.4, and 37.4 / 10.4 =
        // 3.596 rounds to 3.6.
        if (j == 0) {
            Float fixedc = (c - m) / l;
            //四舍五入并保留指定小数位
            double fixedc4 = fixedc/ 10.4;
            BigDecimal getdotone = new BigDecimal(fixedc4);
            s = String.valueOf(getdotone.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());

        } else {
            // For main's call (27, 11, 399): k = 0.91, and row 11 gives l = 10 and m = 80, so
            // (363.09 - 80) / 10 = 28.309. That is not above 36.4, so it becomes 28.309 / 10.4 =
            // 2.72, printed as 2.7.
            Float fixc = c * k;
            Float fixedc = (fixc - m) / l;
            if (fixedc > 36.4) {
                Float refixedc = (float) ((float) (1.3 * fixedc - 9.36) / 10.4);

                BigDecimal getdotone = new BigDecimal(refixedc);
                s = String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
            } else {
                Float refixedc = (float) (fixedc/ 10.4);

                BigDecimal getdotone = new BigDecimal(refixedc);
                s = String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue());
            }
        }

        return s;
    }

}
