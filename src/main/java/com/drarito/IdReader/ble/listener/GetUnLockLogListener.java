/*
 * Both success overloads have empty defaults, so an implementation that overrides neither still
 * compiles and drops results; only fail must be implemented.
 */
package com.drarito.IdReader.ble.listener;

import com.drarito.IdReader.ble.entity.UnLockLogEntity;

import java.util.List;

/**
 * getUnlockLog(1, ..) 回调日志数量, getUnlockLog(2, ..) 回调日志明细; 调用方只实现其中一个
 */
public interface GetUnLockLogListener {
    default void success(int code, int count) {
    }

    default void success(int code, List<UnLockLogEntity> logs) {
    }

    void fail(int code, String message);
}
