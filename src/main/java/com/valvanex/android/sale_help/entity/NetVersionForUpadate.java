/*
 * Serializable holder for the download_token string that JsonUpdate reads from an update response.
 */
package com.valvanex.android.sale_help.entity;

import java.io.Serializable;

public class NetVersionForUpadate implements Serializable {
	
	/**   
	 * @Fields serialVersionUID : 用来标识， 供序列化使用 
	 */
	private static final long serialVersionUID = 7094617548521776441L;
	/**
	 * Stays null when the parsed text did not contain download_token.
	 */
	private String download_token;
	public String getDownload_token() {
		return download_token;
	}
	public void setDownload_token(String download_token) {
		this.download_token = download_token;
	}
	
	
}
