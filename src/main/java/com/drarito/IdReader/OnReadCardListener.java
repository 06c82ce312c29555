/*
 * Two onFinish overloads deliver a result code with either a parsed IdCard or text.
 */
package com.drarito.IdReader;

import com.drarito.IdReader.domain.IdCard;

/**
 * 读卡结果, result 0 为成功
 */
public interface OnReadCardListener {
    void onFinish(int result, IdCard idCard);

    void onFinish(int result, String text);
}
