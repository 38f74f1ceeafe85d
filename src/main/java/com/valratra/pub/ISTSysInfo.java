/*
 * Reads battery, charging, board-version and cellular information by combining Android system
 * properties with native ist_jni GPIO, ADC and I2C calls. The power hardware version from
 * getHardWarePowerVer chooses the method: version 1 uses the channel chosen by bIsUseI2C, and
 * other boards use GPIO lines and the ADC. GetBatVStat stores its result in nBatVStat, and
 * GetBatCDState reads that field back on non-version-1 boards, so it must run after GetBatVStat.
 * The object is a lazily created singleton, and the serial ID is cached in a static field.
 */
package com.valratra.pub;

import android.os.SystemProperties;

import com.privevel.jni.ist_jni;

public class ISTSysInfo {
	
	private static ISTSysInfo    mySysInfo = null;
	/**
	 * Read once in the constructor. A value of 0 selects the I2C-named native calls; any other
	 * value selects setGpio command codes.
	 */
	private int 		         bIsUseI2C = 1; //电池板使用I2C通讯
	
	private static String ISTNoId     = null;
	
	/**
	 * Last result of GetBatVStat: a percentage, 0, -99 or -100. GetBatCDState turns it into a
	 * state code.
	 */
	private int                  nBatVStat = 0; //电池状态码
	/*
	 * 锂电池的基准电压
	 */
	private int                  nVBase = 0;
	
	private ISTSysInfo()
	{
		//persist.service.battery.usei2c 1 1使用I2C通讯 0不使用I2C通讯
		bIsUseI2C  = SystemProperties.getInt("persist.service.battery.usei2c", 1);
	}
	
	/**
	 * The property overrides the default of 350 on version 1 boards and 680 on others; the same
	 * property name is read in both cases.
	 */
	private int getVBase()
	{
	   int nBase = 0;
	   if(this.getHardWarePowerVer () == 1)
	   {
		  nBase = SystemProperties.getInt("persist.service.ist.basedianya", 350); 
	   }else
	   {
		  nBase = SystemProperties.getInt("persist.service.ist.basedianya", 680);
	   }
	   return nBase;
	}
	
	public static ISTSysInfo getInstance()
	{
       if(mySysInfo == null)
       {
    	   mySysInfo = new ISTSysInfo();
       }
       return mySysInfo;
	}
	
	public int getHardWarePowerVer()
	{
		return  SystemProperties.getInt("persist.service.HardWare.Power", 1);
	}
	
	
	public boolean isIstService()
	{
		String root = SystemProperties.get("ro.build.display.id");
		if(root != null && root.startsWith("IST"))
			return true;
		return false;
	}
	
	/**
	 * 取显示忆标记
	 */
	public String getDevDisplayId()
	{
		return SystemProperties.get("ro.build.display.id");
	}
	
	/**
	 * 设置OV9650电压
	 * @return
	 */
	public int setOv9650DianYa()
	{
		// Only the low four bits are sent, so a value of 0x1A becomes 0xA; the first byte is 1,
		// and only the first 2 of the 16 bytes are written.
		int nOv9650DianYa = SystemProperties.getInt("persist.service.ov9650dianya", 15);
		byte[] data = new byte[16];
		data[0]='\1';
		data[1]=(byte) (nOv9650DianYa&0xf);
		return ist_jni.writeToDevice("/dev/leds", data, 2);
	}
	
	/**
	 * 电池初始化
	 * @return
	 */
	public int BatteryInit()
	{
		// Boards other than version 1 return 1 without touching the hardware.
		int nRet =1 ;
		if(this.getHardWarePowerVer() == 1)
		{
			if(this.bIsUseI2C == 0)
			{
				nRet = ist_jni.I2CBatteryInit(this);
			}else
			{
				nRet = ist_jni.setGpio(0, 17);
			}
		}
		return nRet;
	}
	
	/**
	 * 读取电压
	 * @return
	 */
	public int Read6410ADCVoltage()
	{
		int nV = -100;
		if(this.getHardWarePowerVer()== 1)
		{
			nV = -100;
		}else
		{
			// Scales the raw ADC value to hundredths: 620 / 77.56 is about 7.99, which truncates
			// to 799. Version 1 boards always get -100.
			double nV1 = ((double) ist_jni.readADC(this))/ 77.56;
			nV = (int) (nV1*100);
		}
		return nV;
	}
	
	private void mSleep(int  mSecond)
	{
	     try 
	     {
			Thread.sleep(mSecond);
			
	     }catch(Exception ex)
	     {
	    	 
	     }
	     
	}
	
