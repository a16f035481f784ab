/*
 * Integer request outcomes 3001–3008, passed as the type argument of BaseCallBack.success and
 * failed; ApiStatusEnum maps the same numbers to message resources.
 */
package com.zalrilio.testbank.utils.net;

public class ApiStatus {

	//成功
	public static final int REQUEST_SUCCESS = 3001; 
	//失败
	public static final int REQUEST_FAILE = 3002; 
	//手动停止加载
	public static final int STOP_PROGRESS = 3003;
	//无网络
	public static final int NOCONNECTIONERROR = 3004; 
	
	public static final int AUTHFAILUREERROR = 3005;
	//服务器未响应
	public static final int SERVERERROR = 3006;
	//网络超时
	public static final int TIMEOUTERROR = 3007;
	//其他网络错误
	public static final int OTHERERROR = 3008;
	
}
