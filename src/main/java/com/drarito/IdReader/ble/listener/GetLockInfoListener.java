/*
 * Receives one outcome: a code with a LockInfoEntity, or a code with a failure message.
 */
package com.drarito.IdReader.ble.listener;

import com.drarito.IdReader.ble.entity.LockInfoEntity;

public interface GetLockInfoListener {
    void success(int code, LockInfoEntity data);

    void fail(int code, String message);
}
