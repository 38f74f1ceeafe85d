package com.valratra.pub;

import com.linkage.BJBSSActivity.LoginActivity;

/**
 * Singleton facade; every call is forwarded unchanged to one LoginActivity instance, so return
 * codes and output arrays follow its contract.
 */
public class AudioKey {
	private static AudioKey audioKey = null;
	private LoginActivity ak = null;
	private AudioKey(){
		ak = new LoginActivity();
	}
	
	/**
	 * Lazy creation is unsynchronized, so two threads calling this for the first time may each
	 * build an instance.
	 */
	public static AudioKey getInstance(){
    	if(audioKey==null){
    		audioKey = new AudioKey();
    		
    	}
    	
    	return audioKey;
    }
	
	//功能：读取音频钥匙的设备sn和deviceNo
	//参数：sn:钥匙的设备号，最大128位的字符  用于存储得到的钥匙的设备号
    //		snLen:钥匙的设备号信息包含的字符长度 用于存储得到的钥匙的设备号数据的长度  
    //		deviceNo:用于存储得到的设备信息数据
    //		deviceLen:用于存储得到的设备信息数据的长度
	//返回值：0 成功  -1超时    非0和-1的情况都是错误情况
	public long getSN (byte[] sn,long[] snLen,byte[] deviceNo,long[] deviceLen) 
	{
		// Results are written into the caller's arrays; the one-element long arrays act as
		// out-parameters for the lengths.
		return ak.getSN(sn, snLen, deviceNo, deviceLen);
	}
	
	//功能：设置音频钥匙的pin码，密码
	//参数：pin:要设置钥匙的pin值，最大128位的字符 
    //		pinLen:设置钥匙的pin值包含多少位的字符 用于设置钥匙的pin值数据的长度
    //		sn:返回钥匙的唯一编号，最大128位的字符 用于存储得到的钥匙的唯一编号
    //		snLen:钥匙的唯一编号包含多少的字符 用于存储得到的钥匙的唯一编号数据的长度  
	//返回值：0 成功  -1超时    非0和-1的情况都是错误情况
    public long getSNByPin(byte[] pin, long pinLen, byte[] sn, long[] snLen)
	{
		return ak.getSNByPin(pin, pinLen, sn, snLen);
	}
    //功能：获取音频钥匙的随机数
	//参数：randomNumber:得到128位的随机数  用于存储得到128位的随机数内容
	//     randomNumberLen:随机数的长度
	//返回值：0 成功  -1超时    非0和-1的情况都是错误情况
    public long getRandom(byte[] randomNumber,long randomNumberLen){
    	return ak.getRandom(randomNumber,randomNumberLen);
    }
    
	//功能：初始化密码
	//参数：password:初始化的密码，最大128位字符 用于存储初始化的密码
    //		passwordLen:初始化密码包含多少的字符 用于存储初始化密码数据的长度
	//返回值：0 成功  -1超时    非0和-1的情况都是错误情况
	public long resetPassword(byte[] password,long passwordLen)
	{
		return ak.resetPassword(password,passwordLen);
	}
	
    /**
     * Passes flag straight through; the result has the same meaning as the underlying call.
     */
    public long isOpenPassword(int flag){
    	return ak.isOpenPassword(flag);
    }
    //功能：释放音频钥匙资源
	//返回值：0 成功  -1超时    非0和-1的情况都是错误情况
    public long releaseAudioResource(){
    	return ak.releaseAudioResource();
    }
    
}
