/*
 * Maps the numeric question subtype stored with each question to the fragment class that renders
 * it and a Chinese display name. Several codes share one fragment: 1 and 2 use
 * ListenChooseSingleFragment, 3 and 17 ListenSortFragment, 4 and 10 LineFragment, 5 and 16
 * ListenBlankFragment, and 6 and 8 SingleSelectFragment. All lookups go through valueOf(int),
 * which falls back to UN_KNOW. Because of that, getClassName4Enum and nameOf return UN_KNOW's
 * values for an unknown code instead of null.
 */
package com.zalrilio.testbank.question.entity.questionEnum;

import com.zalrilio.testbank.question.fragment.ChangeSentFragment;
import com.zalrilio.testbank.question.fragment.CorrectFragment;
import com.zalrilio.testbank.question.fragment.LineFragment;
import com.zalrilio.testbank.question.fragment.MakeSentFragment;
import com.zalrilio.testbank.question.fragment.Match1Fragment;
import com.zalrilio.testbank.question.fragment.MatchFragment;
import com.zalrilio.testbank.question.fragment.RangeFragment;
import com.zalrilio.testbank.question.fragment.SceneFragment;
import com.zalrilio.testbank.question.fragment.SingleSelectFragment;
import com.zalrilio.testbank.question.fragment.WritingFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenBlankFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenChooseSingleFragment;
import com.zalrilio.testbank.question.fragment.listen.ListenSortFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.GestaltSelectFragment;
import com.zalrilio.testbank.question.fragment.multiScreen.ReadSelectFragment;

public enum QuestionTypeEnum {
     LISTENING_CHOICE(1,ListenChooseSingleFragment.class,"听音选择")
    ,LISTENING_JUDGE(2,ListenChooseSingleFragment.class,"听音判断")
    ,LISTENING_ORDER(3,ListenSortFragment.class,"听音排序")
    ,LISTENING_LINE(4,LineFragment.class,"听音连线")
    ,LISTENING_BLANK(5,ListenBlankFragment.class,"听音填空")
    ,SINGLE_CHOICE(6,SingleSelectFragment.class,"单选题")
    ,MATCH(7,MatchFragment.class,"匹配题")
    ,JUDGE(8,SingleSelectFragment.class,"判断题")
    ,LINE_BLANK(9,MakeSentFragment.class,"连词成句")
    ,LINE(10,LineFragment.class,"连线题")
    ,RANGE(11,RangeFragment.class,"归类题")
    ,CORRECT(12,CorrectFragment.class,"改错题")
    ,READ(13,ReadSelectFragment.class,"阅读题")
    ,WRITE(14,WritingFragment.class,"写作题")
    ,SCENE(15,SceneFragment.class,"情景题")
    ,BLANK(16,ListenBlankFragment.class,"填空题")
    ,ORDER(17,ListenSortFragment.class,"排序题")
    ,GESTALT(18,GestaltSelectFragment.class,"完形题")
    ,REWRITE(19,ChangeSentFragment.class,"改写句子")
    ,UN_KNOW(-1,Match1Fragment.class,"未知")
    ;
    private int questionType;
    private Class className;
    /**
     * This private field is separate from the built-in Enum.name(). getName returns the Chinese
     * label, for example "单选题" for SINGLE_CHOICE, while name() still returns "SINGLE_CHOICE".
     */
    private String name;

    QuestionTypeEnum(int questionType, Class className, String name) {
        this.questionType = questionType;
        this.className = className;
        this.name = name;
    }

    public int getQuestionType() {
        return questionType;
    }

    public Class getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public static Class getClassName4Enum(int qType){
        return valueOf(qType).getClassName();
    }

    /**
     * Overloads the generated valueOf(String) with an int lookup. For example, 13 returns READ,
     * and 0 or 99 return UN_KNOW, whose code is -1.
     */
    public static QuestionTypeEnum valueOf(int qType){
        for (QuestionTypeEnum qte : QuestionTypeEnum.values()) {
            if(qte.getQuestionType() == qType ){
                return qte;
            }
        }
        return UN_KNOW;
    }
    public static String nameOf(int qType){
        return valueOf(qType).getName();
    }

}
