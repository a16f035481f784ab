/*
 * Message object for activity-level events: the constants are distinct integer codes from 100 to
 * 120 for eventType, and the other fields carry whatever payload a given code needs, from a volume
 * level to an arbitrary data object.
 */
package com.zalrilio.testbank.event;

public class ActivityEvent {
	public final static int TIME_OVER = 100;
	public final static int INIT_DATA = 101;
	public final static int UPDATE_TRANSLATE= 102;
	public final static int PLAY_AUDIO = 103;
	public final static int PAY_RESULT = 104;
	public final static int VOICE_STOP = 105;
	public final static int VOICE_INIT = 106;
	public final static int RECORD_START = 107;
	public final static int VOLUME = 108;
	public final static int SAVE_DATA = 109;
	public final static int UPDATE_GRADE = 110;
	public final static int UPDATE_VIP = 111;
	public final static int UPDATE_TODAY_TASK = 112;
	public final static int UPDATE_WORK = 113;
	public final static int VOICE_EXIST = 114;
	public final static int DEVICE_ID_REGISTER = 115;
	public final static int REFRESH_UNIT = 116;
	public final static int ACTIVITY_FINISH = 117;
	public final static int CHANGE_ACTIVITY = 118;
	public final static int REFRESH_ACTIVITY = 119;
	public final static int CABCEL_TIPS = 120;

	public int fragmentType;
	public int auto,score;
	public Object data;
	public int eventType;
	public int volume;
	/**
	 * Starts empty rather than null, so string calls on it work when no path was set.
	 */
	public String filePath = "";

}
