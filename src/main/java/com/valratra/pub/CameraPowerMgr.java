/*
 * Switches camera power through native GPIO and I2C calls, keeping the on flag, the switch-on time
 * and the one-time I2C flag in static fields.
 */
package com.valratra.pub;

import com.privevel.jni.ist_jni;

public class CameraPowerMgr
{
	private static CameraPowerMgr camelPowerMgr = null;
	private static boolean isOpenPower = false;
	private static long tmOpenTime = 0;
	private static boolean haveSend192 = false;
	
	public static CameraPowerMgr getInstance()
	{
		if (camelPowerMgr == null)
		{
			camelPowerMgr = new CameraPowerMgr();
		}
		return camelPowerMgr;
	}

	/**
	 * Any exception during the wait, an interrupt included, is swallowed.
	 */
	public void SLEEP(int ms)
	{
		try
		{
			Thread.sleep(ms);
		} catch (Exception exp)
		{
		}
	}
	
	public String OpenPower()
	{
		return OpenPower("F0");
	}
	
	public String OpenPower(String VDDIO)
	{
		// A call within 6000 ms of the last switch-on returns "haveopen" and changes no pins. For
		// example, after opening at t=0, a call at t=5000 is skipped, and a call at t=6000 runs
		// the full sequence.
		if (isOpenPower && System.currentTimeMillis() - tmOpenTime < 6000)
		{
			ist_jni.log("OpenPower isOpenPower="+isOpenPower+ " DiffTime=" + (System.currentTimeMillis() - tmOpenTime));
			return "haveopen";
		}
		
		ist_jni.setGpio(225, 0); // Power
		// The I2C command is sent once per process, because ClosePower does not clear haveSend192.
		if (!haveSend192)
		{
			ist_jni.I2COpenCamPower(this,(VDDIO == null || VDDIO.length() < 2) ? "F0" : VDDIO);
			SLEEP(50);
			haveSend192 = true;
		}
		ist_jni.setGpio(227, 0); // CamZero
		ist_jni.setGpio(228, 0); // CamPD
		SLEEP(50);
		ist_jni.setGpio(0, 255);
		SLEEP(100);
		isOpenPower = true;
		tmOpenTime = System.currentTimeMillis();
		return "ok";
	}

	public String ClosePower()
	{
		isOpenPower = false;
		ist_jni.setGpio(225, 1); // Power
		ist_jni.setGpio(227, 1); // CamZero
		ist_jni.setGpio(228, 1); // CamPD
		return "OK";
	}

	public int CloseCamera192()
	{
		ist_jni.setGpio(0,241);
		return 0;
	}
}
