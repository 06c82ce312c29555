/*
 * Assembles the gateway factory-initialisation frame: serial number, key, time, then three server
 * endpoints for platform, ID and OTA. Each chained setter turns one input into a fixed-width
 * array, and getData() writes them after the command byte in a fixed order. Every setter must run
 * before getData(), because ByteBuffer.put throws on a null array. The OTA address has no port
 * field, and an empty OTA address is replaced by a built-in default.
 */
package com.drarito.IdReader.ble.protocol.gateway;

import android.text.TextUtils;

import com.drarito.IdReader.ble.protocol.Package;

import java.nio.ByteBuffer;

/**
 * 初始化出厂参数功能码(0x52 (82))
 */
public class InitGatewayFactoryPackage extends Package {
     private byte[] lockno;
     private byte[] secrytKey;
     private byte []time;
     private byte [] platformServerAddress;
     private byte []platformServerPort;
     private byte [] idServerAddress;
     private byte []idServerPort;
     private byte []otaServerAddress;

     public InitGatewayFactoryPackage() {
          CMD_CODE = 0X52;
     }

     public InitGatewayFactoryPackage setGatewaySn(String gatewayNo){
          // Exactly 16 hex characters, packed two per byte into the 8-byte lockno field; for
          // example "00112233AABBCCDD" gives 00 11 22 33 AA BB CC DD.
          if(gatewayNo==null || gatewayNo.length()!=16){
               throw new RuntimeException("gatewayNo error!");
          }
          this.lockno = new byte[8];
          for(int i=0;i<gatewayNo.length()/2;i++){
               this.lockno[i] = (byte)Integer.valueOf(gatewayNo.substring(i*2,(i+1)*2),16).intValue();
          }
          return this;
     }
     public InitGatewayFactoryPackage setSecrytKey(String secrytkey) {
          // The key string must encode, in the platform default charset, to exactly 12 bytes.
          this.secrytKey = secrytkey.getBytes();
          if(this.secrytKey.length!=12) throw new RuntimeException("secrytKey.length != 12 ");
          return this;
     }

     public InitGatewayFactoryPackage setTime(long time) {
          // Low 32 bits of the value, big-endian.
          this.time = new byte[]{
                  (byte) ((time >> 24) & 0xFF),
                  (byte) ((time >> 16) & 0xFF),
                  (byte) ((time >> 8) & 0xFF),
                  (byte) (time & 0xFF)
          };
          return this;
     }

     public InitGatewayFactoryPackage setPlatformServerAddress(String platformServerAddress){
          byte [] domain = platformServerAddress.getBytes();
          // Fixed 30 bytes: a longer address is cut, and a shorter one is followed by zero bytes.
          this.platformServerAddress = new byte[30];
          System.arraycopy(domain,0,this.platformServerAddress,0,(domain.length<=30?domain.length:30));
          return this;
     }

     public InitGatewayFactoryPackage setPlatformServerPort(int platformServerPort){
          // Big-endian port, e.g. 443 (0x01BB) becomes 01 BB.
          this.platformServerPort = new byte[]{(byte) ((platformServerPort >> 8) & 0xFF),
                  (byte) (platformServerPort & 0xFF)};
          return this;
     }

     public InitGatewayFactoryPackage setIDServerAddress(String idServerAddress){
          byte [] domain = idServerAddress.getBytes();
          this.idServerAddress = new byte[30];
          System.arraycopy(domain,0,this.idServerAddress,0,(domain.length<=30?domain.length:30));
          return this;
     }

     public InitGatewayFactoryPackage setIDServerPort(int idServerPort){
          this.idServerPort = new byte[]{(byte) ((idServerPort >> 8) & 0xFF),
                  (byte) (idServerPort & 0xFF)};
          return this;
     }

     public InitGatewayFactoryPackage setOtaServerAddress(String otaServerAddress){
          // Null or empty input takes the built-in default address, which is cut at 30 bytes like
          // any other value.
          if(TextUtils.isEmpty(otaServerAddress)){
               otaServerAddress = "https://gateway.lockvendor.example";
          }
          if(!TextUtils.isEmpty(otaServerAddress)){
               byte [] domain = otaServerAddress.getBytes();
               this.otaServerAddress = new byte[30];
               System.arraycopy(domain,0,this.otaServerAddress,0,(domain.length<=30?domain.length:30));
          }else{
               this.otaServerAddress = new byte[30];
          }

          return this;
     }

     @Override
     public byte[] getData() {
          // The fields fill 1 + 8 + 12 + 4 + 30 + 2 + 30 + 2 + 30 = 119 bytes of the 143
          // allocated. array() returns the whole zero-filled buffer, so the last 24 bytes are sent
          // as zeros.
          ByteBuffer byteBuffer = ByteBuffer.allocate(143);
          byteBuffer.put(CMD_CODE);
          byteBuffer.put(lockno);
          byteBuffer.put(secrytKey);
          byteBuffer.put(time);
          byteBuffer.put(platformServerAddress);
          byteBuffer.put(platformServerPort);
          byteBuffer.put(idServerAddress);
          byteBuffer.put(idServerPort);
          byteBuffer.put(otaServerAddress);
          return byteBuffer.array();
     }
}
