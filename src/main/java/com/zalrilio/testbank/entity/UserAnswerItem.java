/*
 * Serializable holder for one answer option, with two image fields, the answer text and three
 * flags; isRight and isUserClick start false, and isSelect defaults to false as well.
 */
package com.zalrilio.testbank.entity;

import java.io.Serializable;

public class UserAnswerItem implements Serializable {

	public String photo,photo2;
	public String answer;
	public boolean isRight = false;
	public boolean isUserClick = false;
	public boolean isSelect;

	@Override
	public String toString() {
		return "UserAnswerItem{" +
				"photo='" + photo + '\'' +
				", photo2='" + photo2 + '\'' +
				", answer='" + answer + '\'' +
				", isRight=" + isRight +
				", isUserClick=" + isUserClick +
				", isSelect=" + isSelect +
				'}';
	}
}
