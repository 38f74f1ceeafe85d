/*
 * A lazily created singleton that returns a fixed device-info string and passes model
 * identification straight to the native whoami call.
 */
package com.valratra.pub;

import com.privevel.jni.ist_jni;

public class ISTDevice {
	
	private static ISTDevice 	 mDevice = null;
	
	private ISTDevice()
	{
		
	}
    
	public static ISTDevice getInstance()
	{
       if(mDevice == null)
       {
    	   mDevice = new ISTDevice();
       }
       return mDevice;
	}
	
	public String getDeviceInfo()
	{
		return "01";
	}
	
	public String whoami()
	{
		return ist_jni.whoami();
	}
}
