package com.zalrilio.testbank.question.entity;

/**
 * 连线题选项中的图片（LineAdapter 的 pictures 字段的元素类型；目前没有代码读写其内容）。
 */
public class Picture {
}
