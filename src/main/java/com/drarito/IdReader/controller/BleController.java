/*
 * Turns a callback-driven Bluetooth transport into blocking reads and writes. write clears the
 * reply buffer, sends through the transfer listener and stamps sendTime. The receive callback
 * stores each incoming packet in receiveBuf, keeping only the latest. read polls that buffer once
 * per millisecond until data arrives or 10 seconds after the last send. open and close do nothing,
 * and connection state comes from the listener.
 */
package com.drarito.IdReader.controller;

import android.os.SystemClock;

import com.drarito.IdReader.BLEDataTransferListener;
import com.drarito.IdReader.BLEReceiveDataListener;
import com.drarito.IdReader.utils.Logger;

import java.util.Date;

public class BleController {
	private final String TAG = "BleController";
	private byte[] receiveBuf;
	private BLEDataTransferListener dataTransferListener;
	private int RECEIVE_TIMOUT = 10000;
	private long sendTime = 0;
	private BLEReceiveDataListener receiveDataListener = new BLEReceiveDataListener(){
		@Override
		public void receive(byte[] cmd) {
			receiveBuf = cmd;
			Logger.i(TAG, "receive size=" + cmd.length);
		}
	};

    /**
     * Registers the receive callback on the listener, so dataTransferListener must not be null.
     */
    public BleController(BLEDataTransferListener dataTransferListener) {
        this.dataTransferListener = dataTransferListener;
        this.dataTransferListener.setReceiveDataListener(receiveDataListener);
    }

	public boolean hasOpen() {
		return this.isConnect();
	}

	public boolean close() {
		return true;
	}

	public boolean open() {
        return true;
	}

	public boolean isConnect() {
		if (dataTransferListener != null)
            return dataTransferListener.isConnect();
		else
			return false;
	}

	/**
	 * Before any write sendTime is 0, so the deadline has already passed and read returns at once
	 * with whatever is buffered. A reply longer than rxBuf is discarded and 0 returned.
	 */
	public int read(byte[] rxBuf) {
		Logger.i(TAG, "read...");
		while (receiveBuf == null && (new Date().getTime()) < (sendTime + RECEIVE_TIMOUT)) //循环,一直到超时前判断是否有收到数据
			SystemClock.sleep(1); //挂起当前线程等待1毫秒

		if (receiveBuf == null || receiveBuf.length == 0) {
			Logger.i(TAG, "receiveBuf is null");
			return 0;
		}
		int rxLen = receiveBuf.length;
		Logger.i(TAG, "read rxLen:" + rxLen);
		if (rxBuf != null && (rxBuf.length >= rxLen)) {

			for (int i = 0; i < rxLen; i++)
				rxBuf[i] =receiveBuf[i];

			Logger.i(TAG, "read size=" + receiveBuf.length);
		} else {
			Logger.i(TAG, "read data == null");
			rxLen = 0;
		}
		receiveBuf = null; //清除数据缓存区,以便接收下一次数据
		return rxLen;
	}

	/**
	 * Returns 0 without sending when not connected. The timeout clock starts only after sendData
	 * returns.
	 */
	public int write(byte[] txBuf) {
		Logger.i(TAG, "write");
		if (dataTransferListener != null && isConnect()) {
			int txLen = txBuf.length;
			receiveBuf = null; //清除数据缓存区, 在发送之前, 以免清掉发送期间已收到的应答
			dataTransferListener.sendData(txBuf);
			Logger.i(TAG, "write ok!");
			sendTime = new Date().getTime();
			return txLen;
		}
		return 0;
	}
}
