/*
 * Builds the gateway firmware-update frame. The constructor encodes the payload once, and
 * getData() prepends the command byte to it.
 */
package com.drarito.IdReader.ble.protocol.gateway;

import com.drarito.IdReader.ble.protocol.Package;

public class GatewayFirmwareUpdatePackage extends Package {

    private byte[] data;

    /**
     * @param type  为 0 时只发送 0x00，否则发送 0x01 及版本信息
     * @param version 版本号，格式 x.y.z
     * @param isMand 是否强制升级
     */
    public GatewayFirmwareUpdatePackage(int type,String version,boolean isMand){
        CMD_CODE = 0x57;
        if(type ==0 ){
            data = new byte[1];
            data[0] = 0x00;
        }else{
            // The version needs at least three dot-separated integers; the first two share one
            // byte, 4 bits each, so "1.2.3" gives 0x12 then 0x03. When type is 0 the version is
            // never read.
            String vers[] = version.split("\\.");
            data = new byte[4];
            data[0] = 0x01;
            data[1] = (byte) ((Integer.parseInt(vers[0]) << 4) | Integer.parseInt(vers[1]));
            data[2] = (byte) Integer.parseInt(vers[2]);
            data[3] = (byte) (isMand?0x01:0x00);
        }
    }
    @Override
    public byte[] getData() {
        byte [] reads = new byte[1+data.length] ;
        reads[0] = CMD_CODE;
        System.arraycopy(data,0,reads,1,data.length);
        return reads;
    }
}
