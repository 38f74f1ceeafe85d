/*
 * Opens an RFCOMM link to a Bluetooth reader by address and feeds its replies into the frame
 * buffers that BltBase shares. connectBt runs the steps in a fixed order: initialize gets the
 * adapter, initSock builds the socket, connSock connects it and opens the streams, and then a
 * RecvThread starts. The caller's thread writes commands through sendCmdData. RecvThread reads,
 * appends bytes under mRxLock, and sets mResult once a frame validates. If a read fails, the
 * thread tears the link down itself.
 */
package com.telvetor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Blt2 extends BltBase{

	/**
	 * Holds 0 while a connect is pending, 1 after success and -1 after failure. It is volatile
	 * because the connect thread writes it and connSock polls it.
	 */
	private volatile int mConnect = 0;

	private BluetoothSocket mSocket = null;						
	private OutputStream os = null;								
	private InputStream is = null;								
	
	RecvThread mRecvThread = null;
	
	public Blt2(Context context){
		mContext = context;
	}
	
	public boolean initialize(){
		boolean ok = true;
        mBltAdapter = BluetoothAdapter.getDefaultAdapter();
	       if (mBltAdapter == null){
	            ok = false;
	        }else {
	            if (!mBltAdapter.isEnabled()){
	                mBltAdapter.enable();
	            }
	        }
		return ok;
	}
	
	private boolean initSockByReflection(BluetoothDevice blueDev){
		boolean ok = false;
		try {												
			Method createMethod = blueDev.getClass().getMethod("createRfcommSocket",new Class[] { int.class });
			mSocket = (BluetoothSocket) createMethod.invoke(blueDev, 1);
			ok = true;
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {}
		return ok;
	}
	
	/**
	 * Discovery is cancelled before connecting because a running scan slows connections. The
	 * reflective channel-1 socket is used only when creating the insecure service-record socket
	 * throws.
	 */
	private boolean initSock(String bluetoothAddress){
		boolean ok = true;
		mBltAdapter.cancelDiscovery();
		BluetoothDevice blueDev = mBltAdapter.getRemoteDevice(bluetoothAddress);	
		try {
			mSocket = blueDev.createInsecureRfcommSocketToServiceRecord(InvsUid.MY_UUID);
		} catch (IOException e) {
			ok = initSockByReflection(blueDev);							
		}
		return ok;
	}
	
	/**
	 * connect() blocks, so it runs on its own thread while this one checks mConnect every 150 ms.
	 * After 101 checks without an answer (about 15 s) it gives up.
	 */
	private boolean connSock(){
		boolean ok = false;
		Thread t = new Thread(){
			public void run() {
				try {
					mSocket.connect();
					mConnect = 1;
				} catch (IOException e) {
					mConnect = -1;
				}
			}
		};
		mConnect = 0;
		t.start();
		int iCount = 0;
		while(true){
			SystemClock.sleep(150);
			if (mConnect != 0) {
				if (mConnect!=-1) {
					try {
						os = mSocket.getOutputStream();
						is = mSocket.getInputStream();
						ok = true;
					} catch (IOException e) {}
				}
				break;
			}
			iCount++;
			if (iCount>100) {
				break ;
			}
		}
		if (!ok) {
			// closing the socket also ends a connect still waiting in t
			try {
				mSocket.close();
			} catch (IOException e) {}
		}
		return ok;
	}
	
	
	/**
	 * Runs under the write lock so the receive thread is never halfway through the buffers.
	 * Closing the socket also makes a blocked read throw, which ends that thread. Clearing mWlt
	 * makes readPhoto read the card again.
	 */
	@Override
	public void disconnectBt() {
		mWlt = null;
		mRxLock.writeLock().lock();
		if(mSocket!=null){
			try {
				if(os!=null) os.close();
				if(is!=null) is.close();
				mSocket.close();
			} catch (Exception e) {
			}
			os = null;
			is = null;
			mSocket = null;
		}
		mRxLock.writeLock().unlock();
	};
	
	public boolean connectBt(String bluetoothAddress) { 
		boolean ok = false;
		mWlt = null;
		if(bluetoothAddress==null||bluetoothAddress==""||!BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
			callOnBtState(false);
		}else{
			// Such an address is connected under the "00:0E:0E" prefix with the rest kept. For
			// example, 00:0E:0B:12:34:56 becomes 00:0E:0E:12:34:56. The caller's form stays in
			// mAddr1, which readCert reports as the mac.
			if (bluetoothAddress.indexOf("00:0E:0B")==0) {
				mAddr1 = bluetoothAddress;
				bluetoothAddress = "00:0E:0E"+mAddr1.substring(8);
			}
		    else mAddr1 = null;
			mAddr = bluetoothAddress;
			if (!initialize()) callOnBtState(false);
			else if (!initSock(bluetoothAddress)) callOnBtState(false);
			 else if (!connSock()) callOnBtState(false);	
			 else {
				 ok = true;
				 mRecvThread = new RecvThread();
				 mRecvThread.start();
			}
		}
		return ok;
	};
	
	protected boolean sendCmdData(byte[] cmd) {
		boolean ok = false;
		try {
			os.write(cmd, 0, cmd.length);
			ok = true;
		} catch (IOException e) {
		}
		return ok;
	}
	
	
	
	public class RecvThread extends BltBase.BaseThread{
		int m_iBufLen = 4096 ;
		public RecvThread(){
			super();
		}
		@Override
		public void run(){
			callOnBtState(true);
			while(!isOver()){
				recvData();
			}
			callOnBtState(false);
		}
		public void recvData() {
			int iRecvLen;
			byte[] btData;
			try {

				// Read from the InputStream
				btData = new byte[m_iBufLen];
				iRecvLen = is.read(btData, 0, m_iBufLen);
				mRxLock.writeLock().lock();
				// For command 7, bytes collect in mDataExt, and the joined frame is checked only
				// when recvPackData has appended the last page. mResult becomes the status byte at
				// index 9, or 0x41 on a checksum error, which ends the wait in recvCmdResult.
				if (mCmd == 7){
					if (iRecvLen > mDataExt.length - mPosExt) iRecvLen = mDataExt.length - mPosExt;
					System.arraycopy(btData, 0, mDataExt, mPosExt, iRecvLen);
					mPosExt+=iRecvLen;
					switch(recvPackData()){
					case Suc_RecvOk:switch(checkData()){
					case Suc_RecvOk:mResult = 0xff&mData[9];break;
					case Err_CheckCrc:mResult = 0x41;;
					}break;
					}
				}else {
					// A read of 0 or -1 bytes discards the collected bytes. Input beyond the
					// buffer's capacity is cut off.
					if (iRecvLen>0){
						if (iRecvLen > mData.length - mPos) iRecvLen = mData.length - mPos;
						System.arraycopy(btData, 0, mData, mPos, iRecvLen);
						mPos+=iRecvLen;
					}else mPos = 0;
					switch(checkData()){
					case Suc_RecvOk:mResult = 0xff&mData[9];break;
					case Err_CheckCrc:mResult = 0x41;;
					}
				}
				mRxLock.writeLock().unlock();
			} catch (Exception e) {
				// the lock may still be held from before the failure
				if (mRxLock.isWriteLockedByCurrentThread()) mRxLock.writeLock().unlock();
				mRxLock.writeLock().lock();
				// Setting -1 ends a waiting recvCmdResult immediately. Then the link is dropped
				// and over() stops the loop.
				mResult = -1;
				mRecvThread = null;
				os = null;
				is = null;
				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (IOException e1) {}
				}
				mSocket = null;
				mRxLock.writeLock().unlock();
				over();
			}
		}
	}

}
