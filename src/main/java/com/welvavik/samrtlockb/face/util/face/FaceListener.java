package com.welvavik.samrtlockb.face.util.face;

import android.support.annotation.Nullable;

import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.LivenessInfo;

/**
 * Results of FaceHelper's requests, delivered on its worker threads.
 */
public interface FaceListener {
    void onFail(Exception e);

    /**
     * 特征提取结果
     *
     * @param faceFeature 提取失败时为null
     * @param requestId   请求时传入的trackId
     * @param errorCode   引擎返回的错误码，0为成功
     */
    void onFaceFeatureInfoGet(@Nullable FaceFeature faceFeature, Integer requestId, Integer errorCode);

    /**
     * 活体检测结果
     *
     * @param livenessInfo 检测失败时为null
     * @param requestId    请求时传入的trackId
     * @param errorCode    引擎返回的错误码，0为成功
     */
    void onFaceLivenessInfoGet(@Nullable LivenessInfo livenessInfo, Integer requestId, Integer errorCode);
}
