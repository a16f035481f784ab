/*
 * Shared string constants naming question-bank pages and modes, such as test, result, answer
 * checking, analysis, answer sheet, favourites and the wrong-question book, plus a junior-school
 * flag and its codes.
 */
package com.zalrilio.testbank.utils;

public class QBType {
	public static final String QUESYIONBANKTYPE = "questionBankType";//题库
	public static final String TEST = "test";//测试页面
	public static final String RESULT = "result";//结果页
	public static final String CHECK_ANALYSIS = "check_analysis";//答案解析
	public static final String LOOK_ANSWER = "look_answer";//看答案
	public static final String CHECK_ANSWER = "check_answer";//查看答案
	/**
	 * Distinct from CHECK_ANSWER although both carry the same label; the value differs by the
	 * _listen suffix.
	 */
	public static final String CHECK_ANSWER_LISTEN = "check_answer_listen";//查看答案
	public static final String WX_CHOOSE = "wx_choose";//外研版本
	public static final String RECOM_DATA = "recom_data";//题目推荐
	public static final String LISTEN_ENHANCE = "listen_enhance";//听力强化
	public static final String ERRORS_ANALYSIS = "errors_analysis";//错题解析
	public static final String ALL_ANALYSIS = "all_analysis";//全题解析
	public static final String ANSWER_SHEET= "answer_sheet";//答题卡
	public static final String UPSOCRE= "upScore";//提分
	public static final String COLLECT= "collect";//收藏
	public static final String REFORM_ERRORS= "reform_errors";//错题本
	public static final String READ_CHOOSE= "read_choose";//外研版本
	
	public static final  String JUNIORTYPE="juniorType";//是否是初中
	public static final  String JUNIOR="junior";//初中
	/**
	 * Codes kept as strings: "0" for score raising and "1" for junior school.
	 */
	public static final  String UPSCORECODE="0";
	public static final  String JUNIORCODE="1";
}
