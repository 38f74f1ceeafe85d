/*
 * Keeps one shared BoxManager that manages the Bluetooth link to a box device, handing connect,
 * reconnect and state queries to BluetoothControler and device queries to ist_jni.
 * connectBluetooth pairs and connects a given or paired device, and connectLastBluetooth restores
 * the previous link. doBluetoothLogic calls connectLastBluetooth only on a "CB" device over
 * Bluetooth, and the SIM reader calls it before each operation. Each connection step gets three
 * tries, with pauses of 1 s and then 2 s. The connect methods and the state query are synchronized
 * on the instance, so parallel connection attempts run one at a time.
 */
package com.valratra.pub;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.privevel.bluetooth.BluetoothBond;
import com.privevel.bluetooth.BluetoothControler;
import com.privevel.jni.ist_jni;

public class BoxManager {
	 private static final String TAG = "BoxManager";
	 private static BoxManager box = null;
	 public static final int TYPE_USB = 0;
	 public static final int TYPE_BLUETOOTH = 1;
	 public static final int STATE_NONE = 0; // we're doing nothing
	 public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
	 public static final int STATE_CONNECTED = 2; // now connected to a remote device
	
	 public static BoxManager getInstance(){
	    	if(box==null){
	    		box = new BoxManager();
	    		
	    	}
	    	
	    	return box;
	    }
	 
	 /**
	  * Sets the connection type to Bluetooth first, and runs the native Bluetooth init only when
	  * BluetoothControler.isCbInitBlue is set.
	  */
	 private BoxManager() {
		 setConnectType(TYPE_BLUETOOTH);
		 if (BluetoothControler.isCbInitBlue)
		 {
			 Log.d(TAG, "ist_jni cbInitBlue");
			 ist_jni.cbInitBlue();
		 }
	 }
	 
