/*
 * An event carrying one camera serial string, which stays null when built with the no-argument
 * constructor or until it is set.
 */
package com.welvavik.samrtlockb.event;

public class ScanCameraSNEvent {
    private String cameraSN;

    public ScanCameraSNEvent(String cameraSN) {
        this.cameraSN = cameraSN;
    }

    public ScanCameraSNEvent() {
    }

    public String getCameraSN() {
        return cameraSN;
    }

    public void setCameraSN(String cameraSN) {
        this.cameraSN = cameraSN;
    }
}
