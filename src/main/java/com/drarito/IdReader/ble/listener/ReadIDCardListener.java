package com.drarito.IdReader.ble.listener;

import com.drarito.IdReader.domain.IdCard;

public interface ReadIDCardListener {
    void success(int code, IdCard idCard);

    void fail(int code, String message);

    /**
     * 读卡进度
     *
     * @param progress 进度 0 ~ 100
     * @param message  提示
     * @param percent  同 progress
     */
    default void progress(int progress, String message, int percent) {
    }
}
