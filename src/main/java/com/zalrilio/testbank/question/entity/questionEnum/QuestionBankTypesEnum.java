/*
 * Maps a numeric question-bank type (0 to 4) to the activity class that opens that bank.
 * getQuestionBankName4Enum does a linear lookup by that number.
 */
package com.zalrilio.testbank.question.entity.questionEnum;

import com.zalrilio.testbank.question.activity.JuniorQuestionActivity;
import com.zalrilio.testbank.question.activity.ListenEnhanceActivity;
import com.zalrilio.testbank.question.activity.TestActivity;
import com.zalrilio.testbank.question.activity.UpScoreActivity;
import com.zalrilio.testbank.question.activity.WorkActivity;

public enum QuestionBankTypesEnum {
    TASK(0, WorkActivity.class),
    LISTEN(1, ListenEnhanceActivity.class),
    TEST(2, TestActivity.class),
    UPSCORE(3, UpScoreActivity.class),
    JUNIOR(4, JuniorQuestionActivity.class),
    ;
    /**
     * A mutable static shared by every caller in the process. It is not tied to any constant, and
     * nothing in this enum reads or writes it.
     */
    public static int questionType= 0;
    private int questionBankType;
    private Class className;

    QuestionBankTypesEnum(int questionBankType, Class className) {
        this.questionBankType = questionBankType;
        this.className = className;
    }

    public int getQuestionBankType() {
        return questionBankType;
    }

    public Class getQuestionBankName() {
        return className;
    }
    /**
     * Returns null for any number without a constant, for example 5 or -1. Callers must check
     * before using the class.
     */
    public static Class getQuestionBankName4Enum(int questionBankType){
        for (QuestionBankTypesEnum enu : QuestionBankTypesEnum.values()) {
            if(enu.getQuestionBankType() == questionBankType){
                return enu.getQuestionBankName();
            }
        }

        return null;
    }


}
