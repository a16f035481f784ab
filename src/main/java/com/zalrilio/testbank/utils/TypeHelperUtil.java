/*
 * Converts lesson type ids between the server's numbering (the TYPE_SERVER constants, 1 to 10) and
 * the client's numbering (1 to 11), returning the ids as strings. Unknown or zero ids give an
 * empty string in both directions.
 */
package com.zalrilio.testbank.utils;

import android.text.TextUtils;

/**
 * 类型转化工具类
 *
 */
public class TypeHelperUtil {

	//服务器的类型对应的常量
	public static final int TYPE_SERVER_STUDY_LESSON=1;//学习课程
	public static final int TYPE_SERVER_LISTEN_LESSON=2;//课程听力
	public static final int TYPE_SERVER_WORD_CARD=3;//单词识记
	public static final int TYPE_SERVER_WORD_PICTURE=4;//图片连词
	public static final int TYPE_SERVER_WORD_EN_ZH=5;//英译汉
	public static final int TYPE_SERVER_WORD_COMPLETE=6;//句子填空
	public static final int TYPE_SERVER_WORD_LISTEN=7;//单词听力
	public static final int TYPE_SERVER_PRACTICE_CLASS=8;//课文练习
	public static final int TYPE_SERVER_PRACTICE_SPOKE=9;//口语练
	public static final int TYPE_SERVER_PRACTICE_LISTEN=10;//句子听力
	/**
	 * 将服务器数据转化为客户端数据
	 * @param lessonId
	 * @return
	 */
	public static String updateTypeIdForClient(String lessonId) {
		// Null or empty input returns ""; non-numeric text makes Integer.parseInt throw
		// NumberFormatException, and numbers outside 1 to 10 fall through to "". Example: server
		// "2" (lesson listening) gives client "11".
		String typeId = "";
		if (TextUtils.isEmpty(lessonId)) {
			typeId = "";
		} else {
			switch (Integer.parseInt(lessonId)) {
				case TypeHelperUtil.TYPE_SERVER_STUDY_LESSON:
					typeId = "10";
					break;
				case TypeHelperUtil.TYPE_SERVER_LISTEN_LESSON:
					typeId = "11";
					break;
				case TypeHelperUtil.TYPE_SERVER_WORD_CARD:
					typeId = "9";
					break;
				case TypeHelperUtil.TYPE_SERVER_WORD_PICTURE:
					typeId = "2";
					break;
				case TypeHelperUtil.TYPE_SERVER_WORD_EN_ZH:
					typeId = "3";
					break;
				case TypeHelperUtil.TYPE_SERVER_WORD_COMPLETE:
					typeId = "4";
					break;
				case TypeHelperUtil.TYPE_SERVER_WORD_LISTEN:
					typeId = "5";
					break;
				case TypeHelperUtil.TYPE_SERVER_PRACTICE_CLASS:
					typeId = "6";
					break;
				case TypeHelperUtil.TYPE_SERVER_PRACTICE_SPOKE:
					typeId = "7";
					break;
				case TypeHelperUtil.TYPE_SERVER_PRACTICE_LISTEN:
					typeId = "8";
					break;

			}
		}
		return typeId;
	}


	/**
	 * 将客户端数据转化为服务器数据
	 * @param type_id
	 * @return
	 */
	public static String updateTypeIdForServer(int type_id) {
		String resultId = "";
		// Zero and any value outside 1 to 11 both give "".
		if (type_id==0) {
			resultId = "";
		} else {
			// Client ids 1 and 2 both map to server 4, so client 1 returns as client 2 after a
			// round trip: 1 gives "4", and updateTypeIdForClient("4") gives "2".
			switch (type_id) {
				case 1:
					resultId=TypeHelperUtil.TYPE_SERVER_WORD_PICTURE+"";
					break;
				case 2:
					resultId=TypeHelperUtil.TYPE_SERVER_WORD_PICTURE+"";
					break;
				case 3:
					resultId=TypeHelperUtil.TYPE_SERVER_WORD_EN_ZH+"";
					break;
				case 4:
					resultId=TypeHelperUtil.TYPE_SERVER_WORD_COMPLETE+"";
					break;
				case 5:
					resultId=TypeHelperUtil.TYPE_SERVER_WORD_LISTEN+"";
					break;
				case 6:
					resultId=TypeHelperUtil.TYPE_SERVER_PRACTICE_CLASS+"";
					break;
				case 7:
					resultId=TypeHelperUtil.TYPE_SERVER_PRACTICE_SPOKE+"";
					break;
				case 8:
					resultId=TypeHelperUtil.TYPE_SERVER_PRACTICE_LISTEN+"";
					break;
				case 9:
					resultId=TypeHelperUtil.TYPE_SERVER_WORD_CARD+"";
					break;
				// Example: client 10 gives "1", which updateTypeIdForClient turns back into "10".
				case 10:
					resultId=TypeHelperUtil.TYPE_SERVER_STUDY_LESSON+"";
					break;
				case 11:
					resultId=TypeHelperUtil.TYPE_SERVER_LISTEN_LESSON+"";
					break;
				default:
					break;
			}
		}
		return resultId;
	}
}
