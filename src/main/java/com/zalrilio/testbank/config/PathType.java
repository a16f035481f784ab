/*
 * One string constant, LEARN_WORD, holding the camel-case text learnWord.
 */
package com.zalrilio.testbank.config;

public interface PathType {
	public static final String LEARN_WORD = "learnWord";
}
