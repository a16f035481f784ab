/*
 * Describes one recommendation entry, a route, a title and a description, together with a list of
 * QuestionBankModel items. Because it is Serializable, each element of that list must serialize
 * too.
 */
package com.zalrilio.testbank.question.entity;

import java.io.Serializable;
import java.util.List;

public class RecomQuestionModel implements Serializable {


    /**
     * url : 点开是什么路由
     * title : 标题
     * description : 描述
     */
    public String url;
    public String title;
    public String description;

    public List<QuestionBankModel> data;

    @Override
    public String toString() {
        return "RecomQuestionModel{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", data=" + data +
                '}';
    }
}
