package com.zalrilio.testbank.question.entity;

import java.util.List;

/**
 * 多屏选择题的一页：第 index 个小题和它的选项。
 */
public class ChooseItemParent {

    public int index; //小题号
    public List<ChooseItem> list; //选项
}
