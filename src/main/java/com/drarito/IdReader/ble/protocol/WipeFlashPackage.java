/*
 * Builds the flash-erase frame: the command byte followed by the first four bytes produced by
 * ByteUtils.intToByteArray for the file size given to fileSize().
 */
package com.drarito.IdReader.ble.protocol;

import com.drarito.IdReader.ble.utils.ByteUtils;

/**
 * 擦除固件格式功能码(0x17 (23))
 */
public class WipeFlashPackage extends Package {
    private byte []fileSize;

    public WipeFlashPackage() {
        CMD_CODE = 0X17;
    }

    public WipeFlashPackage fileSize(int fileSize){
        this.fileSize = ByteUtils.intToByteArray(fileSize);
        return this;
    }

    @Override
    public byte[] getData() {
        return new byte[]{CMD_CODE,fileSize[0],fileSize[1],fileSize[2],fileSize[3]};
    }
}
