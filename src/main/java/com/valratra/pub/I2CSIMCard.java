/*
 * Reads a SIM card's ICCID and IMSI and writes numbers to it through native I2C calls in ist_jni,
 * using one shared instance. On a "GZ" device, reads go through gzGetSimInfo and writeNumber does
 * nothing. Other devices first call BoxManager.doBluetoothLogic, then power the SIM on, read or
 * write, and power it off on failure. A leading "-" marks an error code: "-9" means the Bluetooth
 * link is down, "-99" a failed power-on, "-100" a null read and "-101" an exception.
 */
package com.valratra.pub;

import android.util.Log;

import com.privevel.jni.ist_jni;

import java.io.UnsupportedEncodingException;

public class I2CSIMCard {
	private static I2CSIMCard rwsimcard = null;
	
	public static I2CSIMCard getInstance(){
    	if(rwsimcard==null){
    		rwsimcard = new I2CSIMCard();
    		"dev/ttyS4".getBytes();
    		
    	}
    	return rwsimcard;
    }
	
	/**
	 * Swaps each pair of characters, so "1234" becomes "2143"; with an odd length the last
	 * character is dropped, so "12345" also gives "2143".
	 */
	private   String swapHL(String s) {
		int i = 0;
		String s2 = "";
		while (i < s.length() - 1) {
			s2 = s2 + s.charAt(i + 1);
			s2 = s2 + s.charAt(i + 0);
			i += 2;
		}
		return s2;
	}
	/**
	 * Returns "" unless the text is longer than 30 characters and has a comma after position 0.
	 * The ICCID is the text before the comma minus four characters, pair-swapped. The IMSI is
	 * characters 3 to 17 of the pair-swapped text after the comma.
	 */
	private  String gzGetSimInfo(String nReadType) {
		String CardId = "";

		byte[] IMSI = new byte[60];
		String ss = null;
		try {
			ss = new String(IMSI, "US-ASCII");
		} catch (UnsupportedEncodingException e2) {
		}

		if (ss == null || ss.length() <= 30) {
			return "";
		}

		int x = ss.indexOf(',');
		if (x > 0) {
			String iccid = ss.substring(0, x - 4);
			iccid = swapHL(iccid);
			String imsi = ss.substring(x + 1);
			imsi = swapHL(imsi);
			imsi = imsi.substring(3, 18);

			Log.i("iccid", iccid);
			Log.i("imsi", imsi);

			if ("iccid".equals(nReadType)) {
				CardId = iccid;
			} else {
				CardId = imsi;
			}
			
		}

		return CardId;

	}
	
