/*
 * Tracks faces in NV21 preview frames and, on request, runs feature extraction and liveness checks
 * on two separate single-thread executors whose results reach the FaceListener. onPreviewFrame
 * runs on the caller's thread and turns each detected face into a FacePreviewInfo whose trackId is
 * offset by the count of faces tracked before. The caller then hands a frame and a face to
 * requestFaceFeature or requestFaceLiveness. Each engine call is made while holding a lock on that
 * engine object. release drops queued work and clears the listener, so tasks finishing later skip
 * their callback.
 */
package com.welvavik.samrtlockb.face.util.face;

import android.hardware.Camera;

import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.FaceInfo;
import com.arcsoft.face.LivenessInfo;
import com.welvavik.samrtlockb.face.model.FacePreviewInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 人脸操作辅助类：预览帧人脸追踪（ftEngine），以及在各自线程中排队进行的特征提取（frEngine）和活体检测（flEngine）。
 * 每张人脸的trackId由引擎的faceId加上此前已追踪的人脸数得到。
 */
public class FaceHelper {
    /**
     * Tracking engine, used only by onPreviewFrame; when it is null every frame returns an empty
     * list.
     */
    private FaceEngine ftEngine;
    /**
     * Feature engine; when it is null, requestFaceFeature reports onFail instead of queuing a
     * task.
     */
    private FaceEngine frEngine;
    /**
     * Liveness engine; when it is null, requestFaceLiveness reports onFail instead of queuing a
     * task.
     */
    private FaceEngine flEngine;
    /**
     * Tracking reads every nv21 frame with this width and height.
     */
    private Camera.Size previewSize;
    private FaceListener faceListener;

    /**
     * Bounded backlog of the feature executor; its capacity caps pending extractions, and
     * requestFaceFeature checks it before submitting.
     */
    private LinkedBlockingQueue<Runnable> frThreadQueue;
    private LinkedBlockingQueue<Runnable> flThreadQueue;
    private ExecutorService frExecutor;
    private ExecutorService flExecutor;

    /**
     * 此前已追踪过的人脸数，本次追踪的trackId从它开始
     */
    private int trackedFaceCount;
    /**
     * 本次追踪到的最大trackId
     */
    private int currentMaxTrackId = -1;
    /**
     * Reused output list for detectFaces, cleared and refilled under the ftEngine lock on each
     * frame.
     */
    private final List<FaceInfo> faceInfoList = new ArrayList<>();
    /**
     * A ConcurrentHashMap, so names can be read and written from different threads.
     */
    private final ConcurrentHashMap<Integer, String> nameMap = new ConcurrentHashMap<>();

