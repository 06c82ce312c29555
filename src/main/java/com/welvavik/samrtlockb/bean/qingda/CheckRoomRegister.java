/*
 * Plain holder for a single nullable Boolean that says whether a room is registered.
 */
package com.welvavik.samrtlockb.bean.qingda;

public class CheckRoomRegister {

    private Boolean isRegister;

    public Boolean getRegister() {
        return isRegister;
    }

    public void setRegister(Boolean register) {
        isRegister = register;
    }
}
