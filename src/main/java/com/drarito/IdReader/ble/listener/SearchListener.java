/*
 * Receives each SearchResult as it arrives, then finish at the end, or fail with a code and a
 * message.
 */
package com.drarito.IdReader.ble.listener;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchListener {
    void search(SearchResult device);

    void finish();

    void fail(int code, String message);
}