    private FaceHelper(Builder builder) {
        ftEngine = builder.ftEngine;
        frEngine = builder.frEngine;
        flEngine = builder.flEngine;
        previewSize = builder.previewSize;
        faceListener = builder.faceListener;
        trackedFaceCount = builder.trackedFaceCount;
        // A size of 0 or below, which is also the Builder default, falls back to 5 pending
        // requests per queue.
        int frQueueSize = builder.frQueueSize > 0 ? builder.frQueueSize : 5;
        int flQueueSize = builder.flQueueSize > 0 ? builder.flQueueSize : 5;
        frThreadQueue = new LinkedBlockingQueue<>(frQueueSize);
        // One core and one maximum thread over a bounded queue: requests run one at a time in
        // arrival order, and up to the queue size more can wait while one runs.
        frExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, frThreadQueue);
        flThreadQueue = new LinkedBlockingQueue<>(flQueueSize);
        flExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, flThreadQueue);
    }

    /**
     * 追踪一帧中的人脸
     *
     * @param nv21 NV21预览数据
     * @return 帧中的人脸及其trackId，追踪失败时为空列表
     */
    public List<FacePreviewInfo> onPreviewFrame(byte[] nv21) {
        List<FacePreviewInfo> facePreviewInfoList = new ArrayList<>();
        // A missing engine, size or frame yields an empty list without calling the engine or the
        // listener.
        if (ftEngine == null || previewSize == null || nv21 == null) {
            return facePreviewInfoList;
        }
        int code;
        // Holding the engine's lock keeps detection from overlapping any other call made on the
        // same engine object from the worker threads.
        synchronized (ftEngine) {
            faceInfoList.clear();
            code = ftEngine.detectFaces(nv21, previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, faceInfoList);
        }
        // A nonzero code reports onFail and returns an empty list, leaving currentMaxTrackId
        // unchanged.
        if (code != 0) {
            if (faceListener != null) {
                faceListener.onFail(new Exception("ft failed, code is " + code));
            }
            return facePreviewInfoList;
        }
        for (FaceInfo faceInfo : faceInfoList) {
            // Example: with trackedFaceCount 3 and faceIds 0 and 1, the trackIds are 3 and 4,
            // currentMaxTrackId becomes 4, and getTrackedFaceCount returns 5.
            int trackId = trackedFaceCount + faceInfo.getFaceId();
            if (trackId > currentMaxTrackId) {
                currentMaxTrackId = trackId;
            }
            facePreviewInfoList.add(new FacePreviewInfo(faceInfo, trackId));
        }
        return facePreviewInfoList;
    }

    /**
     * 请求提取人脸特征，结果由{@link FaceListener#onFaceFeatureInfoGet}返回；队列已满时忽略本次请求
     */
    public void requestFaceFeature(byte[] nv21, FaceInfo faceInfo, int width, int height, int format, Integer trackId) {
        // Without a listener the result would have nowhere to go, so nothing is run or reported.
        if (faceListener == null) {
            return;
        }
        if (frEngine == null) {
            faceListener.onFail(new Exception("frEngine is null"));
            return;
        }
        // Under the default policy, execute on a full queue throws RejectedExecutionException;
        // checking capacity first drops the request silently instead.
        if (frThreadQueue.remainingCapacity() > 0) {
            frExecutor.execute(new FaceRecognizeRunnable(nv21, faceInfo, width, height, format, trackId));
        }
    }

    /**
     * 请求活体检测，结果由{@link FaceListener#onFaceLivenessInfoGet}返回；队列已满时忽略本次请求
     */
    public void requestFaceLiveness(byte[] nv21, FaceInfo faceInfo, int width, int height, int format, Integer trackId, LivenessType livenessType) {
        if (faceListener == null) {
            return;
        }
        if (flEngine == null) {
            faceListener.onFail(new Exception("flEngine is null"));
            return;
        }
        if (flThreadQueue.remainingCapacity() > 0) {
            flExecutor.execute(new FaceLivenessDetectRunnable(nv21, faceInfo, width, height, format, trackId, livenessType));
        }
    }

    public void setName(int trackId, String name) {
        // ConcurrentHashMap rejects null values, so a null name removes the entry instead.
        if (name == null) {
            nameMap.remove(trackId);
        } else {
            nameMap.put(trackId, name);
        }
    }

    public String getName(int trackId) {
        return nameMap.get(trackId);
    }

    /**
     * 包括此前已追踪的在内，一共追踪过的人脸数
     */
    public int getTrackedFaceCount() {
        // Whichever is larger, the count passed in or one past the highest trackId seen; before
        // any face is tracked currentMaxTrackId is -1, so this returns the count passed in.
        return Math.max(trackedFaceCount, currentMaxTrackId + 1);
    }

    /**
     * 停止排队的请求，之后不再回调
     */
    public void release() {
        // Queues are cleared first so pending requests are discarded; shutdownNow then stops the
        // executors from taking new work.
        frThreadQueue.clear();
        flThreadQueue.clear();
        frExecutor.shutdownNow();
        flExecutor.shutdownNow();
        nameMap.clear();
        // Running tasks read this field after their engine call and skip the callback once it is
        // null.
        faceListener = null;
    }

    private class FaceRecognizeRunnable implements Runnable {
        private final byte[] nv21Data;
        private final FaceInfo faceInfo;
        private final int width;
        private final int height;
        private final int format;
        private final Integer trackId;

        private FaceRecognizeRunnable(byte[] nv21Data, FaceInfo faceInfo, int width, int height, int format, Integer trackId) {
            this.nv21Data = nv21Data;
            this.faceInfo = faceInfo;
            this.width = width;
            this.height = height;
            this.format = format;
            this.trackId = trackId;
        }

        @Override
        public void run() {
            FaceFeature faceFeature = new FaceFeature();
            int code;
            synchronized (frEngine) {
                code = frEngine.extractFaceFeature(nv21Data, width, height, format, faceInfo, faceFeature);
            }
            // Copied to a local so the null check and the call see the same value, even if release
            // runs in between.
            FaceListener listener = faceListener;
            if (listener != null) {
                // On failure the listener gets null together with the engine's code and the
                // trackId of the request.
                listener.onFaceFeatureInfoGet(code == 0 ? faceFeature : null, trackId, code);
            }
        }
    }

    private class FaceLivenessDetectRunnable implements Runnable {
        private final byte[] nv21Data;
        private final FaceInfo faceInfo;
        private final int width;
        private final int height;
        private final int format;
        private final Integer trackId;
        private final LivenessType livenessType;

        private FaceLivenessDetectRunnable(byte[] nv21Data, FaceInfo faceInfo, int width, int height, int format, Integer trackId, LivenessType livenessType) {
            this.nv21Data = nv21Data;
            this.faceInfo = faceInfo;
            this.width = width;
            this.height = height;
            this.format = format;
            this.trackId = trackId;
            this.livenessType = livenessType;
        }

        @Override
        public void run() {
            List<LivenessInfo> livenessInfoList = new ArrayList<>();
            int code;
            // process and getLiveness run under one lock, so no other call on this engine can come
            // between them.
            synchronized (flEngine) {
                // 只支持RGB活体
                code = flEngine.process(nv21Data, width, height, format, Collections.singletonList(faceInfo), FaceEngine.ASF_LIVENESS);
                // getLiveness is called only after process succeeds, and its code then replaces
                // the one from process.
                if (code == 0) {
                    code = flEngine.getLiveness(livenessInfoList);
                }
            }
            FaceListener listener = faceListener;
            if (listener != null) {
                // Only the first result is passed on, since one face was processed; an empty list
                // yields null even when the code is 0.
                listener.onFaceLivenessInfoGet(code == 0 && livenessInfoList.size() > 0 ? livenessInfoList.get(0) : null, trackId, code);
            }
        }
    }

    /**
     * Every setting is optional: missing engines are checked on each call, queue sizes of 0 or
     * below become 5, and trackedFaceCount defaults to 0.
     */
    public static final class Builder {
        private FaceEngine ftEngine;
        private FaceEngine frEngine;
        private FaceEngine flEngine;
        private Camera.Size previewSize;
        private FaceListener faceListener;
        private int frQueueSize;
        private int flQueueSize;
        private int trackedFaceCount;

        public Builder ftEngine(FaceEngine val) {
            ftEngine = val;
            return this;
        }

        public Builder frEngine(FaceEngine val) {
            frEngine = val;
            return this;
        }

        public Builder flEngine(FaceEngine val) {
            flEngine = val;
            return this;
        }

        public Builder previewSize(Camera.Size val) {
            previewSize = val;
            return this;
        }

        public Builder faceListener(FaceListener val) {
            faceListener = val;
            return this;
        }

        public Builder frQueueSize(int val) {
            frQueueSize = val;
            return this;
        }

        public Builder flQueueSize(int val) {
            flQueueSize = val;
            return this;
        }

        /**
         * Offset for trackIds; passing an earlier helper's getTrackedFaceCount makes new trackIds
         * continue from that count.
         */
        public Builder trackedFaceCount(int val) {
            trackedFaceCount = val;
            return this;
        }

        public FaceHelper build() {
            return new FaceHelper(this);
        }
    }
}
