/*
 * Holds the fields shared by response beans and the JSON key names they read. status starts at 1,
 * so a bean that parse never fills does not read as the 0 that parsers treat as success.
 */
package com.landarix.nabicontainer.net.bean;

import com.landarix.nabicontainer.util.ErrorCode;

public class BaseBean {

	public int status = 1;
	public String condition = "";
	public String userKey;
	public String sessionKey;
	public String authorizationKey;
	public String errorMsg;
	public static String apiVersion;
	
	public static final String	STATUS	= "status";
	public static final String	SESSION_KEY	= "sessionKey";
	public static final String	USER_KEY	= "userKey";
	public static final String	AUTHORIZATION_KEY	= "authorizationKey";
	public static final String API_VERSION = "userManagerAPIVersion";

	public static String getErrorMessage(int code) {
		
		ErrorCode e = new ErrorCode();
		return e.getMessage(code);
	}
	
	private String jsonString;

	@Override
	public String toString() {

		return jsonString;
	}
}
