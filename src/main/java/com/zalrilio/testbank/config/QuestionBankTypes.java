/*
 * Codes 1 to 5 form the listening group and 6 to 19 the rest, numbered without gaps or repeats.
 */
package com.zalrilio.testbank.config;

/**
 * desc: 题库试题类型<br/>
 */

public interface QuestionBankTypes {
	public static final int LISTENING_CHOICE = 1;
	public static final int LISTENING_JUDGE = 2;
	public static final int LISTENING_ORDER = 3;
	public static final int LISTENING_LINE = 4;
	public static final int LISTENING_BLANK = 5;

	public static final int SINGLE_CHOICE = 6;
	public static final int MATCH = 7;
	public static final int JUDGE = 8;
	public static final int LINE_BLANK = 9;
	public static final int LINE = 10;
	public static final int RANGE = 11;
	public static final int CORRECT = 12;
	public static final int READ = 13;
	public static final int WRITE = 14;
	public static final int SCENE = 15;
	public static final int BLANK = 16;
	public static final int ORDER = 17;
	public static final int GESTALT = 18;
	public static final int REWRITE = 19;
	
	/**
	 * -1 lies outside 1 to 19, so it can stand for an unmatched kind without colliding with a real
	 * code.
	 */
	public static final int UNKNOWN = -1;
}
