/*
 * Decodes a MINA session's byte stream into DataPackage objects, each a 16-byte header followed by
 * its payload. doDecode gets the readable count from checkRequestLength and drops six-byte
 * keep-alive markers. It then uses getDataLength on the header to tell whether the whole payload
 * has arrived, rewinding to its mark when it has not, so the cumulative buffer keeps the bytes for
 * the next call. Each complete packet is tagged with the sender's IP and written to the decoder
 * output.
 */
package com.drarito.IdReader;

import android.util.Log;

import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class DataDecoderTestEx extends CumulativeProtocolDecoder {

    private static final String TAG = "DataDecoderTestEx";

    /**
     * Returning false leaves unread bytes in MINA's cumulative buffer until more data arrives.
     * Returning true makes MINA call again for a further packet in the same buffer.
     */
    @Override
    protected boolean doDecode(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput out) throws Exception {
        int dealLength = checkRequestLength(ioSession, ioBuffer, out);
        if (dealLength <= 0)
            return false;

        ioBuffer.mark();
        byte[] lheader = new byte[16];

        // Copies at most 16 bytes. With fewer available, the tail of lheader stays zero, so the
        // keep-alive test below can only match once six bytes are present.
        ioBuffer.get(lheader, 0, Math.min(16, dealLength));
        if (lheader[0] == 0 && lheader[1] == 1 && lheader[2] == 2 && lheader[3] == 3 && lheader[4] == 4 && lheader[5] == 5) {
            // Keep-alive: rewind and consume only the six marker bytes, not the 16 just read.
            ioBuffer.reset();
            ioBuffer.get(lheader, 0, 6);
            Log.d(TAG, "HAND->\t\tkeep alive.");
            return (ioBuffer.remaining() > 0);
        }
        // Header incomplete: rewind to the mark and wait until all 16 header bytes have arrived.
        if (dealLength < 16) {
            ioBuffer.reset();
            return false;
        }

        int len = getDataLength(lheader);
        if (len < 0) {
            Log.e(TAG, "HAND->\t\tinvalid data length:" + len);
            // Discards everything buffered, because no packet boundary can be found after an
            // invalid length.
            ioBuffer.position(ioBuffer.limit());
            return false;
        }
        // len counts payload only, while remaining is measured after the 16-byte header. Example:
        // a length field of 0x00000100 needs 256 more bytes, or the mark is restored.
        if (len > ioBuffer.remaining()) {
            ioBuffer.reset();
            return false;
        }

        DataPackage dp = new DataPackage();
        dp.parseHeaderBytes(lheader);
        Log.d(TAG, "VP isencrypt:" + dp.isIsEncrpted() + "");
        byte[] bs = new byte[len];
        ioBuffer.get(bs, 0, len);
        dp.setBytes(bs);

        InetSocketAddress laddress = (InetSocketAddress) ioSession.getRemoteAddress();
        String lremoteAddress = laddress.getAddress().getHostAddress();
        dp.setSourceIP(lremoteAddress);

        out.write(dp);
        Log.e(TAG, "\t\tHAND->\tClient-->Server  receive data:" + dp.getLength() + " For VP.");
        return (ioBuffer.remaining() > 0);
    }

    /**
     * Reads the payload length big-endian: bytes 2–5 when byte 1 is 0xAA, otherwise bytes 2–4.
     * Example: 55 AA 00 00 01 00 gives 256. In the four-byte form, a byte 2 of 0x80 or more makes
     * the int negative, which doDecode rejects.
     */
    public static int getDataLength(byte[] headerBytes) {
        if (headerBytes[1] == (byte) 0xAA && headerBytes.length >= 6) {
            return ((headerBytes[2] << 24) & 0xFFFFFFFF)
                    + ((headerBytes[3] << 16) & 0xFFFFFF)
                    + ((headerBytes[4] << 8) & 0xFFFF)
                    + (headerBytes[5] & 0xFF);
        } else if (headerBytes.length >= 5) {
            return ((headerBytes[2] << 16) & 0xFFFFFF)
                    + ((headerBytes[3] << 8) & 0xFFFF)
                    + (headerBytes[4] & 0xFF);
        }
        return 0;
    }

    /**
     * Returns the readable byte count, or -1 when fewer than two bytes are buffered so that
     * doDecode waits for more.
     */
    public static int checkRequestLength(IoSession ioSession, IoBuffer ioBuffer, ProtocolDecoderOutput out) {
        int dealLength;
        if ((dealLength = ioBuffer.remaining()) < 2)
            return -1;
        return dealLength;
    }

}
