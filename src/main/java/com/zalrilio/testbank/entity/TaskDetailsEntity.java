/*
 * Holds one answered item of a task and lets Android pass it between components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must stay in lockstep: they move the same nine fields
 * in the same order, with strings and ints interleaved. A change to one side has to be mirrored on
 * the other, or later reads pick up the wrong values. toString lists every field for logging.
 */
package com.zalrilio.testbank.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskDetailsEntity implements Parcelable {
	public String taskId,ids,userId;
	public int levelId;
	public String unit,part;
	public int times;
	public String right_answer,user_answer;
	public String isRight,indexs,totalCount;
	public Integer time;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only taskId, userId, levelId, unit, part, times, right_answer, user_answer and isRight are
	 * written, so ids, indexs, totalCount and time stay null on the copy built by
	 * createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(taskId);
		dest.writeString(userId);
		dest.writeInt(levelId);
		dest.writeString(unit);
		dest.writeString(part);
		dest.writeInt(times);
		dest.writeString(right_answer);
		dest.writeString(user_answer);
		dest.writeString(isRight);
	}

	public static final Parcelable.Creator<TaskDetailsEntity> CREATOR = new Parcelable.Creator<TaskDetailsEntity>() {

		@Override
		public TaskDetailsEntity createFromParcel(Parcel source) {
			TaskDetailsEntity entity = new TaskDetailsEntity();
			// Read in the same order as writeToParcel
			entity.taskId = source.readString();
			entity.userId = source.readString();
			entity.levelId = source.readInt();
			entity.unit = source.readString();
			entity.part = source.readString();
			entity.times = source.readInt();
			entity.right_answer = source.readString();
			entity.user_answer = source.readString();
			entity.isRight = source.readString();
			return entity;
		}

		@Override
		public TaskDetailsEntity[] newArray(int size) {
			return new TaskDetailsEntity[size];
		}
	};
	@Override
	public String toString() {
		return "TaskDetailsEntity{" +
				"taskId='" + taskId + '\'' +
				", ids='" + ids + '\'' +
				", userId='" + userId + '\'' +
				", levelId=" + levelId +
				", unit='" + unit + '\'' +
				", part='" + part + '\'' +
				", times=" + times +
				", right_answer='" + right_answer + '\'' +
				", user_answer='" + user_answer + '\'' +
				", isRight='" + isRight + '\'' +
				", indexs='" + indexs + '\'' +
				", totalCount='" + totalCount + '\'' +
				", time=" + time +
				'}';
	}
}