    /**
     * 读取充电指示灯状态，非0时等待30ms再读一次
     * @return
     */
	private int getBatDonLedStat()
	{
		// The second reading is the one returned, so a nonzero first value that drops to 0 within
		// 30 ms counts as 0.
		int nGpio = 0;
		if(ist_jni.getGpio(12) == 0)
		{
		  return 0;
		}
		mSleep(30);
		nGpio = ist_jni.getGpio(12);
		return nGpio;
	}
	
	/**
	 * 取充电状态
	 * @return
	 */
	public int GetBatVStat()
	{
        if(this.getHardWarePowerVer()== 1)
        {
        	return GetBatVStatByVer1();
        }
        //首先充电板的指示灯结果为0,不需要关断充电，根据指示灯重计算电量
        if(ist_jni.getGpio(35) == 0)
        {
        	nBatVStat = (int) Read6410ADCVoltage();
        	nVBase = this.getVBase();
        	// Gives a percentage between the base voltage and 820. With base 680 and a reading of
        	// 750, 100*70/140 = 50; results of 0 or below become 1, and results above 100 become
        	// 100.
        	nBatVStat = 100* (nBatVStat- getVBase())/(820-nVBase);
        	if(nBatVStat <= 0)
        	{
        		nBatVStat = 1;
        		return 1;
        	}
        	if(nBatVStat > 100)
        	{
        		nBatVStat = 100;
        	}
        	return nBatVStat;
        }
        //无电池的情况
		if(getBatDonLedStat() == 1)
		{
			ist_jni.setGpio(9, 0); //不充电
			nBatVStat = 0;
			return 0;
		}
		// Charging is switched on for one second so the LED can be checked again; every path below
		// switches it off again before returning.
		ist_jni.setGpio(9, 1);    //再充
		mSleep(1*1000);
		if(getBatDonLedStat() == 1)
		{
			//放电中
			nBatVStat = -99;
		}else
		{
			nBatVStat = (int)Read6410ADCVoltage();
			// A reading between 780 and 880 with the LED off gives -100; any other reading gives
			// -99.
			if(nBatVStat <= 880 && nBatVStat >= 780 )
			{
			   nBatVStat = -100;
			}else
			{
				nBatVStat = -99;
			}
		}
		ist_jni.setGpio(9, 0); //不充电
		return nBatVStat;
	}
	
	/**
	 * 取充电状态
	 * @return
	 */
	public int GetBatVStatByVer1()
	{
		int nStat = 0;
		if(this.bIsUseI2C == 0)
			nStat = ist_jni.I2CGetBatCDState(this);
		else
			nStat = ist_jni.setGpio(0, 36);
		// Native state 0 maps to -99, state 1 to -100, state 4 to a percentage, and any other
		// state to 0.
		if(nStat == 0)
			return -99;
		if(nStat == 1)
		    return -100;
		if(nStat == 4)
		{
		    int fV =-1;
		    // Because fV starts at -1, this block always runs, and the voltage is read on every
		    // state-4 call.
		    if(fV<=0)
		    {
		    	//充电状态不断读取电量进行判断
	            if(this.bIsUseI2C == 0)
	            	nStat =  ist_jni.I2CGetBatDianYaAll(this);
	            else
	            	nStat = ist_jni.setGpio(0, 33);
	            if(nStat < 0)
	            {
	            	return nStat;
	            }else
	            {
	            	// A raw value of 3500 gives fV = 385. Below 282 the method returns -1;
	            	// otherwise with base 350 it gives (385-350)*100/50 = 70, clamped to between 1
	            	// and 100.
	            	fV = (int)(nStat*1.1/10); //1.1是修正值
	            }
		    }
		    if(fV < 282)
		    {
		    	return -1;
		    }
	    	nVBase = this.getVBase();
	    	nStat = (fV-nVBase)*100/(400-nVBase);
	        	
	    	if(nStat<=0)
	    	{
	    		return 1;
	    	}
	    	if(nStat> 100)
	    		return 100;
	    	return nStat;
		}
		return 0 ;
	}
	
	/**
	 * 通过192的通道来读取电压
	 * @return
	 */
	public double GetBatDianYaBy192()
	{
		if(this.getHardWarePowerVer() != 1)
	    	return -1;
	    int nStat =-1;
	    if(this.bIsUseI2C == 0)
    	  nStat = ist_jni.I2CGetBatDianYaAll(this);
	    else
	      nStat = ist_jni.setGpio(0, 33);
	    
	    if(nStat <0)
	    	return nStat;
	    // Scales the raw value with the same 1.1 factor but divides by 1000, so 3500 gives 3.85.
	    // Negative raw values are returned unchanged, and boards other than version 1 get -1.
	    return (double)(nStat*1.1/1000);
	}
	
