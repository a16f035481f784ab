/*
 * Holds one option's text and its selected flag as plain public fields, which toString prints.
 */
package com.zalrilio.testbank.question.entity;

//解析页 选项卡 实体类
public class OptionTab {

	public String option;//选项内容

	public boolean isClick; //是否选择当前选项

	@Override
	public String toString() {
		return "OptionTab{" +
				"option='" + option + '\'' +
				", isClick=" + isClick +
				'}';
	}
}
