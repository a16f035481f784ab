/*
 * Carries one question's content and metadata, together with the user's answers and grading
 * results used by the result page, as plain public fields. answer and userAnswers are TreeMaps, so
 * their entries iterate in ascending sub-question number, while isRights is a HashMap with no such
 * order. Because the class is Serializable, every value placed in answer and every UserAnswerItem
 * in list must also be serializable for the object to be written, for example inside
 * QuestionParamModel.
 */
package com.zalrilio.testbank.question.entity;

import com.zalrilio.testbank.entity.UserAnswerItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 试题类
 */
public class QuestionsObject implements Serializable {

    /**
     * The value type is Object, so one map can hold either a single option string or a
     * multi-option value, and callers must cast according to the question type. As a naturally
     * ordered TreeMap, it throws on a null key.
     */
    public TreeMap<Integer, Object> answer = new TreeMap<>();
    //所有答案 例如 {1:"A",2:"B",3:"["C","D"]} 分别为选择题A答案   填空题的一段话  多选ABCD


    public String subject;//科目


    public String description;//题目描述



    public String options;//选项
    public String picture;//图片
    public int screen;//是否转屏
    public int index;//进入哪题
    public int total;//当前有多少题目

    public String froms;

    public String correctStr;//正确答案 给结果页使用
    public boolean isRight;//是否正确  给结果页使用
    public boolean isCommit;//是否已提交

    public int dataId; //对应服务器返回的小题 key
    public int libType; //  试题类型
    public int subType;//是选择 还是填空  还是连线 ...传入数字
    public int level; //试题等级数字 1 2 3 ...
    public String title; //题干
    public int type;//是选择 还是填空  还是连线 ...
    public int id; //题目id
    /**
     * typeName, subTypeName and libTypeName start as empty strings rather than null, so they can
     * be concatenated or compared without a null check.
     */
    public String typeName = ""; //题型名称 例如选择题 ,填空题
    public String tips;
    public String knowledge;
    public String audio;

    /**
     * time, thirdType and collect are boxed Integers and may be null when unset. Unboxing them in
     * arithmetic would then throw.
     */
    public Integer time; //"time": 10 ,时间  数字
    public Integer thirdType;
    public String fileMap;//听说字段需要 格式和服务器返回一致即可

    public String thirdTypeName;//教学三级目录 例如 文本(分析人物) 文本(概括大意)...
    public int big;//三级目录
    public int small;//四级目录
    public String supplement;

    public String subTypeName = "";
    public String libTypeName = "";

    public String ss; //绘图题的答案

    public Integer collect;//是否收藏

    /**
     * Starts as true for every new instance. Nothing in this class sets it back to false.
     */
    public boolean isFirst = true;


    public QuestionsObject() {
    }



    @Override
    public String toString() {
        return "QuestionsObject{" +
                "subTypeName='" + subTypeName + '\'' +
                ", screen=" + screen +
                ", knowledge='" + knowledge + '\'' +
                ", audio='" + audio + '\'' +
                ", libType=" + libType +
                ", dataId=" + dataId +
                ", subject='" + subject + '\'' +
                ", froms='" + froms + '\'' +
                ", correctStr='" + correctStr + '\'' +
                ", type=" + type +
                ", typeName='" + typeName + '\'' +
                ", picture='" + picture + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", fileMap='" + fileMap + '\'' +
                ", level=" + level +
                ", description='" + description + '\'' +
                ", subType=" + subType +
                ", supplement='" + supplement + '\'' +
                ", libTypeName='" + libTypeName + '\'' +
                ", ss='" + ss + '\'' +
                ", big=" + big +
                ", part='" + part + '\'' +
                ", small=" + small +
                ", options='" + options + '\'' +
                ", index=" + index +
                ", total=" + total +
                ", tips='" + tips + '\'' +
                ", time='" + time + '\'' +
                ", thirdType='" + thirdType + '\'' +
                ", thirdTypeName='" + thirdTypeName + '\'' +
                ", collect='" + collect + '\'' +
                '}';
    }

    public int finalI = 0;

    //结果页使用
    public List<UserAnswerItem> list = new ArrayList<>();

    public HashMap<Integer, Boolean> isRights = new HashMap<>();//每个小题是否正确
    public TreeMap<Integer, String> userAnswers = new TreeMap<>();//结果页使用  主要是用户作答的多选答案

    //习题
    public  String part;// 年级part	 第八单元    >>记录进入题目需要
}
