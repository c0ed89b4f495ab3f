/*
 * Turns three string inputs into a one-decimal result: cs1 is both a key into the cs1 coefficient
 * table and, once parsed, the value Tem; cs2 is a row index into the cs2 table giving divisor l
 * and offset m; cs3 is the measured value. getComputerResult computes (cs3 × k − m) / l / 18 and
 * rounds it. It then applies a fixed additive correction to small results, or a Tem-banded
 * amplification to larger ones. main runs one sample call.
 */
package com.JaltaVan;

import java.math.BigDecimal;

public class TestComputer {
    /**
     * Keys run from "4" to "40" in steps of 0.5 and are compared as exact strings, so "22"
     * resolves but "22.0" throws; a successful lookup also means Tem lies between 4 and 40.
     */
    private static String[][] cs1 = new String[][]{{"4","1.42"},{"4.5","1.405"},{"5","1.39"},{"5.5","1.375"},{"6","1.36"},{"6.5","1.345"},{"7","1.33"},{"7.5","1.315"},{"8","1.3"},{"8.5","1.284"}
            ,{"9","1.268"},{"9.5","1.252"},{"10","1.236"},{"10.5","1.22"},{"11","1.204"},{"11.5","1.188"},{"12","1.174"},{"12.5","1.162"},{"13","1.15"},{"13.5","1.14"}
            ,{"14","1.13"},{"14.5","1.12"},{"15","1.112"},{"15.5","1.104"},{"16","1.096"},{"16.5","1.088"},{"17","1.08"},{"17.5","1.072"},{"18","1.064"},{"18.5","1.056"}
            ,{"19","1.048"},{"19.5","1.04"},{"20","1.032"},{"20.5","1.024"},{"21","1.016"},{"21.5","1.008"},{"22","1"},{"22.5","0.99"},{"23","0.98"},{"23.5","0.97"}
            ,{"24","0.96"},{"24.5","0.95"},{"25","0.94"},{"25.5","0.93"},{"26","0.92"},{"26.5","0.912"},{"27","0.904"},{"27.5","0.896"},{"28","0.888"},{"28.5","0.88"}
            ,{"29","0.872"},{"29.5","0.864"},{"30","0.856"},{"30.5","0.848"},{"31","0.84"},{"31.5","0.835"},{"32","0.83"},{"32.5","0.825"},{"33","0.82"},{"33.5","0.815"}
            ,{"34","0.81"},{"34.5","0.805"},{"35","0.8"},{"35.5","0.8"},{"36","0.8"},{"36.5","0.8"},{"37","0.8"},{"37.5","0.8"},{"38","0.8"},{"38.5","0.8"},{"39","0.8"},{"39.5","0.8"},{"40","0.8"}};  //前一列是体温高低，后一列是系数
    
    /**
     * 36 rows, matching the 0 to 35 index check in getComputerResult; column one becomes divisor l
     * and column two offset m.
     */
    private static String[][] cs2 = new String[][]{{"1.8","135"},{"1.8","150"},{"1.8","165"},{"1.8","180"},{"1.8","195"},{"1.8","210"},{"1.8","225"}
            ,{"2","135"},{"2","150"},{"2","165"},{"2","180"},{"2","195"},{"2","210"},{"2","225"}
            ,{"2.2","136"},{"2.2","152"},{"2.2","168"},{"2.2","185"},{"2.2","202"},{"2.2","220"}
            ,{"2.4","150"},{"2.4","170"},{"2.4","190"},{"2.4","210"},{"2.4","230"}
            ,{"1.55","130"},{"1.55","142"},{"1.55","154"},{"1.55","166"},{"1.55","178"},{"1.55","190"}
            ,{"1.3","140"},{"1.3","152"},{"1.3","164"},{"1.3","176"},{"1.3","188"}};  //前一列是注射液吸光度，后一列是矫正码
    
    
    public static void main(String[] args) {

        try {
            // With key 22, k = 1, and row 8 is (2, 150): (163 − 150) / 2 / 18 = 0.361, which
            // rounds to 0.4 and is printed; 0.4 + 1.5 then returns 1.9.
            System.out.println(TestComputer.getComputerResult("22", "8", "163"));
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            e.toString();
        }
    }

