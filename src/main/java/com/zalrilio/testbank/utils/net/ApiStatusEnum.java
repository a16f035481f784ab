/*
 * Pairs each request status code with the string resource ids of a title and a detail message, so
 * a numeric callback status can be shown to the user. The codes repeat ApiStatus's values
 * 3001–3008 and must stay in step with them; titleIdOf and detailIdOf both resolve through
 * valueOf(int).
 */
package com.zalrilio.testbank.utils.net;

import com.zalrilio.testbank.R;

/**
 * Api业务状态
 */
public enum ApiStatusEnum {

	//成功
	REQUEST_SUCCESS(3001,R.string.msg_success_title,R.string.msg_success_detail),
	//失败
	REQUEST_FAILE(3002, R.string.msg_fail_title, R.string.msg_fail_detail),
	//手动停止加载
	STOP_PROGRESS(3003, R.string.msg_stop_progress_title,R.string.msg_stop_progress_detail),
	//无网络
	NOCONNECTIONERROR(3004,R.string.msg_noconnect_title,R.string.msg_noconnect_detail),
	//访问权限不足
	AUTHFAILUREERROR(3005,R.string.msg_auth_error_title,R.string.msg_auth_error_detail),
	//服务器未响应
	SERVERERROR(3006,R.string.msg_server_error_title,R.string.msg_server_error_detail),
	//网络超时
	TIMEOUTERROR(3007,R.string.msg_timeout_title,R.string.msg_timeout_detail),
	//其他网络错误
	OTHERERROR(3008, R.string.msg_system_error_title,R.string.msg_system_error_detail);
	
	private int code;
	private int titleId;
	private int detailId;
	
	private ApiStatusEnum(int code, int titleId, int detailId){
		this.code = code;
		this.titleId = titleId;
		this.detailId = detailId;
	}

	/**
	 * Overloads the built-in valueOf(String) with a linear scan over the constants, and falls back
	 * to OTHERERROR so it never returns null; e.g. 3007 gives TIMEOUTERROR, while an unknown 9999
	 * gives OTHERERROR.
	 */
	public static ApiStatusEnum valueOf(int value){

		for(ApiStatusEnum myStatusEnum : values()){
			if( myStatusEnum.getCode()==value ){
				return myStatusEnum;
			}
		}
		return ApiStatusEnum.OTHERERROR;
	}
	
	public static int titleIdOf(int code){
		return valueOf(code).getTitleId();
	}

	public static int detailIdOf(int code){
		return valueOf(code).getDetailId();
	}
	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the titleId
	 */
	public int getTitleId() {
		return titleId;
	}

	/**
	 * @return the detailId
	 */
	public int getDetailId() {
		return detailId;
	}
	
}
