/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: only the
 * members BLEManager calls. See BluetoothClient.
 */
package com.inuker.bluetooth.library.search;

public class SearchRequest {
    private int duration;
    private int times;

    public int getDuration() {
        return duration;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {
        private final SearchRequest request = new SearchRequest();

        /**
         * @param duration 每轮扫描时长 (毫秒)
         * @param times    轮数
         */
        public Builder searchBluetoothLeDevice(int duration, int times) {
            request.duration = duration;
            request.times = times;
            return this;
        }

        public SearchRequest build() {
            return request;
        }
    }
}