    public static String getComputerResult(String cs1,String cs2,String cs3) throws Exception
    {
        String tmpCs1 = "";
        for (int i = 0; i < TestComputer.cs1.length; i++) {
            if (TestComputer.cs1[i][0].equalsIgnoreCase(cs1))
            {
                tmpCs1 = TestComputer.cs1[i][1];
                break;
            }
        }
        if (tmpCs1.equalsIgnoreCase(""))
        {
            throw new Exception("没有配置相关参数，请检查");
        }
        int j = Integer.parseInt(cs2);
        if (j >= 36 || j < 0)
        {
            throw new Exception("矫正码错误");
        }

        String tmpCs2 = TestComputer.cs2[j][0];
        String tmpCs3 = TestComputer.cs2[j][1];

        if (tmpCs2.equals(""))
        {
            throw new Exception("没有配置相关参数，请检查");
        }
        // Float.valueOf parses at float precision before widening to double, so a coefficient such
        // as 0.904 carries float rounding error into d; a cs3 that is not numeric throws
        // NumberFormatException.
        double c = Float.valueOf(cs3);
        double Tem = Float.valueOf(cs1);
        double k = Float.valueOf(tmpCs1);
        double l = Float.valueOf(tmpCs2);
        int m = Integer.parseInt(tmpCs3);
        double d = c*k;
        double jiaozheng_1 = d - m;
        double jiaozheng = jiaozheng_1/l/18;
        // When no branch below applies, the method returns this raw double text rather than a
        // one-decimal value. This happens for any fixednum above 4.5 with Tem of 35 or more, with
        // Tem from 30 to 34.5, or with a value not above its band's threshold.
        String fixed = String.valueOf(jiaozheng);
        BigDecimal b=new BigDecimal(jiaozheng);
        // Rounds half-up to one decimal first, so the range tests below see values like 2.9 rather
        // than 2.94; BigDecimal(double) takes the exact binary value, so a double sitting just
        // under a .x5 boundary rounds down.
        double fixednum=b.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
        System.out.println(fixednum);
        // The five ranges (up to 2, to 2.9, to 3.5, to 4, to 4.5) add a correction that shrinks by
        // 0.3 per step, from 1.5 down to 0.3; each boundary value belongs to the lower range.
        if (2>=fixednum){
            fixednum = fixednum + 1.5;

            // Reached only when fixednum was below −1.5 before the addition, which happens when
            // cs3 × k falls far enough under m.
            if (fixednum < 0) {
                fixednum = 0;
            }
            BigDecimal getdotone = new BigDecimal(fixednum);
            fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
        }else if ((2.9>=fixednum&&fixednum>2)){
            fixednum = fixednum + 1.2;
            BigDecimal getdotone = new BigDecimal(fixednum);
            fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
        }else if ((3.5>=fixednum&&fixednum>2.9)){
            fixednum = fixednum + 0.9;
            BigDecimal getdotone = new BigDecimal(fixednum);
            fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
        }else if ((4>=fixednum&&fixednum>3.5)){
            fixednum = fixednum + 0.6;
            BigDecimal getdotone = new BigDecimal(fixednum);
            fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
        }else if ((4.5>=fixednum&&fixednum>4)){
            fixednum = fixednum + 0.3;
            BigDecimal getdotone = new BigDecimal(fixednum);
            fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
        }else if (!(35<=Tem)){
            if (28<=Tem&&Tem<30 && fixednum > 22){
                double result = fixednum + (fixednum-22.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (26<=Tem&&Tem<28 &&fixednum > 21){
                double result = fixednum + (fixednum-21.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (24<=Tem&&Tem<26 && fixednum > 20){
                double result = fixednum + (fixednum-20.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            } else if (22<=Tem&&Tem<24 && fixednum > 19){
                double result = fixednum + (fixednum-19.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (20<=Tem&&Tem<22 && fixednum > 18){
                double result = fixednum + (fixednum-18.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (18<=Tem&&Tem<20 && fixednum > 17){
                double result = fixednum + (fixednum-17.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (15<=Tem&&Tem<18 && fixednum > 16){
                double result = fixednum + (fixednum-16.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (12<=Tem&&Tem<15 && fixednum > 15){
                double result = fixednum + (fixednum-15.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (9<=Tem&&Tem<12 && fixednum > 14){
                double result = fixednum + (fixednum-14.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }else if (4<=Tem&&Tem<9 && fixednum > 13){
                double result = fixednum + (fixednum-13.0)*0.5;
                BigDecimal getdotone = new BigDecimal(result);
                fixed=String.valueOf(getdotone.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        }
        // Holds either a one-decimal string from one of the branches or the unrounded text set
        // before them.
        return fixed;
    }
}
