/*
 * Tests the card-reader path over a BLE transport that delivers its reply synchronously, from
 * inside sendData, before the caller could start waiting. The fake transport stores the receive
 * listener the reader registers and answers each command with its first byte followed by 0x00. One
 * test sends a single command through HolyReader. The other runs a whole read through
 * ReadCardUtils and waits up to 20 seconds for the finish callback.
 */
package com.drarito.IdReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.ReadCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The card reader over a BLE transport (HolyReader, ReadCardUtils, BleController) that answers each
 * command at once, from inside sendData, as a quick device does.
 */
@RunWith(RobolectricTestRunner.class)
public class BleReaderTest {

    /**
     * connected sets what isConnect reports; sendData relies on setReceiveDataListener having been
     * called first, because receiver is null until then.
     */
    private static BLEDataTransferListener transport(boolean connected) {
        return new BLEDataTransferListener() {
            private BLEReceiveDataListener receiver;

            @Override
            public void setReceiveDataListener(BLEReceiveDataListener receiveDataListener) {
                receiver = receiveDataListener;
            }

            @Override
            public boolean isConnect() {
                return connected;
            }

            @Override
            public void sendData(byte[] data) {
                receiver.receive(new byte[]{data[0], 0x00});
            }
        };
    }

    @Test
    public void aReplyThatArrivesWhileSendingIsRead() {
        HolyReader reader = new HolyReader(RuntimeEnvironment.getApplication());
        reader.setDataTransferListener(transport(true));
        // The reply to 30 01 is 30 00: the command's first byte echoed, then zero.
        assertArrayEquals(new byte[]{0x30, 0x00}, reader.sendCmd(new byte[]{0x30, 0x01}, null));
    }

    @Test
    public void aBluetoothReadUsesTheTransportItIsGiven() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Another ReadCardUtils instance is given a disconnected transport first. The read below
        // must still go through the connected transport passed to bluetoothReadCard, so the
        // expected result is the connected reader's no-card result.
        new ReadCardUtils(context).setBleDataTransferListener(transport(false));
        // Holds one result; the test takes only the first finish callback, from either overload.
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(1);
        new ReadCardUtils(context).bluetoothReadCard("1111111111", transport(true), new OnReadCardListener() {
            @Override
            public void onFinish(int result, IdCard idCard) {
                results.add(result);
            }

            @Override
            public void onFinish(int result, String text) {
                results.add(result);
            }
        }, HolyReader.BLUETOOTH_DEV_NORMAL);
        // No card is presented: the connected reader finds none (a disconnected one: no device).
        assertEquals(Integer.valueOf(HolyReader.RESULT_CARD_DISCONNECT), results.poll(20, TimeUnit.SECONDS));
    }
}
