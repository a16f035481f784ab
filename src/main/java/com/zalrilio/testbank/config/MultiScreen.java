package com.zalrilio.testbank.config;

/**
 * Five string constants: a subType key, three db_ prefixed names and a literal text.
 */
public interface MultiScreen {
	public static final String SUBTYPE = "subType";
	public static final String DB_IS_RIGHT = "db_is_right";
	public static final String DB_CORR_ANSWER = "db_corr_answer";
	public static final String DB_USER_ANSWER = "db_user_answer";
	/**
	 * The four-character text null, not a Java null reference.
	 */
	public static final String NULL = "null";
}
