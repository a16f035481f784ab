/*
 * Integer codes 4001–4010 that select how a request is sent, from the plain HTTP verbs to token,
 * upload and unencrypted variants; Dao passes them on to HttpUtils.doRequest as the request
 * method.
 */
package com.zalrilio.testbank.utils.net;

public class ApiMethod {

	public final static int POST = 4001;
	public final static int GET = 4002;
	public final static int DELETE = 4003;
	public final static int PUT = 4004;
	
	public final static int TOKEN_POST = 4005;
	
	public final static int COMMON_POST = 4006;
	
	//Get without encrypt
	public final static int GET_NO_ENCRYPT = 4007;
	
	//上传附件（图片）
	public final static int UPLOAD_FILE = 4008;
	//处理请求 
	public final static int HANDLE_POST = 4009;
	//URL不用拼接
	public final static int IGNORE_URL = 4010;

}
