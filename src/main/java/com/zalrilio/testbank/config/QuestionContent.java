/*
 * Marker strings: three file extensions, a newline, and the text "0" for no content.
 */
package com.zalrilio.testbank.config;

public interface QuestionContent {
	public static final String CONTENT_HAS_JPG = ".jpg";
	public static final String CONTENT_HAS_PNG = ".png";
	public static final String CONTENT_HAS_MP3 = ".mp3";
	public static final String CONTENT_HAS_NEWLINE = "\n";
	public static final String NO_CONTENT = "0";
}
