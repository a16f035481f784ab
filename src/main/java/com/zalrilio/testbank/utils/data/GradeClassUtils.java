/*
 * Converts grade or class number strings to Chinese numerals; both public methods delegate to one
 * converter.
 */
package com.zalrilio.testbank.utils.data;

/**
 * 年级、班级数字转汉字："3" -> "三"，"12" -> "十二"，"20" -> "二十"
 */
public class GradeClassUtils {

    private static final String[] HANS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static String gradeNum2Hans(String grade) {
        return num2Hans(grade);
    }

    public static String classNum2Hans(String clazz) {
        return num2Hans(clazz);
    }

    /** 0–99 转汉字；空或不是这个范围的数字原样返回（null 返回 ""） */
    private static String num2Hans(String num) {
        if (num == null) {
            return "";
        }
        int n;
        try {
            // trim allows surrounding spaces. Non-numbers and values outside 0–99 are returned
            // unchanged.
            n = Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            return num;
        }
        if (n < 0 || n > 99) {
            return num;
        }
        if (n < 10) {
            return HANS[n];
        }
        // A tens digit of 1 gives "十" alone, otherwise digit plus "十". For example, 12 gives 十二,
        // and 20 gives 二十 because a zero units digit is dropped.
        String tens = n / 10 == 1 ? "十" : HANS[n / 10] + "十";
        return n % 10 == 0 ? tens : tens + HANS[n % 10];
    }
}
