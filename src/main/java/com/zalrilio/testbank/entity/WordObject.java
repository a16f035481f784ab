/*
 * Serializable holder pairing a word with a type code, a payload object, and paging and score
 * counters; toString prints only type, word, auto and object.
 */
package com.zalrilio.testbank.entity;

import java.io.Serializable;

public class WordObject implements Serializable {
	public int type;
	public boolean isLast = false;
	public String word,auto;	
	public Object object;
	public int itemId, dataId;
	public String unit, id;
	public int totalCount, pageNumber, totalPage, pageCount;
	public int score,evaluation_score;

	@Override
	public String toString() {
		return "WordObject [type=" + type + ", word=" + word + ", auto="
				+ auto + ", object=" + object + "]";
	}
	
	
}
