/*
 * Carries the outcome of one network request: either a result of the generic type with connection
 * set true, or an error code with a message and connection false. The setError methods fill the
 * message from getErrorString, and the two-argument form appends the caller's detail text after
 * the code's fixed message.
 */
package com.daldeto.benkeinfosys.networking;

/**
 * 这个类是用来保存Network请求的通用返回，用来统一封装请求返回。 包括网络请求华如的各种错误信息，以及返回结果数据等。
 * 
 */
public class HttpResultObject<Type> {
	public static final int CONNECTION_TIME_OUT = 100; // 与服务器连接超时
	public static final int CONNECTION_FAILE = 101; // 与服务器连接失败
	public static final int CONNECTION_USER = 102; // 与服务器通信错误
	public static final int NO_NETWORK = 103; // 没有网络
	public static final int CONNECTION_NETWORK_FAILE = 104; // 网络连接异常

	private boolean connection;
	private String errorInfo;
	private int errorCode;
	private Type result;

	public boolean isConnection() {
		return connection;
	}

	public void setConnection(boolean connection) {
		this.connection = connection;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Type getResult() {
		return result;
	}

	public void setResult(Type result) {
		this.result = result;
	}

	/**
	 * The detail text goes after the fixed message, so CONNECTION_USER with detail "x" stores
	 * "出错了，x"; any earlier result is left in place.
	 */
	public void setError(int errorCode, String errorInfo) {
		this.connection = false;
		this.errorCode = errorCode;
		this.errorInfo = this.getErrorString(errorCode, errorInfo);
	}

	public void setError(int errorCode) {
		this.connection = false;
		this.errorCode = errorCode;
		this.errorInfo = this.getErrorString(errorCode);
	}

	public void setConnectionResult(Type result) {
		this.connection = true;
		this.result = result;
	}

	/**
	 * Codes outside 100 to 104 match no case and return the empty string.
	 */
	public String getErrorString(int code) {
		String codeString = "";
		switch (code) {
		case HttpResultObject.CONNECTION_FAILE:
			codeString = "连接服务器失败，请稍后重试！";
			break;
		case HttpResultObject.CONNECTION_TIME_OUT:
			codeString = "连接服务器超时,请稍后重试！";
			break;
		case HttpResultObject.CONNECTION_USER:
			codeString = "出错了，";
			break;
		case HttpResultObject.NO_NETWORK:
			codeString = "未找到网络，请检查网络！";
			break;
		case HttpResultObject.CONNECTION_NETWORK_FAILE:
			codeString = "网络异常！请稍后重试！";
		}
		return codeString;
	}

	/**
	 * For an unknown code the returned text is just codeString itself.
	 */
	public String getErrorString(int code, String codeString) {
		String codeTempString = this.getErrorString(code);
		codeTempString += codeString;
		return codeTempString;
	}
}