	public  String readICCID19(int com) {
		String r="";
		String am = ist_jni.whoami();
		if("GZ".equals(am))
		{
			r= gzGetSimInfo("iccid");
		}
		else
		{
			r= readICCID(com);
		}
		// Cuts the result to 19 characters, so a 20-character ICCID loses its last one.
		if (r.length()>19)
			r=r.substring(0, 19);
		return r;
		
	}
	public  String readICCID(int com) {
		String iccid="";
		int i = 0;
		// Tries up to three times and sleeps 1 s after each result whose length is not 19 or 20.
		// Short error codes such as "-99" count as failures, and after three of them the last
		// result is returned.
		while (true) {
			if (i == 3)
				break;
			iccid=readICCIDConvert(com);
			String _DATA=iccid;
			int len=_DATA.length();
			System.out.println(len);
			if (len<19 || len>20)
			{
				i++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("while----------------------------");
			}
			else
			{
				if(!iccid.equalsIgnoreCase(" ")){
					break;
			
				}else{
	
				}
			}
		}
		return iccid;
	}
	
	
	public  String readICCIDConvert(int com) {
		int nRet = -101;
		String iccid = "";
		try {
			String am = ist_jni.whoami();
			if("GZ".equals(am))
			{
				return gzGetSimInfo("iccid");
			}
			else
			{
				if (!BoxManager.getInstance().doBluetoothLogic()){
					iccid="-9";
				}else{

					nRet = ist_jni.I2CPowerOnSIM(this);
					if (nRet < 0) {
						iccid = "-99";
					} else {
						iccid = ist_jni.I2CReadSIMCCID(this, com);
						if (iccid == null) {
							nRet = powerOffSIM();
							iccid = "-100";
						} else {
							if (iccid.startsWith("-")) {
								nRet = powerOffSIM();

							}	
						}
					}
					// On a "CB" device over Bluetooth, any error code becomes "-9" when the link
					// is no longer connected.
					if (iccid.startsWith("-") && "CB".equalsIgnoreCase(ist_jni.whoami()) && BoxManager.getInstance().getConnectType()==BoxManager.TYPE_BLUETOOTH)
					{
						if(BoxManager.STATE_CONNECTED != BoxManager.getInstance().getBluetoothConnectState ())
							iccid="-9";
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

			nRet = powerOffSIM();
			iccid = "-101";
		}finally{
			BoxManager.getInstance().doBluetoothLogicClose();
		}
        
		return iccid;

	}




	public  String readIMSI(int com) {
		String ts = "-101";
		String am = ist_jni.whoami();
		if("GZ".equals(am))
		{
			ts = gzGetSimInfo("imsi");
		}
		else
		{
			try {
				if (!BoxManager.getInstance().doBluetoothLogic()){
					ts="-9";
				}else{
					int nRet = ist_jni.I2CPowerOnSIM(this);
					// A failed power-on returns at once, after the finally block runs; the "-9"
					// replacement applies as in readICCIDConvert.
					if (nRet < 0) {
						ts = "-99";
						if (ts.startsWith("-") && "CB".equalsIgnoreCase(ist_jni.whoami()) && BoxManager.getInstance().getConnectType()==BoxManager.TYPE_BLUETOOTH)
						{
							if(BoxManager.STATE_CONNECTED != BoxManager.getInstance().getBluetoothConnectState ())
								ts="-9";
						}
						return ts;
					}
					ts = ist_jni.I2CReadSIMIMSI(this, com);
					if (ts == null) {
						nRet = powerOffSIM();
						ts = "-100";
					} else {
						if (ts.startsWith("-")) {
							nRet = powerOffSIM();

						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();

				int nRet = powerOffSIM();
				ts = "-101";
			}finally{
				BoxManager.getInstance().doBluetoothLogicClose();
			}
		}
		return ts;
	}
	
	
	private int powerOffSIM() {
		int nRet = 0;
		try {
			nRet = ist_jni.I2CPowerOffSIM(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return nRet;
	}


	/**
	 * Returns 0 on a "GZ" device without writing, -99 when doBluetoothLogic fails, -1 on an
	 * exception, and otherwise the native result.
	 */
	public  int writeNumber(int com, String IMSI, String SMSCNumber,
			String mobileNumber) {
		int nRet = 0;

		String am = ist_jni.whoami();
		if("GZ".equals(am))
		{
			return nRet;
		}
		
		try {
			if (!BoxManager.getInstance().doBluetoothLogic()){
				return -99;
			}
			nRet = ist_jni.I2CWriteSIMData(this, com, IMSI, SMSCNumber,
					mobileNumber);
		} catch (Exception ex) {
			ex.printStackTrace();
			nRet = -1;
		}
		
		// A negative result while a "CB" device's Bluetooth link is down becomes -99 and skips the
		// power-off; every other result, success included, powers the SIM off.
		if (nRet< 0 && "CB".equalsIgnoreCase(ist_jni.whoami()) && BoxManager.getInstance().getConnectType()==BoxManager.TYPE_BLUETOOTH)
		{
			if(BoxManager.STATE_CONNECTED != BoxManager.getInstance().getBluetoothConnectState ()){
				nRet=-99;
			}else{
				powerOffSIM();
				BoxManager.getInstance().doBluetoothLogicClose();
			}
		}else{
			powerOffSIM();
			BoxManager.getInstance().doBluetoothLogicClose();
		}
			

		return nRet;
	}

	
	/**
	 * Reads an ICCID on port 1 through a new instance, not the shared one.
	 */
	public static void main(String agrv[])
	{
		I2CSIMCard simcard = new I2CSIMCard();
		simcard.readICCID(1);
		System.out.print("读写卡结束.....!");
	}
	
	
}
