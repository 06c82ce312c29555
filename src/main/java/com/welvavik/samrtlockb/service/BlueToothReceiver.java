/*
 * Logs the Bluetooth events it receives: device discovery, ACL connect, disconnect request,
 * disconnect, and the adapter turning on or off. It keeps no state and does nothing beyond writing
 * a log line.
 */
package com.welvavik.samrtlockb.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarito.IdReader.utils.Logger;

/**
 * ClassName: BlueToothReceiver
 * Description: 监听蓝牙扫描的广播
 */

public class BlueToothReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {//找到设备
            Logger.i("BlueToothReceiver","设备已发现");
        }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){//设备已连接
            Logger.i("BlueToothReceiver","已连接");
        }else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)){//正在断开蓝牙连接
            Logger.i("BlueToothReceiver","正在断开蓝牙连接");
        }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){//设备连接断开
            Logger.i("BlueToothReceiver","蓝牙连接已断开！！！");
        }else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {//蓝牙关闭
            Logger.i("BlueToothReceiver","蓝牙已关闭！！！");
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {//蓝牙打开
            Logger.i("BlueToothReceiver","蓝牙打开！！！");
        }
    }
}
