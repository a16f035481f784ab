/*
 * Describes one question entry in a paged list, with paging counters and an untyped per-question
 * payload, and is Serializable so it can be carried in QuestionParamModel's data list.
 */
package com.zalrilio.testbank.question.entity;

import java.io.Serializable;

public class QuestionBankModel implements Serializable {

	public String id; //问题id
	public int type;//题型
	public boolean isLast=false;//是否是最后一题
	public int pageNumber;//当前页
	public int pageCount;//每页多少条
	public int totalPage;//总页数
	public int totalCount;//总条数
	/**
	 * Whatever is stored here must itself be serializable, or serializing the model throws
	 * NotSerializableException.
	 */
	public Object object;//每题独立的数据

	@Override
	public String toString() {
		return "QuestionBankModel{" +
				"id='" + id + '\'' +
				", type=" + type +
				", isLast=" + isLast +
				", pageNumber=" + pageNumber +
				", pageCount=" + pageCount +
				", totalPage=" + totalPage +
				", totalCount=" + totalCount +
				", object=" + object +
				'}';
	}
}
