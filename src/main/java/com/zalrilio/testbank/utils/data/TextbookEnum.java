/*
 * Catalogue of eight textbooks, grades 3 to 6 in upper (volume 1) and lower (volume 2) books, each
 * with a numeric id, Chinese name and cover drawable. Lookups take grade and volume as ints, as
 * numeric strings, or as a two-digit code joined from them, and return null, "" or -1 when nothing
 * matches.
 */
package com.zalrilio.testbank.utils.data;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.utils.NumericUtils;

public enum TextbookEnum {
    /**
     * Declaration order lists all upper volumes before the lower ones, and imageIdOf depends on
     * that order.
     */
    VOLUME31(0x01, "三年级上册", R.drawable.book_3_1, 3, 1),
    VOLUME41(0x03, "四年级上册", R.drawable.book_4_1, 4, 1),
    VOLUME51(0x05, "五年级上册", R.drawable.book_5_1, 5, 1),
    VOLUME61(0x07, "六年级上册", R.drawable.book_6_1, 6, 1),
    VOLUME32(0x02, "三年级下册", R.drawable.book_3_2, 3, 2),
    VOLUME42(0x04, "四年级下册", R.drawable.book_4_2, 4, 2),
    VOLUME52(0x06, "五年级下册", R.drawable.book_5_2, 5, 2),
    VOLUME62(0x08, "六年级下册", R.drawable.book_6_2, 6, 2);

    /**
     * bookId runs odd for upper and even for lower volumes, from 0x01 to 0x08.
     */
    private int bookId;
    private String name;
    private int imageId;
    private int grade;
    private int volume;

    TextbookEnum(int bookId, String name, int imageId, int grade, int volume) {
        this.bookId = bookId;
        this.name = name;
        this.imageId = imageId;
        this.grade = grade;
        this.volume = volume;
    }

    public static TextbookEnum enumOf(int grade, int volume) {
        TextbookEnum[] textbooks = TextbookEnum.values();
        for (TextbookEnum textbook : textbooks) {
            if (textbook.grade == grade && textbook.volume == volume) {
                return textbook;
            }
        }
        return null;
    }

    public static TextbookEnum enumOf(String grade, String volume) {
        int intGrade = NumericUtils.parseInt(grade);
        int intVolume = NumericUtils.parseInt(volume);
        return enumOf(intGrade, intVolume);
    }

    /**
     * Matches the grade digit followed by the volume digit, the same text getCode builds; "52"
     * gives VOLUME52.
     */
    public static TextbookEnum enumOf(String volume) {
        TextbookEnum[] textbooks = TextbookEnum.values();
        for (TextbookEnum textbook : textbooks) {
            if (("" + textbook.grade + textbook.volume).equals(volume)) {
                return textbook;
            }
        }
        return null;
    }

    public static String nameOf(String volume) {
        TextbookEnum textbook = enumOf(volume);
        if (textbook != null) {
            return textbook.name;
        }
        return "";
    }

    public static String nameOf(int grade, int volume) {
        TextbookEnum textbook = enumOf(grade, volume);
        if (textbook != null) {
            return textbook.name;
        }
        return "";
    }

    public static String nameOf(String grade, String volume) {
        int intGrade = NumericUtils.parseInt(grade);
        int intVolume = NumericUtils.parseInt(volume);
        return nameOf(intGrade, intVolume);
    }

    /**
     * Outside 3 to 6 returns ""; otherwise the upper volume's name, e.g. 5 gives "五年级上册".
     */
    public static String defaultName(int grade) {
        if (grade >= 3 && grade <= 6) {
            return nameOf(grade, 1);
        } else {
            return "";
        }
    }

    /**
     * Indexes values() in declaration order, not bookId order: 0 gives book_3_1, 3 gives book_6_1,
     * 4 gives book_3_2; anything outside 0 to 7 returns -1.
     */
    public static int imageIdOf(int index) {
        if (index >= 0 && index <= 7) {
            return TextbookEnum.values()[index].imageId;
        } else {
            return -1;
        }
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return "" + grade + volume;
    }

    public int getImageId() {
        return imageId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getGrade() {
        return grade;
    }

    public int getVolume() {
        return volume;
    }
}
