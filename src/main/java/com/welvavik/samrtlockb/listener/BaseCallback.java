/*
 * Provides a do-nothing implementation of every Callback result method. A caller can subclass it
 * and override only the lock, card, fingerprint or password results it needs; all other results
 * are dropped.
 */
package com.welvavik.samrtlockb.listener;

import com.drarito.IdReader.ble.entity.LockInfoEntity;

/**
 * ClassName: BaseCallback
 * Description: empty implementation of {@link Callback}
 */
public class BaseCallback implements Callback {

    @Override
    public void connectResult(int status, String msg) {

    }

    @Override
    public void unlockResult(int status, String msg) {

    }


    @Override
    public void verify_authorizationResult(int status, String msg) {

    }

    @Override
    public void lockResult(int status, String msg) {

    }

    /**
     * Ignores the LockInfoEntity as well as the status, so a subclass that needs lock details must
     * override this method.
     */
    @Override
    public void getLockInfoResult(int status, LockInfoEntity info, String msg) {

    }

    @Override
    public void readIdcardResult(int status, String msg) {

    }

    @Override
    public void addAuthIDCardResult(int status, String msg) {

    }

    @Override
    public void addAuthFingerprintResult(int status, String msg) {

    }

    @Override
    public void addAuthPasswordResult(int status, String msg) {

    }

    @Override
    public void addAuthICCardResult(int status, String msg) {

    }

    @Override
    public void removeAuthInfoResult(int status, String msg) {

    }
}
