package com.zalrilio.testbank.personal;

/**
 * 性别：index 是服务器和 "config" 里 sex 的取值（1 男，2 女），sex 是界面上显示的文字。
 */
public enum SexImageHeadEnum {
    BOY_HEAD(1, "男"),
    GIRL_HEAD(2, "女");

    private final int index;
    private final String sex;

    SexImageHeadEnum(int index, String sex) {
        this.index = index;
        this.sex = sex;
    }

    public int getIndex() {
        return index;
    }

    public String getSex() {
        return sex;
    }
}
