/*
 * Stands in for BluetoothKit (com.inuker.bluetooth.library), which no registry serves: only the
 * members BLEManager calls. See BluetoothClient.
 */
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;

    public SearchResult(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
