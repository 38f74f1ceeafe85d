/*
 * Implements the reader protocol on top of a byte transport that subclasses supply through
 * sendCmdData and a receiving thread. sendCmd clears the shared state, sends a framed command and
 * polls mResult. The receiver sets mResult once checkData finds a complete frame in mData with a
 * valid checksum. Command 7 is paged: getPack requests page n, and recvPackData checks each page
 * in mDataExt and appends its payload to mData. It then requests the next page, stopping at the
 * one marked 0xff. The public calls treat status 0x90 as success and read answers at fixed offsets
 * of mData.
 */
package com.telvetor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class BltBase {
	protected static final int Suc_RecvContinue	=	0;
	protected static final int Suc_RecvOk	=	Suc_RecvContinue+1;
	protected static final int Err_CheckHead	=	Suc_RecvOk+1;
	protected static final int Err_CheckCrc	=	Err_CheckHead+1;
	
	protected BluetoothAdapter mBltAdapter;
	
	protected String mAddr1 = null;
	
	protected String mAddr = "";
	
	protected Timer mTimer = null;
	
	protected TimerTask mTimerTask = null;
	
	public Context mContext = null;
	
	/**
	 * 0 means no answer yet. Otherwise it holds the frame's status byte, 0x41 for a bad checksum,
	 * or -1 after the link failed.
	 */
	protected int mResult = 0;							
	protected int mPos = 0;
	protected int mDataLen = 0;
	/**
	 * mPos is the fill level. mDataLen is the length field from the frame header and stays 0 until
	 * the header is read.
	 */
	protected byte[] mData = new byte[3000];
	public InvsIdCard mInvsIdCard = null;

	protected IClientCallBack mCallback = null;

	protected ReentrantReadWriteLock mRxLock = new ReentrantReadWriteLock();	

	protected int m_iRecvLen = 0;

	protected int mValue = 0;

	protected byte[] mParam = null;							

	protected int mPosExt = 0;
	protected int mPackNum = 0;
	protected byte[] mDataExt = new byte[3000];

	protected byte[] mWlt = null;							
	
	/**
	 * Set to 7 while a paged read runs, so the receiver routes bytes into mDataExt; recvCmdResult
	 * resets it.
	 */
	protected int mCmd = 0;
	
	public class BaseThread extends Thread{
		public volatile boolean mOver = false;
		/**
		 * interrupted() clears the interrupt flag, so mOver keeps the stop request after the first
		 * check.
		 */
		public boolean isOver(){
			return interrupted() || mOver;
		}
		public void over(){
			interrupt();
			mOver = true ;
		}
		
	}
	
	protected void callOnBtState(boolean bt_open){
		if (mCallback != null)  mCallback.onBtState(bt_open);
	}
	
	protected void stopTimer(){
		if (mTimer!=null){
			mTimerTask.cancel();
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
	}
	
	protected void startTimer(int timeOut){
		
		// Uses a daemon timer. On expiry it clears itself and reports the link as down.
		mTimer = new Timer(true);
		mTimerTask = new TimerTask(){
			public void run() {
				mTimerTask.cancel();
				mTimer.cancel();
				mTimer = null;
				mTimerTask = null;
				if (mCallback !=null) mCallback.onBtState(false);
			}
		};
		mTimer.schedule(mTimerTask,timeOut);
	}

	protected void clearData(){
		// The write lock is reentrant, so checkData can call this while the receiver already holds
		// the lock.
		mRxLock.writeLock().lock();			
		mPos = 0;
		mDataLen = 0;
		m_iRecvLen = 0;
		mResult = 0;
		mRxLock.writeLock().unlock();
	}
	
	
	/**
	 * Length bytes 5 and 6 are big-endian. For example, 0x01 and 0x04 give 260, so the frame is
	 * complete at mPos 267 and the checksum covers 262 bytes from offset 5. The header is checked
	 * once, at 7 bytes, and a bad header discards everything.
	 */
	int checkData()
	{
		int iRet = Suc_RecvContinue;
		if (mPos < 5) mDataLen = 0;
		else {
			if ((mDataLen == 0) && (mPos >= 7))
			{
				
				if (!InvsUtil.checkHead(mData)) {
					clearData();
					return Suc_RecvContinue;
				}
				mDataLen = ((0xff & mData[6]) + ((0xff & mData[5]) << 8));
				
			}
			if ((mPos - 7) >= mDataLen)
			{
				if (InvsUtil.ChkSum(mData, 5, mDataLen + 2) != 0) iRet = Err_CheckCrc;
				else   iRet = Suc_RecvOk;
			}
		}
		return iRet;
	}
	
	private void clearDataExt(){
		mPosExt = 0;
	}
	
	/**
	 * Page 0 starts a new transfer, so it also empties mData and resets the page counter. Every
	 * request resets the page buffer.
	 */
	protected boolean getPack(int iPack){
		boolean bRet = false;
		if (iPack == 0) {
			clearData();
			mPackNum = 0;
		}
		clearDataExt();
		byte[] pack = {(byte) 0xE1, (byte) iPack, 0x32};
		pack = InvsUtil.CmdData(pack);
		bRet = sendCmdData(pack);
		if (bRet) bRet = true;
		return bRet;
	}
	
	/**
	 * A page starts with 0xCC, the page number and a payload length n, and its 4+n bytes are
	 * checksummed together; for example, n = 200 waits for 204 bytes. A wrong first byte empties
	 * mData. A page that would overflow mData, or whose follow-up request fails, is reported as a
	 * checksum error.
	 */
	int recvPackData(){
		int iRet = Suc_RecvContinue;
		int iLen ;
		int iPack;
		if ((0xff & mDataExt[0]) != 0xcc) clearData();
		else {
			if (mPosExt < 3);
			else {
				iPack = 0xff & mDataExt[1];
				iLen = 0xff & mDataExt[2];
				if (mPosExt < (4+iLen));
				else {
					if (InvsUtil.ChkSum(mDataExt, 0, (4+iLen)) != 0) iRet = Err_CheckCrc;
					else if (iLen > mData.length - mPos) iRet = Err_CheckCrc;
					else {
						System.arraycopy(mDataExt, 3, mData, mPos, iLen);
						mPos += iLen;
						if (iPack!=0xff) {
							mPackNum++;
							if (!getPack(mPackNum)) iRet = Err_CheckCrc;
						}else iRet =  Suc_RecvOk;
					}
				}
			}
		}
		return iRet;
	}
	
	
	/**
	 * Command 1 uses action "invs.blt1" and all other commands use "invs.blt". Payload extras go
	 * only with exc true, for commands 6, 8 and 21, and broadcast errors are swallowed.
	 */
	protected void sendMsg(int cmd,boolean exc) {
		Intent intent = new Intent();
		intent.setAction("invs.blt");
		intent.putExtra("cmd", cmd);
		intent.putExtra("tag", exc);
		if (exc&&cmd==6) intent.putExtra("InvsIdCard", mInvsIdCard);
		if(exc&&cmd==8) intent.putExtra("value", mValue);
		if(exc&&cmd==21) intent.putExtra("param", mParam);
		if (cmd==1) {
			intent.setAction("invs.blt1");
		}
		try {
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	
	protected abstract void disconnectBt();
	
	protected abstract boolean sendCmdData(byte[] cmd);
	
	/**
	 * Polls every 100 ms and returns 0 if no answer arrives within time_out.
	 */
	private int recvCmdResult(int time_out){
		long iTick = SystemClock.uptimeMillis();
		while((SystemClock.uptimeMillis()-iTick)<time_out){
			SystemClock.sleep(100);
			if (mResult!=0) break;
		}
		mCmd = 0;
		return mResult;
	}
	
	protected int sendCmd(int cmd, int iTimeout) {
		byte[] pack;
		boolean bRet;
		// Clearing first keeps an earlier command's result from ending this wait. For command 7,
		// mCmd is set before the first page is requested.
		clearData();
		if (cmd==7) {
			mCmd = cmd;
			bRet = getPack(0);
		} else {
			pack = InvsUtil.getCmdData(cmd, mParam);
			bRet = sendCmdData(pack);
			if(!bRet) return -1;
		}
		return recvCmdResult(iTimeout);
	}
	
	public int findCardCmd(){
		return sendCmd(4, 500);
	}
	
	public int SelCardCmd(){
		return sendCmd(5, 500);
	}
	
	public boolean wakeupCmd(){
		return sendCmd(23, 500)==0x90;
	}
	
	/**
	 * Reuses the photo from the last successful read; otherwise it reads the card and returns ""
	 * on failure.
	 */
	public String readPhoto(){
		if (mWlt==null) {
			int iRet = readCardCmd();
			if (iRet!=0x90) return "";
		}
		return Base64.encodeToString(mWlt, Base64.DEFAULT);
	}
	
	public int readCardCmd(){
		boolean bDes = false;
		int iRet = 0;
		mWlt = null;
		if (bDes) {
			if (getKey1()==null) return iRet;
			iRet = sendCmd(22, 2500);
		}else {
			iRet = sendCmd(6, 2500);
		}
		if(iRet==0x90) {
			if (bDes) {
				try {
					InvsDes3 des = new InvsDes3();
					byte []des3_data = new byte[256];
					System.arraycopy(mData, 14, des3_data, 0, des3_data.length);
					des3_data = InvsDes3.des3DecodeCBC(mParam, null, des3_data);
					System.arraycopy(des3_data, 0, mData, 14, des3_data.length);
				} catch (Exception e) {
					return 0;
				}
			}
			mInvsIdCard = InvsUtil.IdCardByte2String(mData);
			mWlt = mInvsIdCard.wlt;
		}
		return iRet;
	}
	
	public InvsIdCard readCard(){
		int iRet = readCardCmd();
		if(iRet==0x90) return mInvsIdCard;
		return null;
	}
	
	/**
	 * The key that getKey1 leaves in mParam encrypts an XML certificate with 3DES CBC, and the
	 * result is returned in Base64. "mac" is mAddr1 if set, otherwise mAddr.
	 */
	public Map readCert(){
		mWlt = null;
		Map map = new HashMap();
		if (getKey1()==null) {
			sendMsg(6, false);
			map.put("resultFlag", -1);			
			map.put("errorMsg", "失败");		
			if (mAddr1==null)  map.put("mac",mAddr);
			else map.put("mac",mAddr1);
			map.put("resultContent", null);
		}else {
			int iRet = readCardCmd();
			if(iRet==0x90) {
				map.put("resultFlag", 0);
				map.put("errorMsg", "成功");
				if (mAddr1==null)  map.put("mac",mAddr);
				else map.put("mac",mAddr1);
				String cert = "<certificate>\r\n";
				cert += "<partyName>"	+ mInvsIdCard.name 		+ "</partyName>\r\n";
				String gender = "0";
				// gender is "1" only when sex matches this literal.
				if (mInvsIdCard.sex.equalsIgnoreCase("男")) gender = "1";
				cert += "<gender>"		+ gender 				+ "</gender>\r\n";
				cert += "<nation>"		+ mInvsIdCard.nation 	+ "</nation>\r\n";
				cert += "<bornDay>"		+ mInvsIdCard.birth 	+ "</bornDay>\r\n";
				cert += "<certAddress>"	+ mInvsIdCard.address 	+ "</certAddress>\r\n";
				cert += "<certNumber>"	+ mInvsIdCard.idNo 		+ "</certNumber>\r\n";
				cert += "<certOrg>"		+ mInvsIdCard.police 	+ "</certOrg>\r\n";
				cert += "<effDate>"		+ mInvsIdCard.start 	+ "</effDate>\r\n";
				cert += "<expDate>"		+ mInvsIdCard.end 		+ "</expDate>\r\n";
				cert += "</certificate>\r\n";
				try {
					InvsDes3 des = new InvsDes3();
					byte []des3_data = null;
					des3_data = InvsDes3.des3EncodeCBC(mParam, null, cert.getBytes("utf8"));
					cert = Base64.encodeToString(des3_data, Base64.DEFAULT);
				} catch (Exception e) {
					map.put("resultFlag", -1);			
					map.put("errorMsg","fail");		
					if (mAddr1==null)  map.put("mac",mAddr);
					else map.put("mac",mAddr1);
					map.put("resultContent", null);
					return map;
				}
				map.put("resultContent", cert);
			}else{
				map.put("resultFlag", -1);			
				map.put("errorMsg", "失败");		
				map.put("mac",mAddr);		
				if (mAddr1==null)  map.put("mac",mAddr);
				else map.put("mac",mAddr1);
				map.put("resultContent", null);
			}
		}
		return map;
	}
	
	public int readAppCmd(){
		return sendCmd(15, 500);
	}
	
	/**
	 * Only a 16-byte key is sent; any other length broadcasts command 20 as failed.
	 */
	public boolean setKey(byte []key){
		boolean ok = false;
		if (key.length!=16) {
			sendMsg(20, false);		
		}else {
			setParam(key);
			if (sendCmd(20, 1500)==0x90) {
				ok = true;
			}
		}
		return ok;
	}
	
	public byte[] getKey(){
		byte []key = null;
		int iRet = sendCmd(21, 1500);
		// The key is mDataLen-4 bytes starting at index 10; for example, mDataLen 20 gives 16
		// bytes. It stays in mParam, so getCmdData includes it in later commands.
		if (iRet==0x90 && mDataLen>=4 && mDataLen-4<=mData.length-10) {
			mParam = new byte[mDataLen-4];
			System.arraycopy(mData, 10, mParam, 0, mParam.length);
			key = mParam;
		}
		return key;
	}
	
	public byte[] getKey1(){
		byte []key = null;
		int iRet = sendCmd(21, 1500);
		if (iRet==0x90 && mDataLen>=4 && mDataLen-4<=mData.length-10) {
			mParam = new byte[mDataLen-4];
			System.arraycopy(mData, 10, mParam, 0, mParam.length);
			key = mParam;
		}
		return key;
	}
	
	public boolean testDev(){
		boolean ok = false;
		int iRet = sendCmd(16, 500);
		if (iRet==0x90) {
			// The value is the unsigned byte at index 10.
			mValue = mData[10]&0xff;
			ok = true;
		}
		return ok;
	}
	
	public int readBat(){
		int iValue = -1;
		int iRet = sendCmd(8, 500);
		if (iRet==0x90) {
			mValue = mData[10]&0xff;
			iValue = mValue;
		}
		return iValue;
	}
	
	public void setCallBack(IClientCallBack callback){
		mCallback = callback;
	}
	
	public void setParam(byte []data){
		mParam = data ;
	}
}
