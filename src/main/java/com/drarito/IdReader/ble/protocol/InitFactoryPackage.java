/*
 * Assembles the factory-initialisation frame for a lock. Each chained setter checks or converts
 * one input into a fixed-width byte array, and getData() writes them after the command byte in one
 * fixed order. Every setter except setServerType must run before getData(), since ByteBuffer.put
 * throws on a null array. The server type byte is optional, and whether it was set decides the
 * frame length.
 */
package com.drarito.IdReader.ble.protocol;

import java.nio.ByteBuffer;

/**
 * 初始化出厂参数功能码(0x04 (4))
 */
public class InitFactoryPackage extends Package {
    private byte[] lockno;
    private byte[] secrytKey;
    private byte []time;
    private byte [] serverAddress;
    private byte []serverPort;
    private Byte serverType;

    public InitFactoryPackage() {
        CMD_CODE = 0X04;
    }

    public InitFactoryPackage setLockno(String lockno){
        // The number must be exactly 16 hex characters, packed two per byte into 8 bytes; for
        // example "0102030405060708" gives 01 02 03 04 05 06 07 08, and a non-hex pair throws
        // NumberFormatException.
        if(lockno==null || lockno.length()!=16){
            throw new RuntimeException("lockno error!");
        }
        this.lockno = new byte[8];
        for(int i=0;i<lockno.length()/2;i++){
            this.lockno[i] = (byte)Integer.valueOf(lockno.substring(i*2,(i+1)*2),16).intValue();
        }
        return this;
    }
    public InitFactoryPackage setSecrytKey(String secrytkey) {
        // The key string is encoded with the platform default charset and must yield exactly 12
        // bytes.
        this.secrytKey = secrytkey.getBytes();
        if(this.secrytKey.length!=12) throw new RuntimeException("secrytKey.length != 12 ");
        return this;
    }

    public InitFactoryPackage setTime(long time) {
        this.time = new byte[]{
                (byte) ((time >> 24) & 0xFF),
                (byte) ((time >> 16) & 0xFF),
                (byte) ((time >> 8) & 0xFF),
                (byte) (time & 0xFF)
        };
        return this;
    }

    public InitFactoryPackage setServerAddress(String serverAddress){
        byte [] domain = serverAddress.getBytes();
        // Fixed 30-byte field: longer addresses are cut at 30 bytes, and shorter ones are followed
        // by zero bytes.
        this.serverAddress = new byte[30];
        System.arraycopy(domain,0,this.serverAddress,0,(domain.length<=30?domain.length:30));
        return this;
    }

    public InitFactoryPackage setServerPort(int serverPort){
        // Port as two bytes, big-endian; for example 8080 (0x1F90) becomes 1F 90.
        this.serverPort = new byte[]{(byte) ((serverPort >> 8) & 0xFF),
                (byte) (serverPort & 0xFF)};
        return this;
    }

    public InitFactoryPackage setServerType(Integer serverType){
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
            // 1 command + 8 lock number + 12 key + 4 time + 30 address + 2 port = 57 bytes, plus
            // one when a server type was set.
            ByteBuffer byteBuffer = ByteBuffer.allocate(serverType==null?57:58);
            byteBuffer.put(CMD_CODE);
            byteBuffer.put(lockno);
            byteBuffer.put(secrytKey);
            byteBuffer.put(time);
            byteBuffer.put(serverAddress);
            byteBuffer.put(serverPort);
            if(serverType!=null){
                byteBuffer.put(serverType);
            }
            return byteBuffer.array();
    }
}
