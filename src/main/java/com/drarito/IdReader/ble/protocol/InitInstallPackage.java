/*
 * Assembles the install-initialisation frame, which carries the current key and a replacement key
 * side by side. The chained setters each turn one input into a fixed-width array, and getData()
 * concatenates them after the command byte. Every setter must run before getData(), or
 * ByteBuffer.put throws on the null field.
 */
package com.drarito.IdReader.ble.protocol;

import java.nio.ByteBuffer;

/**
 * 初始化设备安装信息功能码(0x14 (20))
 * 单个功能码 20 (1)+ 锁号(8)+_老密钥(12)+_新密钥(12)+_时间戳(4)+_IP或域名(30)+_端口(2)
 *
 */
public class InitInstallPackage extends Package {
    private byte[] lockno;
    private byte[] secrytKey;
    private byte[] newSecrytKey;
    private byte []time;
    private byte [] serverAddress;
    private byte []serverPort;

    public InitInstallPackage() {
        CMD_CODE = 0X14;
    }


    public InitInstallPackage setLockno(String lockno){
        // Exactly 16 hex characters, packed two per byte into 8 bytes; a non-hex pair throws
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
    public InitInstallPackage setSecrytKey(String secrytkey) {
        this.secrytKey = secrytkey.getBytes();
        if(this.secrytKey.length!=12) throw new RuntimeException("secrytKey.length != 12 ");
        return this;
    }

    public InitInstallPackage setNewSecrytKey(String newsecrytkey) {
        // Same rule as the current key: the encoded bytes must number exactly 12, or construction
        // stops here.
        this.newSecrytKey = newsecrytkey.getBytes();
        if(this.newSecrytKey.length!=12) throw new RuntimeException("newSecrytKey.length != 12 ");
        return this;
    }

    public InitInstallPackage setTime(long time) {
        // Only the low 32 bits of the value survive, big-endian.
        this.time = new byte[]{
                (byte) ((time >> 24) & 0xFF),
                (byte) ((time >> 16) & 0xFF),
                (byte) ((time >> 8) & 0xFF),
                (byte) (time & 0xFF)
        };
        return this;
    }

    public InitInstallPackage setServerAddress(String serverAddress){
        byte [] domain = serverAddress.getBytes();
        this.serverAddress = new byte[30];
        // Copies at most 30 bytes and leaves any remainder of the field as zero padding.
        System.arraycopy(domain,0,this.serverAddress,0,(domain.length<=30?domain.length:30));
        return this;
    }

    public InitInstallPackage setServerPort(int serverPort){
        this.serverPort = new byte[]{(byte) ((serverPort >> 8) & 0xFF),
                (byte) (serverPort & 0xFF)};
        return this;
    }

    @Override
    public byte[] getData() {
        // 1 + 8 + 12 + 12 + 4 + 30 + 2 = 69 bytes, filled exactly.
        ByteBuffer byteBuffer = ByteBuffer.allocate(69);
        byteBuffer.put(CMD_CODE);
        byteBuffer.put(lockno);
        byteBuffer.put(secrytKey);
        byteBuffer.put(newSecrytKey);
        byteBuffer.put(time);
        byteBuffer.put(serverAddress);
        byteBuffer.put(serverPort);
        return byteBuffer.array();
    }


}
