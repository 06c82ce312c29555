/*
 * Talks to a USB HID device through one interface and its first two endpoints. open finds the
 * first interface of class HID with subclass and protocol 0, opens the device, claims that
 * interface with force, then takes endpoint 0 for input and endpoint 1 for output and records
 * their maximum packet sizes. alignRead and alignWrite each move exactly one maximum-size packet
 * with a 200 ms timeout, so they need a successful open first.
 */
package com.drarito.IdReader.controller;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbController {
	private static final String TAG = "UsbController";

	/**
	 * Timeout in milliseconds for each bulk transfer.
	 */
	private static final int TIMEOUT = 200;
	private Context mContext;
	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private UsbEndpoint mEpOut = null;
	private UsbEndpoint mEpIn = null;
	private boolean mHasOpen = false;
	private int mReadMaxPacketSize = 0;
	private int mWriteMaxPacketSize = 0;
	private UsbDeviceConnection mConnection;
	private UsbInterface mInterface;

	public UsbController(Context mContext, UsbDevice mDevice) {
		this.mContext = mContext;
		this.mDevice = mDevice;

		this.mUsbManager = ((UsbManager) mContext.getSystemService(Context.USB_SERVICE));
	}

	/**
	 * Both sizes stay 0 until open assigns the endpoints.
	 */
	public int getReadMaxPacketSize() {
		return mReadMaxPacketSize;
	}

	public int getWriteMaxPacketSize() {
		return mWriteMaxPacketSize;
	}

	/**
	 * findInterface must run first, because getConnection claims mInterface.
	 */
	public  boolean open() {
		mInterface = findInterface();
		if (mInterface == null)
			return false;

		mConnection = getConnection();
		if (mConnection == null)
			return false;

		mHasOpen = assignEndpoint();

		return mHasOpen;
	}

	public  boolean close() {
		if (mConnection != null) {
			mConnection.close();
			mConnection = null;
		}

		mHasOpen = false;

		return true;
	}

	/**
	 * Sends mWriteMaxPacketSize bytes whatever the length of txBuf, so txBuf must hold at least
	 * that many; returns the bytes sent or a negative value on failure.
	 */
	public  int alignWrite(byte[] txBuf) {
			return mConnection.bulkTransfer(mEpOut, txBuf,
					mWriteMaxPacketSize, TIMEOUT);
	}

	/**
	 * Reads one packet of mReadMaxPacketSize bytes into rxBuf, which must be at least that large;
	 * returns the count or a negative value on failure or timeout.
	 */
	public  int alignRead(byte[] rxBuf) {
			return mConnection.bulkTransfer(mEpIn, rxBuf,
					mReadMaxPacketSize, TIMEOUT);
	}

	public  boolean hasOpen() {
		return mHasOpen;
	}

	private UsbInterface findInterface() {
		if (mDevice != null) {
			for (int i = 0; i < mDevice.getInterfaceCount(); ++i) {
				UsbInterface intf;

				intf = mDevice.getInterface(i);
				if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID
						&& intf.getInterfaceSubclass() == 0
						&& intf.getInterfaceProtocol() == 0) {
					return intf;
				}
			}
		}

		return null;
	}

	/**
	 * Passing true to claimInterface detaches a kernel driver bound to the interface; if the claim
	 * fails the opened connection is closed and null is returned.
	 */
	private UsbDeviceConnection getConnection() {
		if (mUsbManager != null && mDevice != null) {
			UsbDeviceConnection conn;

			conn = mUsbManager.openDevice(mDevice);
			if (conn == null) {
				return null;
			}

			if (conn.claimInterface(mInterface, true)) {
				return conn;
			} else {
				conn.close();
			}
		}

		return null;
	}

	/**
	 * Takes endpoint 0 as input and endpoint 1 as output without checking their directions.
	 */
	private boolean assignEndpoint() {
		if (mInterface != null) {
			mEpIn = mInterface.getEndpoint(0);
			mEpOut = mInterface.getEndpoint(1);
		}

		if (mEpIn != null && mEpOut != null) {
			mReadMaxPacketSize = mEpIn.getMaxPacketSize();
			mWriteMaxPacketSize = mEpOut.getMaxPacketSize();

			return true;
		}

		return false;
	}
}
