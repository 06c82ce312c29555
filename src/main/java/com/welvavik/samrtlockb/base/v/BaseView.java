package com.welvavik.samrtlockb.base.v;

/**
 * What a presenter (and PostCallback) may ask of its screen.
 */
public interface BaseView {

    void initLoading();

    void updateLoading();

    void showMsg(String msg);

    void showLoading();

    void dissmissLoading();

    /**
     * The session token is unknown or expired: ask the user to log in again.
     */
    void invalidToke();
}
