/*
 * Declares fields for a server reply (code, result, message, token, local code and a secret flag),
 * and only the flag has a getter.
 */
package com.zalrilio.testbank.utils.net;

import org.json.JSONObject;

public class ApiResult {
	
	private int code;
	
	private String result;
	
	private String msg;
	

	private String token;

	private String localCode;
	
	/* Encrypt Result */
	private boolean secret;
	
	public ApiResult(JSONObject response) {
	}
	

	public boolean isSuccess(){
		return  false;
	}

	public boolean isSecret() {
		return secret;
	}
	

}
