package com.drarito.IdReader;

/**
 * 本地库读卡完成后回调 (JNI 按名称调用, 签名 (I[B)V)
 */
public interface OnGetDataListener {
    void onGetData(int result, byte[] data);
}
