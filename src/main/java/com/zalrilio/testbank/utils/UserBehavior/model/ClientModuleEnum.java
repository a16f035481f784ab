/*
 * Maps integer module codes from -1 to 18 to client module constants, each carrying a Chinese
 * display label, and turns a code back into its constant.
 */
package com.zalrilio.testbank.utils.UserBehavior.model;

/**
 *
 *客户端模块枚举
 */

public enum ClientModuleEnum {

    UN_KNOW(-1, "未知"),
    APPLICATION (0, "系统"),
    STUDY_TEXT(1, "课本点读"),
    STUDY_LISTEN(2, "随身听"),
    WORD_CARDS(3, "单词卡片"),
    STUDY_WORD(4, "单词辨识"),
    TRANSLATION(5, "英汉互译"),
    COMPLETE_WORDS (6, "补全单词"),
    LISTEN_WRITE(7, "听写单词"),
    SPOKEN_PRACTICE(8, "练口语"),
    LISTEN_PRACTICE(9, "练听力"),
    RECITE_LESSON(10, "背课文"),
    TASK(11, "作业"),
    TEST(12, "测验"),
    TEACHING_RESOURCE(13, "教辅资源"),
    WORD_LIST(14, "单词表"),
    SCORE(15, "提分宝"),
    LEARN_WORD(16, "学单词"),
    TO_JUNIOR_HIGH_SCHOOL(17, "小升初"),
    TINY_CLASSROOM(18, "微课堂");


     private String description;
     private int sign;

     ClientModuleEnum(int sign, String description) {
        this.description = description;
        this.sign = sign;
    }

    public String getDescription() {
        return description;
    }
    public int getSign() {
        return sign;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose sign equals the
     * argument; for example 7 gives LISTEN_WRITE, while 99 or any other unlisted code falls back
     * to UN_KNOW.
     */
    public static ClientModuleEnum dealClientModuleEnum(int sign){
        for (ClientModuleEnum cme : ClientModuleEnum.values()){
            if (cme.getSign() == sign) {
                return cme;
            }
        }
        return UN_KNOW;
    }
}
