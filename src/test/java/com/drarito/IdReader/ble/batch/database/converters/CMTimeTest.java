package com.drarito.IdReader.ble.batch.database.converters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sums and differences of times on one scale keep every tick (29 / 100 * 100 is just below 29 in floating point).
 */
public class CMTimeTest {

    @Test
    public void sameScaleSumsAndDifferencesKeepEveryTick() {
        assertEquals(30, CMTime.CMTimeAdd(new CMTime(29, 100), new CMTime(1, 100)).getValue());
        assertEquals(71, CMTime.CMTimeSubtract(new CMTime(100, 100), new CMTime(29, 100)).getValue());
        assertEquals(129, new CMTime(100, 100).CMTimeAdd(new CMTime(29, 100)).getValue());
        assertEquals(71, new CMTime(100, 100).CMTimeSubtract(new CMTime(29, 100)).getValue());
    }
}
