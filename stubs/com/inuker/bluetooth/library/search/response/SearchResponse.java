/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: only the
 * members BLEManager calls. See BluetoothClient.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
