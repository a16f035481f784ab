/*
 * Bundles what the question screen needs into one Serializable object: the entries to show and a
 * start index, an optional QuestionsObject, grade and part values, entry tags, task details,
 * error-review lists and a save callback. Every field is private and is reached only through its
 * getter and setter, with no checks, so null lists or an out-of-range index pass through
 * unchanged. Because the whole object is Java-serialized, every value it holds, including the
 * callback, must be serializable when it is written.
 */
package com.zalrilio.testbank.question.entity;

import com.zalrilio.testbank.question.listener.SaveDataCallBack;

import java.io.Serializable;
import java.util.List;

//启动QuestionBankActivity需要的参数类
public class QuestionParamModel implements Serializable {
	/**
	 * With index 1 and three entries in data, the pager opens on the second entry. Nothing here
	 * checks index against the size of data.
	 */
	private int index;//vp 初始显示位置 从0开始 即第一页是0 第二页是1 依次递增

	private List<QuestionBankModel> data;//数据  普通模块的数据多传递此字段即可
	private QuestionsObject questionsObject;

	//传值
	private String unit;//年级
	private String part;//部分

	//从哪进来的
	private String from;

	private String taskId;//任务id
	private String subType;//题目类型
	private int totalCount;//总题数
	private String enter;//从哪进来的

	//当前页
	private int currectPage;
	//错题解析传递过来的参数
	private List<ResultModel> errorList;
	private List<Integer> errorNumber;

	private SaveDataCallBack callback;//保存数据回调
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public List<QuestionBankModel> getData() {
		return data;
	}

	public void setData(List<QuestionBankModel> data) {
		this.data = data;
	}

	public QuestionsObject getQuestionsObject() {
		return questionsObject;
	}

	public void setQuestionsObject(QuestionsObject questionsObject) {
		this.questionsObject = questionsObject;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}


	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getEnter() {
		return enter;
	}

	public void setEnter(String enter) {
		this.enter = enter;
	}

	public int getCurrectPage() {
		return currectPage;
	}

	public void setCurrectPage(int currectPage) {
		this.currectPage = currectPage;
	}

	public List<ResultModel> getErrorList() {
		return errorList;
	}

	public void setErrorList(List<ResultModel> errorList) {
		this.errorList = errorList;
	}

	public List<Integer> getErrorNumber() {
		return errorNumber;
	}

	public void setErrorNumber(List<Integer> errorNumber) {
		this.errorNumber = errorNumber;
	}

	public SaveDataCallBack getCallback() {
		return callback;
	}

	public void setCallback(SaveDataCallBack callback) {
		this.callback = callback;
	}

	/**
	 * subType, currectPage, errorList and errorNumber are left out of this output, so logging them
	 * needs the getters.
	 */
	@Override
	public String toString() {
		return "QuestionParamModel{" +
				"index=" + index +
				", data=" + data +
				", questionsObject=" + questionsObject +
				", unit='" + unit + '\'' +
				", part='" + part + '\'' +
				", from='" + from + '\'' +
				", taskId='" + taskId + '\'' +
				", totalCount=" + totalCount +
				", enter='" + enter + '\'' +
				", callback=" + callback +
				'}';
	}
}
