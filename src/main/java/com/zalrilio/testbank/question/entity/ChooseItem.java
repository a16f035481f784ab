/*
 * Holds one choice sub-question's state, including the selected options keyed by option index, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order. CREATOR is how the framework rebuilds an
 * instance from that stream.
 */
package com.zalrilio.testbank.question.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ChooseItem implements Parcelable {

	public int position;  //题号
	/**
	 * The map is keyed by option index, so selecting the same index again replaces its entry
	 * instead of adding a second one.
	 */
	public Map<Integer, String> answer = new HashMap<>(); //答案内容 支持多选  key为 index  value 为选项
	public String catName;  // 是多选还是单选  multiple   choice
	public int total; //总题数
	public int index;  //子题号
	public String body; //题干
	public String cat_name; //题型名称
	public String correctStr; //正确答案
	public String isRight;//0代表无批改  1代表正确   2代表错误
	public boolean isChoosed;//是否选择了选项

	public ChooseItem() {
	}

	@Override
	public String toString() {
		return "ChooseItem{" +
				"position=" + position +
				", answer=" + answer +
				", catName='" + catName + '\'' +
				", total=" + total +
				", index=" + index +
				", body='" + body + '\'' +
				", cat_name='" + cat_name + '\'' +
				", correctStr='" + correctStr + '\'' +
				", isRight='" + isRight + '\'' +
				", isChoosed=" + isChoosed +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.position);
		// The entry count is written first so the reader knows how many pairs follow. For {0:"A",
		// 2:"C"} it writes 2, then 0,"A",2,"C", in the map's iteration order.
		dest.writeInt(this.answer.size());
		for (Map.Entry<Integer, String> entry : this.answer.entrySet()) {
			dest.writeValue(entry.getKey());
			dest.writeString(entry.getValue());
		}
		dest.writeString(this.catName);
		dest.writeInt(this.total);
		dest.writeInt(this.index);
		dest.writeString(this.body);
		dest.writeString(this.cat_name);
		dest.writeString(this.correctStr);
		dest.writeString(this.isRight);
		// The flag is stored as byte 1 for true and 0 for false, and the reader treats any
		// non-zero byte as true.
		dest.writeByte(this.isChoosed ? (byte) 1 : (byte) 0);
	}

	protected ChooseItem(Parcel in) {
		this.position = in.readInt();
		int answerSize = in.readInt();
		this.answer = new HashMap<Integer, String>(answerSize);
		for (int i = 0; i < answerSize; i++) {
			// readValue returns Object, so the boxed key is cast back to Integer.
			Integer key = (Integer) in.readValue(Integer.class.getClassLoader());
			String value = in.readString();
			this.answer.put(key, value);
		}
		this.catName = in.readString();
		this.total = in.readInt();
		this.index = in.readInt();
		this.body = in.readString();
		this.cat_name = in.readString();
		this.correctStr = in.readString();
		this.isRight = in.readString();
		this.isChoosed = in.readByte() != 0;
	}

	public static final Creator<ChooseItem> CREATOR = new Creator<ChooseItem>() {
		@Override
		public ChooseItem createFromParcel(Parcel source) {
			return new ChooseItem(source);
		}

		@Override
		public ChooseItem[] newArray(int size) {
			return new ChooseItem[size];
		}
	};
}
