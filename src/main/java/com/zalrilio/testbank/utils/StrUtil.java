/*
 * String helpers for answer handling and form input: split stored answers into lists, check phone
 * and account text, mask a phone number, and map option letters between plain A–Z and circled Ⓐ–Ⓩ.
 * The two letter mappers undo each other on capital letters and leave other characters alone;
 * getAnswerOptionIndex runs specialToNormal first, so "B" and "Ⓑ" give the same index.
 */
package com.zalrilio.testbank.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字符串工具
 */
public class StrUtil {

    /** 带圈大写字母 Ⓐ..Ⓩ */
    private static final char CIRCLED_A = '\u24B6';
    /**
     * U+24CF is 25 past U+24B6, so the circled range lines up one to one with 'A'..'Z'.
     */
    private static final char CIRCLED_Z = '\u24CF';

    /**
     * String.split 的结果放进可修改的 ArrayList，末尾的空串会被丢掉："A|B|" 得到 [A, B]；
     * 空串（没作答）得到空表。
     */
    public static List<String> getList(String str, String regex) {
        // Needed because "".split(regex) yields [""], a list with one empty answer instead of
        // none.
        if (str.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(str.split(regex)));
    }

    /** null 或只含空白 */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** 大陆 11 位手机号 */
    public static boolean isMobileNo(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** 只含数字和字母 */
    public static boolean isNumberLetter(String str) {
        return str != null && str.matches("[A-Za-z0-9]+");
    }

    /** Ⓐ -> A，其余字符不变 */
    public static String specialToNormal(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (char c : str.toCharArray()) {
            if (c >= CIRCLED_A && c <= CIRCLED_Z) {
                // Offset kept from the circled start: Ⓒ is CIRCLED_A+2, so it becomes 'A'+2 = 'C'.
                sb.append((char) ('A' + (c - CIRCLED_A)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A -> Ⓐ，其余字符不变 */
    public static String normalToSpecial(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (char c : str.toCharArray()) {
            if (c >= 'A' && c <= 'Z') {
                sb.append((char) (CIRCLED_A + (c - 'A')));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 手机号保留前 start 位和后 end 位，中间换成 *："13812345678",3,4 -> "138****5678" */
    public static String replaceStarForPhone(String phone, int start, int end) {
        // Too short to hide anything: "1381234" with 3 and 4 is returned unchanged.
        if (phone == null || phone.length() <= start + end) {
            return phone;
        }
        StringBuilder sb = new StringBuilder(phone.substring(0, start));
        // For "13812345678", 3, 4, i runs 3 to 6, giving four stars.
        for (int i = start; i < phone.length() - end; i++) {
            sb.append('*');
        }
        sb.append(phone.substring(phone.length() - end));
        return sb.toString();
    }

    /**
     * 选项字母（A 或 Ⓐ）在选项列表中的位置：A 为 0，B 为 1；不是单个选项字母时返回 -1。
     */
    public static int getAnswerOptionIndex(String answer) {
        String letter = specialToNormal(answer);
        // Trimmed so " B " still counts; "AB" and "" give -1.
        if (letter == null || letter.trim().length() != 1) {
            return -1;
        }
        char c = letter.trim().charAt(0);
        // Lower case is not mapped: "a" gives -1.
        if (c < 'A' || c > 'Z') {
            return -1;
        }
        return c - 'A';
    }
}
