/*
 * Result envelope with a code, a message and a body. The negative codes and SUCCESS are set by the
 * factory methods below; 8 and 9 are only defined here.
 */
package com.valvanex.android.base;

/**
 * 基础返回结果类
 */
public final class Response {
	
	public static final int SUCCESS = 0;
	
	public static final int ERROR_EXCEPTION = -1;
	
	public static final int ERROR_EMPTY = -2;
	
	public static final int ERROR_NETWORK = -3;
	
	public static final int CANCLED = -4;

	public static final int INTERCEPTED = -5;

	public static final int ERROR_NOT_LOGIN = 8;

	public static final int ERROR_UN_KNOW = 9;

	private int code;
	
	private String msg;
	
	private Object body;

	public Response(){

	}

	public Response(int code, String msg, Object body) {
		this.code = code;
		this.msg = msg;
		this.body = body;
	}

	/**
	 * Only -1, -2 and -3 get their own text; every other code, including SUCCESS and CANCLED, gets
	 * "操作失败". For example, msg(-4) gives code -4 with that default text.
	 */
	public static Response msg(int code){
		String msg = null;
		switch (code) {
		case ERROR_EXCEPTION:
			msg = "操作异常";
			break;
		case ERROR_EMPTY:
			msg = "服务器未响应";
			break;
		case ERROR_NETWORK:
			msg = "网络异常";
			break;
		default:
			msg = "操作失败";
			break;
		}
		return new Response(code,msg,null);
	}
	
	public static Response fail(Throwable e){
		// The throwable is dropped; the caller sees only ERROR_EXCEPTION and its text.
		return Response.msg(ERROR_EXCEPTION);
	}
	
	public static Response success(Object body){
		return new Response(SUCCESS,null,body);
	}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getBody() {
		return body;
	}

	public void setBody(Object body) {
		this.body = body;
	}
}
