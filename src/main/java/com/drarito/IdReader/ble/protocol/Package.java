/*
 * Base for protocol packets: subclasses inherit the protected CMD_CODE byte and must implement
 * getData.
 */
package com.drarito.IdReader.ble.protocol;

/**
 * 蓝牙锁协议包: 功能码 + 数据
 */
public abstract class Package {
    protected byte CMD_CODE;

    public abstract byte[] getData();
}
