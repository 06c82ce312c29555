/*
 * Checks the byte arrays built by the lock command packages and by the batch record encoding:
 * leading bytes, big-endian numbers, fixed field positions and zero padding. It also checks how
 * far the record parser reads a record that is cut short.
 */
package com.drarito.IdReader.ble.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.drarito.IdReader.ble.batch.LockAuthInfoEntity;

import org.junit.Test;

import java.util.Arrays;

/**
 * The bytes of the lock commands that LockManager sends.
 */
public class ProtocolPackageTest {

    @Test
    public void clockAlignmentKeepsTheLow32BitsHighByteFirst() {
        // Only the low 32 bits of 0x1_0A0B0C0D are kept, giving 0A 0B 0C 0D most significant
        // first, after the leading byte.
        byte[] data = new ClockAlignmentPackage().time(0x1_0A0B0C0DL).getData();
        assertArrayEquals(new byte[]{0x10, 0x0A, 0x0B, 0x0C, 0x0D}, data);
    }

    @Test
    public void wipeFlashCarriesTheFileSize() {
        // 70000 is 0x00011170, sent as 00 01 11 70 after the leading byte.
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
        // After the leading byte, the lock number's eight bytes end at index 8 and the key text
        // starts at index 9.
        assertEquals(58, data.length);
        assertEquals(0x04, data[0]);
        assertEquals(0x08, data[8]);
        assertEquals('A', data[9]);
    }

    @Test
    public void batchRecordItemsZeroPadShortCodes() {
        UserAccreditItem user = new UserAccreditItem();
        user.setUserId(9);
        user.setStatus(10);
        user.setIsPinCode(10);
        user.setPinCode("1,9,1234");
        user.setIsIcCode(10);
        user.setIcCode("1,9,0A0B0C0D");
        // From index 19 on, the PIN 1234 appears as 0x12 0x34 followed by zero bytes, and the IC
        // code 0A0B0C0D as its four bytes followed by zeros.
        byte[] data = LockAuthInfoEntity.parseFromDBRecord(user, false, 0, true).toBytes(true);
        assertArrayEquals(new byte[]{1, 1, 0x12, 0x34, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0x0A, 0x0B, 0x0C, 0x0D, 0, 0, 0, 0},
                Arrays.copyOfRange(data, 19, data.length));
    }

    /**
     * The timeout fails the test if parsing does not return within ten seconds.
     */
    @Test(timeout = 10000)
    public void aTruncatedBatchRecordIsReadAsFarAsItGoes() {
        byte[] record = new byte[24];
        record[0] = 29;
        record[19] = 2;
        record[20] = 1;
        record[21] = 0x0A;
        // Eighteen bytes are too few and nothing is read. The full 24 bytes are read whole, with
        // an item whose data starts at 0x0A. A 20-byte cut gives 19 bytes read.
        assertEquals(0, new LockAuthInfoEntity().initWithBytes(Arrays.copyOf(record, 18), 0, true));
        LockAuthInfoEntity entity = new LockAuthInfoEntity();
        assertEquals(24, entity.initWithBytes(record, 0, true));
        assertEquals(0x0A, entity.getItems().get(0).getData()[0]);
        assertEquals(19, new LockAuthInfoEntity().initWithBytes(Arrays.copyOf(record, 20), 0, true));
    }
}