	 /**
	  * 默认连接手机配对的设备 ，当前连接上时就不重新连接
	  * <p>Description:</p>
	  * @return  boolean
	  */
	 public synchronized boolean connectBluetooth (BluetoothDevice device)
	 {
		 boolean ok = false;
		 setConnectType(TYPE_BLUETOOTH);
		 
		 // A null device falls back to getPairedDevice(null); if that is null too, nothing is
		 // tried and false is returned.
		 if (null == device)
		 {
			 device = BluetoothControler.getPairedDevice(null);
		 }
		 if (null != device)
		 {
			 // A new connection is needed when the link is not connected, or when it is connected
			 // to a device with another address; otherwise the current link counts as success.
			 boolean need = false;
			 if (getBluetoothConnectState () != STATE_CONNECTED)
			 {
				 need = true;
			 }
			 else
			 {
				 BluetoothDevice odevice = BluetoothControler.getDevice();
				 if (null == odevice || !odevice.getAddress().equals(device.getAddress()))
				 {
					 need = true;
				 }
			 }
			 if (need)
			 {
				 System.out.print("BluetoothDevice1 state:");
				 System.out.println(device.getBondState());
				 if (device.getBondState() != BluetoothDevice.BOND_BONDED)
				 {
					 
					 // Pairs with PIN "0000"; the result is only printed, and the bond state loop
					 // below decides whether to go on.
					 boolean isPaireResult=BluetoothBond.pair(device,"0000");
					 if (isPaireResult){
						 System.out.println("BlueTooth make pair success!");
					 }else{
						 System.out.println("Bluetooth make pair fail!");
					 }
					 
					// Waits while the bond is being made; a pairing that fails or is refused falls
					// back to no bond and gives up, as does an interrupt.
					while (device.getBondState() !=  BluetoothDevice.BOND_BONDED)
	    			{
	    				try
	        			{
	        				Thread.sleep(1000);
	        				System.out.println("Bluetooth make pair fail1!");
	        			}
	        			catch (InterruptedException e)
	        			{
	        				e.printStackTrace();
	        				Thread.currentThread().interrupt();
	        				return false;
	        			}
	        			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
	        				return false;
	        			}
	    			}
						 
				 }
				 System.out.print("BluetoothDevice2 state:");
				 System.out.println(device.getBondState());
				 
				 Log.d(TAG, "need connect to "+device.getName()+" : "+device.getAddress());
				 // Three connect attempts, waiting 1 s after the first failure and 2 s after the
				 // second; an interrupt during these waits is printed and the next attempt still
				 // runs, unlike the pairing wait, which returns false.
				 if (!BluetoothControler.connect(device)){
					 try
	    			 {
	    				 Thread.sleep(1000);
	    			 }
	    			 catch (InterruptedException e)
	    			 {
	    				 e.printStackTrace();
	    			 }
	    			 
	    			 if (!BluetoothControler.connect(device))
	    			 {
	    				 try
	        			 {
	        				 Thread.sleep(2000);
	        			 }
	        			 catch (InterruptedException e)
	        			 {
	        				 e.printStackTrace();
	        			 }
	        			 if (!BluetoothControler.connect(device))
	        			 {
	        				 ok = false;
	        			 
	        			 }
	        			 else
	        			 {
	        				 ok = true;
	        			 }
	    			 }
	    			 else
	    			 {
	    				 ok = true;
	    			 }
				 }
				 else
				 {
					 ok = true;
				 }
			 }
			 else
			 {
				 ok = true;
			 }
		 }
		 return ok;
	 }
	 /**
	  * If no paired device matches the prefix, the null path of connectBluetooth(BluetoothDevice)
	  * tries getPairedDevice(null).
	  */
	 public synchronized boolean connectBluetooth (String deviceNamePrefix)
	 {
		 return connectBluetooth(BluetoothControler.getPairedDevice(deviceNamePrefix));
	 }
	 public synchronized boolean connectBluetooth ()
	 {
		 return connectBluetooth("");
	 }
	 /**
	  * 连接上次设备连接，当前连接上时就不重新连接
	  * <p>Description:</p>
	  * @return  boolean
	  */
	 public synchronized boolean connectLastBluetooth ()
	 {
		 boolean ok = false;
		 // When not connected, reConnect is tried three times with the same 1 s and 2 s pauses.
		 if (getBluetoothConnectState () != STATE_CONNECTED)
		 {
			 if (!BluetoothControler.reConnect())
			 {
	    			try
    			 	{
	    				Thread.sleep(1000);
    			 	}
	    			 catch (InterruptedException e)
	    			 {
	    				 e.printStackTrace();
	    			 }
	    			 if (!BluetoothControler.reConnect())
	    			 {
	    				 try
	        			 {
	        				 Thread.sleep(2000);
	        			 }
	        			 catch (InterruptedException e)
	        			 {
	        				 e.printStackTrace();
	        			 }
	        			 if (!BluetoothControler.reConnect())
	        			 {
	        				 ok = false;
	        			 
	        			 }
	        			 else
	        			 {
	        				 ok = true;
	        			 }
	    			 }
	    			 else
	    			 {
	    				 ok = true;
	    			 }
			 }
			 else
			 {
				 ok = true;
			 }
		 }
		 else
		 {
			 // The link is connected but no device is recorded, so connect(null) is tried three
			 // times in the same pattern; a recorded device returns true at once.
			 if (null == BluetoothControler.getDevice())
			 {
			 
				 if (!BluetoothControler.connect(null))
				 {
					 try
	    			{
						 Thread.sleep(1000);
	    			}
					 catch (InterruptedException e)
	    			{
						 e.printStackTrace();
	    			}
    			 
				 	if (!BluetoothControler.connect(null))
				 	{
    				 	try
        			 	{
				 			Thread.sleep(2000);
        			 	}	
				 		catch (InterruptedException e)
        			 	{
				 			e.printStackTrace();
        			 	}
        			if (!BluetoothControler.connect(null))
        			 	{
        				 	ok = false;
				 		}
				 		else
				 		{
        				 ok = true;
        			 	}
				 	}
				 	else
				 	{
				 		ok = true;
				 	}
				 }
				 else
				 {
					 ok = true;
				 }
			 }
			 else
			 {
				 ok = true;
			 }
		 }
		 return ok;
	 }
	 
	 /**
	  * 
	  * <p>Description:关闭蓝牙连接</p>
	  */
	 public void closeBluetoothConnection ()
	 {
		 BluetoothControler.close();
	 }
	 
	 
	 /**
	  * 
	  * <p>Description:被动设置连接类型</p>
	  * @param type
	  *		int   TYPE_BLUETOOTH 表示蓝牙，TYPE_USB表示USB
	  */
	 public void setConnectType(int type)
	 {
		 BluetoothControler.setConnectType(type);
	 }
	 
	 /**
	  * 
	  * <p>Description:获取当前连接类型</p>
	  * @return
	  *		int
	  */
	 public int getConnectType()
	 {
		 // Reads the static field that setConnectType writes, so all callers see the same type.
		 return BluetoothControler.CONNECT_TYPE;
	 }
	 /**
	  * 
	  * <p>Description:返回蓝牙连接状态</p>
	  * @return
	  *		int   STATE_NONE表示未知状态，STATE_CONNECTING正在连接状态，STATE_CONNECTED连接上状态
	  */
	 public synchronized int getBluetoothConnectState (){
		int nStat=BluetoothControler.getState();
		Log.d("BoxManager","getBluetoothConnectState: "+nStat);
		 return nStat;
	 }

	 public int getDeviceState()
	 {
		 return ist_jni.getHzStat();
	 }

	 /**
	  * 
	  * <p>Description:将蓝牙连接和蓝牙相关的处理统一</p>
	  * @return
	  *		boolean
	  */
	 public boolean doBluetoothLogic ()
	 {
		 boolean ok = true;
		// Only a device reporting "CB" (any case) with Bluetooth as the connection type
		// reconnects; any other device, or USB, returns true without touching the link.
		if ("CB".equalsIgnoreCase(ist_jni.whoami()))
		{
			Log.d(TAG, "盒子设备");
			if (BluetoothControler.CONNECT_TYPE == BoxManager.TYPE_BLUETOOTH)
			{
				ok = connectLastBluetooth();
			}
		}
		return ok;
	 }
	 
	 /**
	  * The body is empty, but the SIM methods call it after each operation, so code added here
	  * runs at those points.
	  */
	 public void doBluetoothLogicClose ()
	 {

	 }
	 
	 /**
	  * 
	  * <p>Description:返回盒子固件版本</p>
	  * @return
	  *		String
	  */
	 public String getBoxVersion ()
	 {
		 return ist_jni.getVersion();
	 }
}
