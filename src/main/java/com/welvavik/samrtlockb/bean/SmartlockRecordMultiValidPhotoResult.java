/*
 * Wraps only a list of photo rows and carries no total count.
 */
package com.welvavik.samrtlockb.bean;

import java.util.List;

public class SmartlockRecordMultiValidPhotoResult {
    private List<SmartlockRecordMultiValidPhoto> rows;

    public List<SmartlockRecordMultiValidPhoto> getRows() {
        return rows;
    }
}
