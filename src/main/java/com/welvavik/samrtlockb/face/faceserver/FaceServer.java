/*
 * Keeps an in-memory face library and matches features against it, using one IMAGE-mode FaceEngine
 * held by a lazily created singleton. init must succeed first; while the engine is null,
 * registerBgr24 returns false and getTopOfFaceLib returns null. Registration finds exactly one
 * face in a BGR24 frame, extracts its feature and appends the bytes with a name; the search
 * compares a given feature with each stored entry and returns the best one. Engine and list access
 * is synchronised on the instance, and unInit clears the library as well as freeing the engine, so
 * a later init starts with an empty library.
 */
package com.welvavik.samrtlockb.face.faceserver;

import android.content.Context;
import android.util.Log;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.FaceSimilar;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸库：注册的人脸特征保存在内存中，识别时在库中查找最相似的一个。
 */
public class FaceServer {
    private static final String TAG = "FaceServer";

    private static FaceServer faceServer = null;
    private FaceEngine faceEngine = null;
    private final List<FaceRegisterInfo> faceRegisterInfoList = new ArrayList<>();

    public static FaceServer getInstance() {
        if (faceServer == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (FaceServer.class) {
                if (faceServer == null) {
                    faceServer = new FaceServer();
                }
            }
        }
        return faceServer;
    }

    /**
     * 初始化注册和比对所用的IMAGE模式引擎
     *
     * @return 引擎是否初始化成功
     */
    public synchronized boolean init(Context context) {
        // A second call after a success returns true without initialising again; a null context
        // returns false and leaves faceEngine null.
        if (faceEngine != null || context == null) {
            return faceEngine != null;
        }
        FaceEngine engine = new FaceEngine();
        // The function mask turns on only detection and recognition, which are what detectFaces,
        // extractFaceFeature and compareFaceFeature need.
        int code = engine.init(context, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                16, 1, FaceEngine.ASF_FACE_RECOGNITION | FaceEngine.ASF_FACE_DETECT);
        if (code != 0) {
            Log.e(TAG, "init failed, code is: " + code);
            return false;
        }
        // The field is set only after init returns 0, so a failed init leaves the server
        // uninitialised, and init can be tried again.
        faceEngine = engine;
        return true;
    }

    /**
     * 释放引擎并清空人脸库
     */
    public synchronized void unInit() {
        // The library is cleared even when no engine exists, so unInit leaves an empty list in
        // every case.
        faceRegisterInfoList.clear();
        if (faceEngine != null) {
            faceEngine.unInit();
            faceEngine = null;
        }
    }

    /**
     * 用BGR24图像数据注册一张人脸，图像中须恰好有一张人脸
     *
     * @param name 人脸名称，为空时以注册时间命名
     * @return 是否注册成功
     */
    public boolean registerBgr24(Context context, byte[] bgr24, int width, int height, String name) {
        synchronized (this) {
            // BGR24 takes 3 bytes per pixel, so a 640x480 frame must be exactly 640*480*3 = 921600
            // bytes long. The width must also be a multiple of 4, so a width of 642 is refused.
            if (faceEngine == null || context == null || bgr24 == null || width % 4 != 0 || bgr24.length != width * height * 3) {
                Log.e(TAG, "registerBgr24: invalid params");
                return false;
            }
            List<FaceInfo> faceInfoList = new ArrayList<>();
            int code = faceEngine.detectFaces(bgr24, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList);
            // No face and several faces both fail, so an image with more than one person registers
            // nobody.
            if (code != 0 || faceInfoList.size() != 1) {
                Log.e(TAG, "registerBgr24: detectFaces code " + code + ", faces " + faceInfoList.size());
                return false;
            }
            FaceFeature faceFeature = new FaceFeature();
            code = faceEngine.extractFaceFeature(bgr24, width, height, FaceEngine.CP_PAF_BGR24, faceInfoList.get(0), faceFeature);
            if (code != 0) {
                Log.e(TAG, "registerBgr24: extractFaceFeature code " + code);
                return false;
            }
            // Names are not checked for duplicates, so registering the same name twice adds two
            // entries. A null name becomes the current time in milliseconds.
            String userName = name == null ? String.valueOf(System.currentTimeMillis()) : name;
            faceRegisterInfoList.add(new FaceRegisterInfo(faceFeature.getFeatureData(), userName));
            return true;
        }
    }

    /**
     * 在人脸库中搜索最相似的人脸
     *
     * @return 最相似的结果，库为空或引擎未初始化时为null
     */
    public CompareResult getTopOfFaceLib(FaceFeature faceFeature) {
        synchronized (this) {
            if (faceEngine == null || faceFeature == null || faceRegisterInfoList.isEmpty()) {
                return null;
            }
            FaceSimilar faceSimilar = new FaceSimilar();
            // Only a strictly greater score replaces maxSimilar, and it starts at 0. So a score of
            // 0 or less never matches, ties keep the earlier entry, and a compare that returns a
            // non-zero code is skipped. For example, scores 0.4, 0.7, 0.7 pick index 1.
            float maxSimilar = 0;
            int maxSimilarIndex = -1;
            for (int i = 0; i < faceRegisterInfoList.size(); i++) {
                // Each stored byte array is wrapped in a new FaceFeature for the compare call.
                FaceFeature registered = new FaceFeature(faceRegisterInfoList.get(i).getFeatureData());
                if (faceEngine.compareFaceFeature(faceFeature, registered, faceSimilar) == 0 && faceSimilar.getScore() > maxSimilar) {
                    maxSimilar = faceSimilar.getScore();
                    maxSimilarIndex = i;
                }
            }
            // Index -1 remains when no comparison succeeded with a positive score, and that is
            // reported the same way as an empty library.
            if (maxSimilarIndex == -1) {
                return null;
            }
            // The result's trackId is left at its default of 0; the caller sets it if it is
            // needed.
            return new CompareResult(faceRegisterInfoList.get(maxSimilarIndex).getName(), maxSimilar);
        }
    }

    /**
     * Pairs one stored feature's raw bytes with the name it was registered under.
     */
    private static class FaceRegisterInfo {
        private final byte[] featureData;
        private final String name;

        FaceRegisterInfo(byte[] featureData, String name) {
            this.featureData = featureData;
            this.name = name;
        }

        byte[] getFeatureData() {
            return featureData;
        }

        String getName() {
            return name;
        }
    }
}
