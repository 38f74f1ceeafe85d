/*
 * Loads the native library "hid" when the class is first initialized; getAcctCardno always returns
 * "".
 */
package com.valratra.pub;

public class HidusbCard {
	
	static {
		System.loadLibrary("hid");
	}
	
	public String getAcctCardno(){
		return "";
	}
}
