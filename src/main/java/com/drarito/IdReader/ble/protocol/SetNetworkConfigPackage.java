/*
 * Builds the frame that sets how the lock reaches its server: address, port and connection type,
 * followed by a reserved block. Address and port setters must run before getData(). If
 * setServerType is never called, the type byte stays 0.
 */
package com.drarito.IdReader.ble.protocol;

import java.nio.ByteBuffer;

/**
 *  设置锁联网连接方式功能码(0x23 (35))
 */
public class SetNetworkConfigPackage extends Package {
    private byte [] serverAddress;  //30个字节
    private byte []serverPort;  // 2个字节
    private byte serverType;
    private byte [] reserve; //保留字段 32个字节

    public SetNetworkConfigPackage() {
        CMD_CODE = 0X23;
        // Reserved block is 32 zero bytes and is sent as is.
        this.reserve = new byte[32];
    }

    public SetNetworkConfigPackage setServerAddress(String serverAddress){
        byte [] domain = serverAddress.getBytes();
        this.serverAddress = new byte[30];
        System.arraycopy(domain,0,this.serverAddress,0,(domain.length<=30?domain.length:30));
        return this;
    }

    public SetNetworkConfigPackage setServerPort(int serverPort){
        this.serverPort = new byte[]{(byte) ((serverPort >> 8) & 0xFF),
                (byte) (serverPort & 0xFF)};
        return this;
    }

    public SetNetworkConfigPackage setServerType(Integer serverType){
        // Only 0 to 5 inclusive are accepted; null or anything else throws.
        if(serverType==null){
            throw new RuntimeException("参数不能为空");
        }else if(serverType<0 || serverType>5){
            throw new RuntimeException("参数错误(范围0~5)");
        }
        this.serverType = serverType.byteValue();
        return this;
    }
    @Override
    public byte[] getData() {
        // 1 + 30 + 2 + 1 + 32 = 66 bytes, filled exactly.
        ByteBuffer byteBuffer = ByteBuffer.allocate(66);
        byteBuffer.put(CMD_CODE);
        byteBuffer.put(serverAddress);
        byteBuffer.put(serverPort);
        byteBuffer.put(serverType);
        byteBuffer.put(reserve);
        return byteBuffer.array();
    }
}
