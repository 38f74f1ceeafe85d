/*
 * Wraps one serial port opened through HardwareControler and keeps its descriptor in devfd, where
 * -1 means not open or already closed.
 */
package com.valratra.pub;

import com.friendlyarm.AndroidSDK.HardwareControler;

public class CommPortDrive
{
	private static final String TAG = "SerialPort";

	private int devfd = -1;
	private String devName = "";
	private int speed = 9600;
	private int dataBits = 8;
	private int stopBits = 1;

	public CommPortDrive(String devName, int speed, int dataBits, int stopBits)
	{
		this.devName = devName;
		this.speed = speed;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		devfd = HardwareControler.openSerialPort(devName, speed, dataBits, stopBits);
	}

	public int readBytes(byte[] readBuff) throws Exception
	{
		int readRetInt = -1;
		int rv = -1;
		do
		{

			// Calls select once; only a result of 1 leads to a read of up to readBuff.length
			// bytes, and any other result returns -1 without reading.
			rv = HardwareControler.select(devfd, 2, 0);

			if (rv == 1)
			{
				readRetInt = HardwareControler.read(devfd, readBuff, readBuff.length);
			}
		} while (false);

		return readRetInt;
	}

	public void sendBytes(byte[] sendBuff) throws Exception
	{
		HardwareControler.write(devfd, sendBuff);
	}

	public void CloseCommPort()
	{
		if (devfd > -1)
		{
			HardwareControler.close(devfd);
			devfd = -1;
		}
	}

	/**
	 * Reports only whether the descriptor is open, not whether a device answers.
	 */
	public boolean isConnectedToDevice()
	{
		if (devfd > -1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