	/**
	 * Version 1 only; any other board gets -1 without a native call.
	 */
	public int GetBatCDDianLiu()
	{
		int nDL = -1;
		if(this.getHardWarePowerVer() != 1)
	    	return -1;
		if(this.bIsUseI2C == 0)
        	nDL = ist_jni.I2CGetBatCDDianLiu(this);
        else
        	nDL = ist_jni.setGpio(0, 35);
        return nDL;
	}
	
	public int GetBatFDDianLiu()
	{
		int nSC = -1;
		if(this.getHardWarePowerVer() != 1)
	    	return -1;
        if(this.bIsUseI2C == 0)
        	nSC =ist_jni.I2CGetBatFDDianLiu(this);
        else
        	nSC =ist_jni.setGpio(0, 34);
        return nSC;
	}
	
	/**
	 * 取电池扩展信息系统
	 * @return
	 */
	public int GetBatCDState(int bIsUseI2C)
	{
		int nStat = 1;
		if(this.getHardWarePowerVer() == 1)
		{   //根据当前状态来计算对应的值
			if(bIsUseI2C == 0)
		       nStat = ist_jni.I2CGetBatCDState(this);
			else
			   nStat = ist_jni.setGpio(0, 36);
			return nStat;
		}else
		{
			if(nBatVStat > 0)
		    {
		    	return 4;
		    }
			if(nBatVStat == -100)
			{
				return 1;
			}
			if(nBatVStat == 0)
			  return 2;
			if(nBatVStat == -99)
			  return 0;
		    return 0;
		}
	}
	
	/**
	 * 取bin文件模块的版本号
	 * @return
	 */
	public String getBinModuleVer(String moduleName)
	{
		return ist_jni.getBinVersion(moduleName);
	}
	
	/**
	 * 取版本号
	 * @return
	 */
	public String getVerseion()
	{
		return ist_jni.getVersion();
	}
	
	/*
	 * nDianLiu = 0-15, -99
	 */
	public int SetBatCDDianLiu(int nDianLiu)
	{
		if(this.getHardWarePowerVer() != 1)
	    	return -1;
		// -99 sends setGpio code 37 on both channels; any other value is clamped to 0..15 first,
		// so 20 becomes 15 and -5 becomes 0.
		if(nDianLiu == -99)
		{
			if(this.bIsUseI2C == 0)
				return ist_jni.setGpio(0, 37);
			else
				return ist_jni.setGpio(0, 37);  	
		}else
		{
		    if(nDianLiu > 15)
		    	nDianLiu = 15;
		    if(nDianLiu < 0)
		    	nDianLiu = 0;
		    if(this.bIsUseI2C == 0)
			  return ist_jni.I2CSetCDDianLiu(this, nDianLiu);
		    else
		      return ist_jni.setGpio(0, nDianLiu);
		}
	}
	
	
	/**
	 * The first call queries the native layer and caches the result, so later calls return the
	 * cached text. An ID starting with "08 05 00" is kept as is.
	 */
	public String GetIISTSeqId()
	{
	  if(ISTNoId != null)
		  return ISTNoId;
	  ISTNoId = ist_jni.I2CGetIISANumber(this);
	  if(ISTNoId.startsWith("08 05 00"))
	  {
		  return ISTNoId;
	  }else
	  {
		  // Removes the "08 05 " prefix and the spaces between the seven two-character groups: "08
		  // 05 11 22 33 44 55 66 77 " (27 characters) becomes "11223344556677".
		  if(ISTNoId.startsWith("08 05") && ISTNoId.length() == 27)
		  {
			  String tmp = ISTNoId.substring("08 05 ".length());
		      ISTNoId = tmp.substring(0, 2) + tmp.substring(3, 5) + tmp.substring(6, 8) +
		      tmp.substring(9, 11) + tmp.substring(12, 14) + tmp.substring(15, 17) + tmp.substring(18, 20);
		  }
		  return ISTNoId;
	  }
	}
	
	public String getCellID()
	{
		return ist_jni.getCellID();
	}
	
	public String getIMSI()
	{
		// Refreshes the native 3G state first so that the IMSI read next is current; getSignalVal
		// follows the same order.
		ist_jni.get3gStat(this);
		return ist_jni.getIMSI();
	}
	
	public String getSignalVal()
	{
		ist_jni.get3gStat(this);
		return ist_jni.getSignalVal();
	}
	
	public String get3GRealTimeSIG()
	{
		// Queries the modem tty directly for a live signal value, without the get3gStat refresh.
		return ist_jni.get3gQD("/dev/ttyUSB1");
	}
}
