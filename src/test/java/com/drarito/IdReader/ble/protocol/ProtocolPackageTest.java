package com.drarito.IdReader.ble.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The bytes of the lock commands that LockManager sends.
 */
public class ProtocolPackageTest {

    @Test
    public void clockAlignmentKeepsTheLow32BitsHighByteFirst() {
        byte[] data = new ClockAlignmentPackage().time(0x1_0A0B0C0DL).getData();
        assertArrayEquals(new byte[]{0x10, 0x0A, 0x0B, 0x0C, 0x0D}, data);
    }

    @Test
    public void wipeFlashCarriesTheFileSize() {
        byte[] data = new WipeFlashPackage().fileSize(70000).getData();
        assertArrayEquals(new byte[]{0x17, 0x00, 0x01, 0x11, 0x70}, data);
    }

    @Test
    public void initFactoryHoldsLockKeyTimeServerAndType() {
        byte[] data = new InitFactoryPackage()
                .setLockno("0102030405060708")
                .setSecrytKey("ABCDEFGHIJKL")
                .setTime(0x01020304L)
                .setServerAddress("127.0.0.1")
                .setServerPort(9000)
                .setServerType(2)
                .getData();
        assertEquals(58, data.length);
        assertEquals(0x04, data[0]);
        assertEquals(0x08, data[8]);
        assertEquals('A', data[9]);
    }
}
