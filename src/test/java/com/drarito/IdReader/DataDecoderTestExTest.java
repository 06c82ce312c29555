/*
 * Feeds DataDecoderTestEx a 16-byte header and a 3-byte body in two decode calls on one session,
 * with the first call cut after four header bytes. The test checks that nothing is emitted until
 * the rest arrives. It then checks that the second call emits exactly one DataPackage holding the
 * body. Decoded messages collect in the output's message queue, which the empty flush leaves
 * untouched for the assertions.
 */
package com.drarito.IdReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/**
 * The server decoder fed a package the way a stream delivers it: in pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDecoderTestExTest {

    @Test
    public void aPackageSplitInsideItsHeaderIsDecodedOnceWhole() throws Exception {
        DummySession session = new DummySession();
        // Stream transport metadata with fragmentation on, which matches the split delivery below.
        session.setTransportMetadata(new DefaultTransportMetadata("mina", "stream", false, true,
                InetSocketAddress.class, IoSessionConfig.class, Object.class));
        session.setRemoteAddress(new InetSocketAddress("127.0.0.1", 9000));
        AbstractProtocolDecoderOutput out = new AbstractProtocolDecoderOutput() {
            @Override
            public void flush(IoFilter.NextFilter nextFilter, IoSession ioSession) {
            }
        };
        byte[] header = {0x55, (byte) 0xAA, 0, 0, 0, 3, 0x05, 0, 0, 0, 1, 0, 7, 0, 0, 0};
        DataDecoderTestEx decoder = new DataDecoderTestEx();

        // Only the first four header bytes arrive; the decoder must wait for the rest and emit
        // nothing.
        decoder.decode(session, IoBuffer.wrap(header, 0, 4), out);
        assertEquals(0, out.getMessageQueue().size());
        // The remaining 12 header bytes plus the 3 body bytes make 15; flip sets the limit so
        // decode sees all of them.
        IoBuffer rest = IoBuffer.allocate(15);
        rest.put(header, 4, 12).put(new byte[]{1, 2, 3}).flip();
        decoder.decode(session, rest, out);

        assertEquals(1, out.getMessageQueue().size());
        DataPackage dp = (DataPackage) out.getMessageQueue().poll();
        // The package length is 3, the size of the body.
        assertEquals(3, dp.getLength());
        assertArrayEquals(new byte[]{1, 2, 3}, dp.getBytes());
    }
}
