/*
 * Runs a timed face check on the person whose ID card was passed in, comparing live front-camera
 * frames with the card portrait, and then performs the lock action chosen by the "type" extra.
 * Once the preview view has been laid out, activeEngine starts the face engines, the camera and
 * FaceServer, and the card portrait is registered as the only face to search. Each preview frame
 * goes through FaceHelper into handlePreviewData, which requests liveness and feature checks;
 * their callbacks record per-track results in the ConcurrentHashMaps, and searchFace marks a track
 * as matched. The isRunning flag lets one frame be judged each time it opens, and a match starts
 * unlock, binding or authorization writes over BLE and the server APIs. A one-second timer drives
 * the progress bar, keeps the BLE link awake and ends the screen after faceTimeout seconds.
 */
package com.welvavik.samrtlockb.activitiy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.arcsoft.face.ActiveFileInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.LivenessInfo;
import com.arcsoft.face.VersionInfo;
import com.arcsoft.face.enums.DetectFaceOrientPriority;
import com.arcsoft.face.enums.DetectMode;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.wyf.WebActivity;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.WyfApiService;
import com.welvavik.samrtlockb.api.WyfRetrofitFactory;
import com.welvavik.samrtlockb.api.response.LockBindResponse;
import com.welvavik.samrtlockb.api.response.LockIDCodeResponse;
import com.welvavik.samrtlockb.api.response.LockUpdateResponse;
import com.welvavik.samrtlockb.api.response.QueryMemberAvatarResponse;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.InitInstall;
import com.welvavik.samrtlockb.bean.LockAuthorInfoBean;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.Smartlock_BannerResult;
import com.welvavik.samrtlockb.face.faceserver.CompareResult;
import com.welvavik.samrtlockb.face.faceserver.FaceServer;
import com.welvavik.samrtlockb.face.model.DrawInfo;
import com.welvavik.samrtlockb.face.model.FacePreviewInfo;
import com.welvavik.samrtlockb.face.util.ConfigUtil;
import com.welvavik.samrtlockb.face.util.DrawHelper;
import com.welvavik.samrtlockb.face.util.camera.CameraHelper;
import com.welvavik.samrtlockb.face.util.camera.CameraListener;
import com.welvavik.samrtlockb.face.util.face.FaceHelper;
import com.welvavik.samrtlockb.face.util.face.FaceListener;
import com.welvavik.samrtlockb.face.util.face.LivenessType;
import com.welvavik.samrtlockb.face.widget.FaceRectView;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.BitmapUtils;
import com.welvavik.samrtlockb.utils.DateUtils;
import com.welvavik.samrtlockb.utils.ImageUtils;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.LocationUtils;
import com.welvavik.samrtlockb.utils.ScreenUtil;
import com.welvavik.samrtlockb.utils.SoundUtils;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.StopReadIDCardListener;
import com.drarito.IdReader.ble.listener.UnLockListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 人脸识别认证
 */
public class FaceAuthArcsoftActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "RegisterAndRecognize";
    /**
     * Passed as the face limit to all three engines and used as the cap on compareResultList, so
     * with 1 the list only ever keeps the newest accepted match.
     */
    private static final int MAX_DETECT_NUM = 1;
    /**
     * searchFace accepts a match only when similarity is strictly greater than this: 0.70 is
     * accepted, while exactly 0.65 goes to the delayed retry path.
     */
    private static final float SIMILAR_THRESHOLD = 0.65F;
    /**
     * Failure counts are kept per track id. Counts 1 to 3 only mark the track for another attempt,
     * and the fourth failure (4 > 3) reports the error, resets the counter to 0 and schedules a
     * delayed retry.
     */
    private static final int MAX_RETRY_TIME = 3;
    /**
     * Delay in milliseconds before a failed liveness or recognition state is put back into a
     * retryable state by retryLivenessDetectDelayed or retryRecognizeDelayed.
     */
    private static final long FAIL_RETRY_INTERVAL = 1000;
    /**
     * Used in milliseconds both as the period of the capture timer and as the wait before a
     * feature result is re-checked while liveness is still pending.
     */
    private static final int WAIT_LIVENESS_INTERVAL = 100;

    /**
     * 当前所携带的信息
     */
    private int userRoomId;
    /**
     * Chooses the flow. initdata treats "wyf", "otherUserVerify" and "customer" specially and any
     * other value like the default "normal", but after a match the action branch runs only for
     * these four exact strings.
     */
    private String type;

    /**
     * rgb摄像头，用于活体检测
     */
    private Integer rgbCameraID = 1;
    /**
     * Never reassigned in this class, so feature results are always held back until the same
     * track's liveness is ALIVE; when false, features would be searched at once.
     */
    private boolean livenessDetect = true;
    private IdCard idCard;      //保存身份证信息
    private SmartLock mSmartLock;   //智能锁信息
    /**
     * Set true by the capture timer every 100 ms while isRunning is open. handlePreviewData reads
     * it to force liveness and feature requests and clears it after the first feature request it
     * makes.
     */
    private boolean isCapture;
    /**
     * Only set in the customer flow. getMemberAuthor replaces it with the server's copy, and the
     * customer action later reads its authorization fields to build the lock record.
     */
    private Member member;
    /**
     * Its first completed layout triggers engine and camera start-up, and its measured size feeds
     * both CameraHelper and DrawHelper.
     */
    private View previewView;
    /**
     * 2为开锁，其他为绑定锁
     */
    private int faceType;
    /**
     * 绑定所用的房间ID
     */
    private int roomId;
    private String identityCard;
    /**
     * Set when the camera opens. handlePreviewData returns early while it is null, and its width
     * and height are passed with every liveness and feature request.
     */
    private Camera.Size previewSize;
    @BindView(R.id.ivPhotoLeft)
    ImageView ivPhotoLeft;
    @BindView(R.id.ivPhotoRight)
    ImageView ivPhotoRight;
    @BindView(R.id.tv_face_compare_result)
    TextView tvFaceCompareResult;//人脸比对结果

    private TextView tvName;
    private TextView tvIdcard;

    /**
     * Capture timer created in initdata and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Gate for judging a frame. It first opens 4 s after initdata; handlePreviewData closes it on
     * the first frame it judges, and each non-success outcome reopens it after a delay.
     * isForceExit and onDestroy close it.
     */
    private boolean isRunning = false;
    /**
     * Only carried through to the next screen after a successful customer authorization.
     */
    private boolean isMultiGroup;

    /**
     * VIDEO模式人脸检测引擎，用于预览帧人脸追踪
     */
    private FaceEngine ftEngine;
    /**
     * IMAGE模式活体检测引擎，用于预览帧人脸活体检测
     */
    private FaceEngine flEngine;
    /**
     * IMAGE模式人脸识别引擎，用于预览帧人脸特征提取
     */
    private FaceEngine frEngine;
    /**
     * These stay -1 until initEngine stores each engine's init result; unInitEngine only releases
     * an engine whose code is 0.
     */
    private int ftInitCode = -1;
    private int frInitCode = -1;
    private int flInitCode = -1;
    @BindView(R.id.face_progress_bar)
    ProgressBar progressBar;
    /**
     * 绘制人脸框的控件
     */
    private FaceRectView faceRectView;
    private FaceHelper faceHelper;
    private CameraHelper cameraHelper;
    private DrawHelper drawHelper;
    /**
     * Accepted matches tagged with their track id. searchFace appends to it, handlePreviewData
     * reads the similarity for display, and clearLeftFace drops entries whose track has gone.
     */
    private List<CompareResult> compareResultList;
    /**
     * 图片人脸特征提取后的状态,0:处理中,1:处理成功,2:处理失败,3:待重试
     */
    private ConcurrentHashMap<Integer, Integer> requestFeatureStatusMap = new ConcurrentHashMap<>();
    /**
     * 人脸特征提取失败的次数
     */
    private ConcurrentHashMap<Integer, Integer> extractErrorRetryMap = new ConcurrentHashMap<>();
    /**
     * 人脸活体检测后的结果
     */
    private ConcurrentHashMap<Integer, Integer> livenessMap = new ConcurrentHashMap<>();
    /**
     * 人脸活体检测失败的次数
     */
    private ConcurrentHashMap<Integer, Integer> livenessErrorRetryMap = new ConcurrentHashMap<>();

    /**
     * Holds the pending 100 ms re-checks of feature results that wait for liveness; cleared when
     * no face is in view and in onDestroy, which cancels those re-checks.
     */
    private CompositeDisposable getFeatureDelayedDisposables = new CompositeDisposable();
    /**
     * Holds the pending one-second retry timers so onDestroy can cancel them before faceHelper is
     * released.
     */
    private CompositeDisposable delayFaceTaskCompositeDisposable = new CompositeDisposable();

    /**
     * One-second tick started in initdata. It is cancelled and nulled on a match, on timeout and
     * in onDestroy, and once it stops the timeout check no longer runs.
     */
    private Timer keepConnectTimer;

    /**
     * Filled from the card portrait on a pool thread in initdata, so it stays null until that task
     * has run.
     */
    String idCardAvatar;

    /**
     * Set in initView; both the progress tick and isForceExit measure elapsed whole seconds from
     * it.
     */
    private long activityStartTime;
    /**
     * Timeout in seconds, also used as the progress bar maximum, so the bar advances one step per
     * elapsed second and is full when the timeout hits.
     */
    private final int faceTimeout = 60;

    public FaceAuthArcsoftActivity() {
    }

    /**
     * Reads the extras for the chosen flow, fills the name and masked number views, then starts
     * the progress and keep-alive timer, the first 4 s gate opening and the 100 ms capture timer.
     */
    @Override
    public void initdata() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        idCard = intent.getParcelableExtra("idcard");
        // A missing "type" extra defaults to "normal".
        type = bundle.getString("type", "normal");
        // Without a card nothing can be compared, so the screen closes before any timer is
        // started.
        if (idCard == null) {
            showMsg("身份证信息为空");
            finish();
            return;
        }
        if ("wyf".equals(type)) {
            // In the wyf flow a missing FACE_TYPE gives 1 and a missing roomId gives -1; roomId is
            // sent to lockBind after a match.
            faceType = intent.getIntExtra("FACE_TYPE", 1);
            roomId = intent.getIntExtra("roomId", -1);
            identityCard = intent.getStringExtra("identityCard");
        } else if ("otherUserVerify".equals(type)) {
            identityCard = intent.getStringExtra("identityCard");
            userRoomId = intent.getIntExtra("userRoomId", -1);
        } else if ("customer".equals(type)) {
            // The customer flow gets its portrait from the server through loadAvatar, which
            // registers it later; activeEngine skips its own loadIdCard call for this type.
            mSmartLock = (SmartLock) intent.getSerializableExtra("smartlock");
            member = (Member) intent.getSerializableExtra("member");
            isMultiGroup = intent.getBooleanExtra("ismuiltgroup", false);
            loadAvatar();
        } else {
            mSmartLock = (SmartLock) intent.getSerializableExtra("smartlock");
            faceType = intent.getIntExtra("FACE_TYPE", 1);
            // FACE_TYPE 1, also the default, is the bind path, whose request sends longitude and
            // latitude, so location is set up here; 2 is the unlock path, which needs no location.
            if (faceType == 1) {
                LocationUtils.initLocation(this);
                Logger.i(TAG, "初始化位置");
            }
        }
        // Base64 encoding of the portrait runs on the shared pool, off the calling thread.
        ThreadPoolManager.getInstance().execute(() -> {
            idCardAvatar = BitmapUtils.bitmapToBase64(idCard.getPortrait());
        });
        tvName.setText(idCard.getName().trim());
        // Keeps the first four and last four characters around ten asterisks: an 18-character
        // number shows 4 + 10 + 4 characters. The number must have at least four characters.
        String idcard = idCard.getNumber().substring(0, 4) + "**********" + idCard.getNumber().substring(idCard.getNumber().length() - 4, idCard.getNumber().length());
        tvIdcard.setText(idcard);
        SoundUtils.play(this, R.raw.face_voice);
        showMsg("请将手机对准脸部");
        // Screen brightness is raised to 255 for the face capture.
        ScreenUtil.setLight(this, 255);
        keepConnectTimer = new Timer();
        // Starts after 1 s and runs every 1 s off the main thread. Whole elapsed seconds become
        // the progress value, a keep-awake is sent to the connected lock when the count is a
        // multiple of 3 (at 3, 6, 9 s...), and isForceExit ends the screen once faceTimeout is
        // reached.
        keepConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long time = (new Date().getTime() - activityStartTime) / 1000;
                if (progressBar != null) {
                    progressBar.setProgress((int) time);
                }
                if (time % 3 == 0 && BLEManager.getInstance(FaceAuthArcsoftActivity.this).isConnect()) {
                    BLEManager.getInstance(FaceAuthArcsoftActivity.this).getLockManager().keepRouse(null);
                }
                isForceExit();
            }
        }, 1000, 1000);
        // The first frame can be judged only 4 s after start-up, which leaves time for the user to
        // line up.
        mHandler.postDelayed(() -> isRunning = true, 4000);
        // Only runs in the customer flow, the only one that sets both mSmartLock and member.
        getMemberAuthor();
        timer = new Timer();
        // Every 100 ms, while the gate is open, asks the next preview frame for a fresh capture;
        // it does nothing while the gate is closed.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRunning) {
                    isCapture = true;
                }
            }
        }, 0, WAIT_LIVENESS_INTERVAL);
    }

    /**
     * Fetches the latest authorization record for the member on this lock by lock serial and
     * member ID number. On failure it only shows a message and leaves member as it was.
     */
    private void getMemberAuthor() {
        if (mSmartLock == null || member == null) {
            return;
        }
        service.getMemberAuthor(mSmartLock.getSerialNo(), member.getIdentityCard()).enqueue(new PostCallback() {
            @Override
            public void successCallback(Result_Api resultApi) {
                // A null result, a failed result or an empty payload all count as failure; the
                // server's description is shown when there is one, otherwise a fixed text.
                if (resultApi == null || !resultApi.isSuccess() || resultApi.getT() == null) {
                    if (resultApi == null || TextUtils.isEmpty(resultApi.getDescription())) {
                        showMsg("获取租户授权信息失败..");
                    } else {
                        showMsg(resultApi.getDescription());
                    }
                    return;
                }
                Member resultMember = (Member) resultApi.getT();
                if (resultMember == null) {
                    return;
                }
                // The fetched record replaces member, but the phone number from the passed-in
                // member is copied onto it.
                String mobile = member.getMobile();
                member = resultMember;
                member.setMobile(mobile);
                Log.i(TAG, "刷新授权成功..");

            }

            @Override
            public void failCallback() {
                showMsg("获取租户授权信息失败..");
            }
        });
    }

    /**
     * Looks up a stored portrait for the card number. When the response code is "0000" and result
     * is 1, the Base64 data is decoded and replaces the card portrait; a bad Base64 string leaves
     * the old portrait. In every case loadIdCard runs 500 ms later, so a portrait is registered
     * even when the request fails.
     */
    private void loadAvatar() {
        lockApiService.queryMemberAvatar(idCard.getNumber()).enqueue(new Callback<QueryMemberAvatarResponse>() {
            @Override
            public void onResponse(Call<QueryMemberAvatarResponse> call, Response<QueryMemberAvatarResponse> response) {
                if (response.body() != null && "0000".equals(response.body().getCode()) && response.body().getResult() == 1) {
                    String data = response.body().getData();
                    try {
                        byte[] b = Base64.decode(data, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        idCard.setPortrait(bitmap);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.postDelayed(() -> {
                    loadIdCard();
                }, 500);
            }

            @Override
            public void onFailure(Call<QueryMemberAvatarResponse> call, Throwable t) {
                mHandler.postDelayed(() -> {
                    loadIdCard();
                }, 500);
            }
        });
    }

    /**
     * 刷新当前身份证头像
     */
    private void loadIdCard() {
        // Runs on the pool. The width is trimmed down to a multiple of four before the portrait is
        // converted to RGB bytes and registered: a 362-pixel-wide portrait becomes 360 (362 % 4 =
        // 2), a 360-pixel one is left as it is. handlePreviewData calls it again before each
        // retry, so the portrait is registered again every time.
        ThreadPoolManager.getInstance().execute(() -> {
            Bitmap portrait = idCard.getPortrait();
            if (portrait.getWidth() % 4 != 0) {
                portrait = Bitmap.createBitmap(portrait, 0, 0, portrait.getWidth() - portrait.getWidth() % 4, portrait.getHeight());
                idCard.setPortrait(portrait);
            }
            // The ImageView is touched on the main thread through mHandler, since this lambda runs
            // on a pool thread.
            mHandler.post(() -> {
                if (ivPhotoLeft != null) {
                    ivPhotoLeft.setImageBitmap(idCard.getPortrait());
                }
            });
            // If registration fails, a message is shown and isForceExit is called, which only
            // closes the screen once the timeout has passed.
            if (!FaceServer.getInstance().registerBgr24(FaceAuthArcsoftActivity.this, ImageUtils.convertBitmapToRGB(idCard.getPortrait()), idCard.getPortrait().getWidth(), idCard.getPortrait().getHeight(), null)) {
                showMsg("照片注册失败!");
                isForceExit();
            }
        });
    }

    /**
     * Activates the face SDK online on an io thread and handles the result on the main thread.
     * Activation failure only shows the code; engines, camera and FaceServer are still set up.
     * Engines come before the camera because the FaceHelper built in onCameraOpened takes them,
     * and FaceServer is set up before loadIdCard registers into it.
     */
    public void activeEngine() {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            Log.i(TAG, "subscribe: getRuntimeABI() " + FaceEngine.getRuntimeABI());
            int activeCode = FaceEngine.activeOnline(FaceAuthArcsoftActivity.this, "YOUR_APP_ID", "YOUR_SDK_KEY");
            emitter.onNext(activeCode);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer activeCode) {
                // 0为激活成功，90114为已激活
                if (activeCode != 0 && activeCode != 90114) {
                    showMsg("活体引擎激活失败，errorcode：" + activeCode);
                }

                initEngine();
                initCamera();
                FaceServer.getInstance().init(FaceAuthArcsoftActivity.this);
                if (!"customer".equals(type)) {
                    loadIdCard();
                }

                // The activation file details are only logged, and only when reading them returns
                // 0.
                ActiveFileInfo activeFileInfo = new ActiveFileInfo();
                int res = FaceEngine.getActiveFileInfo(FaceAuthArcsoftActivity.this, activeFileInfo);
                if (res == 0) {
                    Log.i(TAG, activeFileInfo.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                // When activation throws, only the message is shown and no engine or camera is set
                // up.
                showMsg(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Creates three engines: a video-mode detector that tracks faces using the orientation from
     * ConfigUtil, and image-mode recognition and liveness engines fixed at 0 degrees. Each init
     * code is kept so that unInitEngine only releases engines that started; a failed init is only
     * logged and shown.
     */
    private void initEngine() {
        ftEngine = new FaceEngine();
        ftInitCode = ftEngine.init(this, DetectMode.ASF_DETECT_MODE_VIDEO, ConfigUtil.getFtOrient(this),
                16, MAX_DETECT_NUM, FaceEngine.ASF_FACE_DETECT);

        frEngine = new FaceEngine();
        frInitCode = frEngine.init(this, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                16, MAX_DETECT_NUM, FaceEngine.ASF_FACE_RECOGNITION);

        flEngine = new FaceEngine();
        flInitCode = flEngine.init(this, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                16, MAX_DETECT_NUM, FaceEngine.ASF_LIVENESS);

        VersionInfo versionInfo = new VersionInfo();
        FaceEngine.getVersion(versionInfo);
        Log.i(TAG, "initEngine:  init: " + ftInitCode + "  version:" + versionInfo);

        if (ftInitCode != 0) {
            String error = getString(R.string.specific_engine_init_failed, "ftEngine", ftInitCode);
            Log.i(TAG, "initEngine: " + error);
            showMsg(error);
        }
        if (frInitCode != 0) {
            String error = getString(R.string.specific_engine_init_failed, "frEngine", frInitCode);
            Log.i(TAG, "initEngine: " + error);
            showMsg(error);
        }
        if (flInitCode != 0) {
            String error = getString(R.string.specific_engine_init_failed, "flEngine", flInitCode);
            Log.i(TAG, "initEngine: " + error);
            showMsg(error);
        }
    }

    /**
     * Releases only the engines whose init returned 0. Each unInit runs while holding that
     * engine's monitor, so it waits for any other code synchronized on the same engine.
     */
    private void unInitEngine() {
        if (ftInitCode == 0 && ftEngine != null) {
            synchronized (ftEngine) {
                int ftUnInitCode = ftEngine.unInit();
                Log.i(TAG, "unInitEngine: " + ftUnInitCode);
            }
        }
        if (frInitCode == 0 && frEngine != null) {
            synchronized (frEngine) {
                int frUnInitCode = frEngine.unInit();
                Log.i(TAG, "unInitEngine: " + frUnInitCode);
            }
        }
        if (flInitCode == 0 && flEngine != null) {
            synchronized (flEngine) {
                int flUnInitCode = flEngine.unInit();
                Log.i(TAG, "unInitEngine: " + flUnInitCode);
            }
        }
    }

    /**
     * Order matters: the gate and both timers stop first so no new work starts, then camera frames
     * stop before the engines are released. The tracked face count is saved so the next FaceHelper
     * continues the numbering, and the pending delayed tasks are disposed so none of them reaches
     * the released faceHelper.
     */
    @Override
    protected void onDestroy() {
        isRunning = false;
        if (timer != null) {
            timer.cancel();
        }
        if (keepConnectTimer != null) {
            keepConnectTimer.cancel();
        }
        // Stops ID card reading on the BLE lock; both outcomes are ignored.
        BLEManager.getInstance(this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
            @Override
            public void success(int code, Object data) {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }

        unInitEngine();

        if (faceHelper != null) {
            ConfigUtil.setTrackedFaceCount(this, faceHelper.getTrackedFaceCount());
            faceHelper.release();
            faceHelper = null;
        }
        if (getFeatureDelayedDisposables != null) {
            getFeatureDelayedDisposables.clear();
        }
        if (delayFaceTaskCompositeDisposable != null) {
            delayFaceTaskCompositeDisposable.clear();
        }
        FaceServer.getInstance().unInit();

        super.onDestroy();
    }

    /**
     * mHandler is created here, bound to the Looper of the calling thread; every later post and
     * delayed action in this class goes through it.
     */
    @Override
    public int getLayoutId() {
        mHandler = new Handler();
        return R.layout.activity_faceauth_arcsoft;

    }

    @Override
    public void initView() {
        // Start time for the timeout and progress is taken here.
        activityStartTime = new Date().getTime();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Hides the navigation bar in immersive mode.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().setAttributes(params);
        }
        // The orientation is locked so the camera and overlay geometry do not change while the
        // check runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Engines and camera start only after this view's first layout, because initCamera reads
        // its measured size.
        previewView = findViewById(R.id.single_camera_texture_preview);
        //在布局结束后才做初始化操作
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        faceRectView = findViewById(R.id.single_camera_face_rect_view);
        compareResultList = new ArrayList<>();
        tvName = findViewById(R.id.face_tv_name);
        tvIdcard = findViewById(R.id.face_tv_idcard);
        // With a max of 60 and a progress value in seconds, the bar fills exactly at the timeout.
        progressBar.setMax(faceTimeout);

    }


    @Override
    public void initListener() {
    }


    /**
     * Builds the face callbacks and camera callbacks and starts the camera. FaceHelper is only
     * created once the camera reports its preview size, and every frame then flows into
     * handlePreviewData.
     */
    private void initCamera() {
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        FaceListener faceListener = new FaceListener() {
            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "onFail: " + e.getMessage());
            }

            //请求FR的回调
            @Override
            public void onFaceFeatureInfoGet(@Nullable FaceFeature faceFeature, final Integer requestId, Integer errorCode) {
                //FR成功
                if (faceFeature != null) {

                    Integer liveness = livenessMap.get(requestId);
                    if (!livenessDetect) {
                        searchFace(faceFeature, requestId);
                    }
                    //活体检测通过，搜索特征
                    else if (liveness != null && liveness == LivenessInfo.ALIVE) {
                        searchFace(faceFeature, requestId);
                    }
                    //活体检测未通过，稍后重试
                    else {

                        // The re-check stops once clearLeftFace has removed the track, which also
                        // ends this polling loop.
                        if (requestFeatureStatusMap.containsKey(requestId)) {
                            Observable.timer(WAIT_LIVENESS_INTERVAL, TimeUnit.MILLISECONDS)
                                    .subscribe(new Observer<Long>() {
                                        Disposable disposable;

                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            disposable = d;
                                            getFeatureDelayedDisposables.add(disposable);
                                        }

                                        @Override
                                        public void onNext(Long aLong) {
                                            onFaceFeatureInfoGet(faceFeature, requestId, errorCode);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {
                                            getFeatureDelayedDisposables.remove(disposable);
                                        }
                                    });
                        }
                    }
                }
                //FR 失败
                else {
                    // Example: failures 1, 2 and 3 set status 3, so the next frame requests again;
                    // failure 4 resets the count to 0, labels the face with the error and sets
                    // status 2, and retryRecognizeDelayed turns it back to 3 after one second.
                    if (increaseAndGetValue(extractErrorRetryMap, requestId) > MAX_RETRY_TIME) {
                        extractErrorRetryMap.put(requestId, 0);

                        String msg;
                        // 传入的FaceInfo在指定的图像上无法解析人脸，此处使用的是RGB人脸数据，一般是人脸模糊
                        if (errorCode != null && errorCode == 81925) {
                            msg = getString(R.string.low_confidence_level);
                        } else {
                            msg = "ExtractCode:" + errorCode;
                        }
                        faceHelper.setName(requestId, getString(R.string.recognize_failed_notice, msg));
                        // 在尝试最大次数后，特征提取仍然失败，则认为识别未通过
                        requestFeatureStatusMap.put(requestId, 2);
                        retryRecognizeDelayed(requestId);
                    } else {
                        requestFeatureStatusMap.put(requestId, 3);
                    }
                }
            }

            //请求活体检测的回调
            @Override
            public void onFaceLivenessInfoGet(@Nullable LivenessInfo livenessInfo, final Integer requestId, Integer errorCode) {
                if (livenessInfo != null) {
                    int liveness = livenessInfo.getLiveness();
                    livenessMap.put(requestId, liveness);
                    //非活体，重试
                    if (liveness == LivenessInfo.NOT_ALIVE) {
                        faceHelper.setName(requestId, getString(R.string.recognize_failed_notice, "NOT_ALIVE"));
                        // 延迟 FAIL_RETRY_INTERVAL 后，将该人脸状态置为UNKNOWN，帧回调处理时会重新进行活体检测
                        retryLivenessDetectDelayed(requestId);
                    }
                } else {
                    // A missing result on the first three tries sets UNKNOWN so the next frame
                    // re-requests at once; the fourth shows the error, resets the count and waits
                    // one second before retrying.
                    if (increaseAndGetValue(livenessErrorRetryMap, requestId) > MAX_RETRY_TIME) {
                        livenessErrorRetryMap.put(requestId, 0);
                        String msg;
                        // 传入的FaceInfo在指定的图像上无法解析人脸，此处使用的是RGB人脸数据，一般是人脸模糊
                        if (errorCode != null && errorCode == 81925) {
                            msg = getString(R.string.low_confidence_level);
                        } else {
                            msg = "ProcessCode:" + errorCode;
                        }
                        faceHelper.setName(requestId, getString(R.string.recognize_failed_notice, msg));
                        retryLivenessDetectDelayed(requestId);
                    } else {
                        livenessMap.put(requestId, LivenessInfo.UNKNOWN);
                    }
                }
            }
        };

        // Rebuilds DrawHelper on every camera open, mapping preview coordinates to the view, and
        // builds a new FaceHelper only when there is none yet or the preview size changed. Queue
        // sizes of 1 allow one pending recognition and one pending liveness request at a time.
        CameraListener cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened(Camera camera, int cameraId, int displayOrientation, boolean isMirror) {
                Camera.Size lastPreviewSize = previewSize;
                previewSize = camera.getParameters().getPreviewSize();
                drawHelper = new DrawHelper(previewSize.width, previewSize.height, previewView.getWidth(), previewView.getHeight(), displayOrientation
                        , cameraId, isMirror, false, false);

                Log.i(TAG, "onCameraOpened: " + drawHelper.toString());
                // 切换相机的时候可能会导致预览尺寸发生变化
                if (faceHelper == null ||
                        lastPreviewSize == null ||
                        lastPreviewSize.width != previewSize.width || lastPreviewSize.height != previewSize.height) {
                    // The previous helper's track count is carried over so new track ids keep
                    // counting up; without a previous helper the stored count from ConfigUtil is
                    // used.
                    Integer trackedFaceCount = null;
                    // 记录切换时的人脸序号
                    if (faceHelper != null) {
                        trackedFaceCount = faceHelper.getTrackedFaceCount();
                        faceHelper.release();
                    }

                    faceHelper = new FaceHelper.Builder()
                            .ftEngine(ftEngine)
                            .frEngine(frEngine)
                            .flEngine(flEngine)
                            .frQueueSize(1)
                            .flQueueSize(1)
                            .previewSize(previewSize)
                            .faceListener(faceListener)
                            .trackedFaceCount(trackedFaceCount == null ? ConfigUtil.getTrackedFaceCount(getApplicationContext()) : trackedFaceCount)
                            .build();

                }
            }

            @Override
            public void onPreview(byte[] nv21, Camera camera) {
                // The overlay is cleared on every frame before the frame is tracked and judged.
                if (faceRectView != null) {
                    faceRectView.clearFaceInfo();
                }
                List<FacePreviewInfo> facePreviewInfoList = faceHelper.onPreviewFrame(nv21);
                handlePreviewData(nv21, facePreviewInfoList);
            }

            @Override
            public void onCameraClosed() {
                Log.i(TAG, "onCameraClosed: ");
            }

            @Override
            public void onCameraError(Exception e) {
                Log.i(TAG, "onCameraError: " + e.getMessage());
            }

            @Override
            public void onCameraConfigurationChanged(int cameraID, int displayOrientation) {
                // Only the display orientation is updated; the preview size kept by DrawHelper
                // stays as it was.
                if (drawHelper != null) {
                    drawHelper.setCameraDisplayOrientation(displayOrientation);
                }
                Log.i(TAG, "onCameraConfigurationChanged: " + cameraID + "  " + displayOrientation);
            }
        };

        // The camera id is 1, so the front-facing fallback only applies if rgbCameraID were null.
        // The preview size uses the measured view size, which is valid because this runs after
        // layout; init must come before start.
        cameraHelper = new CameraHelper.Builder()
                .previewViewSize(new Point(previewView.getMeasuredWidth(), previewView.getMeasuredHeight()))

                .rotation(getWindowManager().getDefaultDisplay().getRotation())
                .specificCameraId(rgbCameraID != null ? rgbCameraID : Camera.CameraInfo.CAMERA_FACING_FRONT)
                .isMirror(false)
                .previewOn(previewView)
                .cameraListener(cameraListener)

                .build();
        cameraHelper.init();
        cameraHelper.start();
    }

    /**
     * Converts an NV21 frame to JPEG at quality 80, decodes it, rotates it 270 degrees and passes
     * it through BitmapUtils.compressImage, recycling each intermediate bitmap. For a 640x480
     * preview the rotated bitmap is 480x640. Any exception is logged and null is returned.
     */
    public Bitmap yuvToBitmap(byte[] nv21, int width, int height) {
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, os);
            byte[] tmp = os.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
            os.close();
            Matrix matrix = new Matrix();
            matrix.preRotate(270);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            Bitmap result = BitmapUtils.compressImage(rotated, 100);
            rotated.recycle();
            return result;

        } catch (Exception e) {
            Log.e("Camera PreviewFrame", "Error:" + e.getMessage());
        }
        return null;
    }


    /**
     * Judges one frame. First it requests liveness and feature checks for each tracked face, then,
     * only while the gate is open, it closes the gate and acts on the stored results. Frames with
     * no face or before the preview size is known change nothing, so the gate stays open for a
     * later frame.
     */
    private void handlePreviewData(byte[] data, List<FacePreviewInfo> facePreviewInfoList) {
        if (facePreviewInfoList == null || facePreviewInfoList.size() <= 0 || previewSize == null) {
            return;
        }


        // The final decision uses the first face's track; recognizeStatus is read before this
        // frame's requests change the maps.
        FacePreviewInfo facePreviewInfo = facePreviewInfoList.get(0);
        faceHelper.getName(facePreviewInfo.getTrackId());
        // liveness starts as the first face's value but is overwritten inside the loop whenever a
        // face's liveness is re-read, so the decision uses the last value read.
        Integer liveness = livenessMap.get(facePreviewInfo.getTrackId());
        Integer recognizeStatus = requestFeatureStatusMap.get(facePreviewInfo.getTrackId());
        for (int i = 0; i < facePreviewInfoList.size(); i++) {
            Integer recognizeStatuiInner = requestFeatureStatusMap.get(facePreviewInfoList.get(i).getTrackId());
            //拍照状态
            if (isCapture || (livenessDetect && (recognizeStatuiInner == null || recognizeStatuiInner != 1))) {
                liveness = livenessMap.get(facePreviewInfoList.get(i).getTrackId());
                // 10为活体检测进行中
                if (liveness == null
                        || (liveness != LivenessInfo.ALIVE && liveness != LivenessInfo.NOT_ALIVE && liveness != 10)) {
                    livenessMap.put(facePreviewInfoList.get(i).getTrackId(), 10);
                    faceHelper.requestFaceLiveness(data, facePreviewInfoList.get(i).getFaceInfo(), previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, facePreviewInfoList.get(i).getTrackId(), LivenessType.RGB);
                }
            }
            // A feature request goes out on a capture tick, for a new track (no status) or for a
            // track marked 3. Status 0 then blocks repeats until the callback updates it, and
            // isCapture is cleared so one tick yields at most one forced request.
            if (isCapture || (recognizeStatuiInner == null || recognizeStatuiInner == 3)) {
                isCapture = false;
                //重新获取新的抓拍
                requestFeatureStatusMap.put(facePreviewInfoList.get(i).getTrackId(), 0);
                faceHelper.requestFaceFeature(data, facePreviewInfoList.get(i).getFaceInfo(), previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, facePreviewInfoList.get(i).getTrackId());
            }
        }

        // Nothing below runs unless the gate is open; closing it at once means one judgment per
        // opening.
        if (!isRunning) {
            return;
        }
        isRunning = false;
        //活体检测通过
        if (liveness != null && liveness == LivenessInfo.ALIVE && compareResultList != null) {
            for (int i = 0; i < compareResultList.size(); i++) {
                if (facePreviewInfoList.get(0).getTrackId() == (compareResultList.get(i).getTrackId())) {
                    tvFaceCompareResult.setText(compareResultList.get(i).getSimilar() * 100 + "");
                    break;
                }
            }
            // Status 1 means searchFace found the registered portrait above the threshold; the
            // gate then stays closed, because this path does not reopen it.
            if (recognizeStatus != null && recognizeStatus == 1) {

                // Runs on the pool. The server time is fetched before any action because the
                // customer flow passes it into batchWriteAuthInfo. Cancelling keepConnectTimer
                // also stops the timeout check, so once a match is found the 60-second limit no
                // longer applies.
                ThreadPoolManager.getInstance().execute(() -> {
                    long serverTime = getServerTime();
                    if (keepConnectTimer != null) {
                        keepConnectTimer.cancel();
                        keepConnectTimer = null;
                    }
                    // The matched frame is shown in the right-hand image; a null bitmap from a
                    // failed conversion is skipped.
                    Bitmap bitmap = yuvToBitmap(data, drawHelper.getPreviewWidth(), drawHelper.getPreviewHeight());

                    if (bitmap != null) {
                        mHandler.post(() -> {
                            if (ivPhotoRight != null) {
                                ivPhotoRight.setImageBitmap(bitmap);
                            }
                        });
                    }
                    if ("normal".equals(type)) {
                        // FACE_TYPE 2 unlocks the connected lock with the logged-in user's id;
                        // success and failure each show a dialog and then call delayFinish(2000).
                        if (faceType == 2) {
                            BLEManager.getInstance(this).getLockManager().unlock(AppManager.getInstance().getUser().getId(), new UnLockListener() {
                                @Override
                                public void success(int code, Object data) {
                                    mHandler.post(() -> {
                                        LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "开锁成功", R.mipmap.icon_right);
                                    });
                                    delayFinish(2000);
                                }

                                @Override
                                public void fail(int code, String msg) {
                                    mHandler.post(() -> {
                                        LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "开锁失败", R.mipmap.icon_wrong);
                                    });
                                    delayFinish(2000);
                                }
                            });
                        } else {
                            // The bind path reads the serial number from the lock, calls
                            // init_install with it and then calls callLockBind whenever any
                            // response arrives, whatever its content; only a network failure stops
                            // the chain with an error.
                            BLEManager.getInstance(this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                @Override
                                public void success(int code, LockInfoEntity lockInfoEntity) {
                                    service.init_install(lockInfoEntity.getSn()).enqueue(new Callback<Result_Api<InitInstall>>() {
                                        @Override
                                        public void onResponse(Call<Result_Api<InitInstall>> call, Response<Result_Api<InitInstall>> response) {
                                            callLockBind();
                                        }

                                        private void callLockBind() {
                                            // Sends the card number and name, the logged-in user's
                                            // mobile, the lock serial and the current longitude
                                            // and latitude as strings; the other fields are sent
                                            // empty.
                                            lockApiService.lockBind("", idCard.getNumber(), idCard.getName(), AppManager.getInstance().getUser().getMobile(), lockInfoEntity.getSn(), "", "", "", "", "", LocationUtils.getLongitude() + "", LocationUtils.getLatitude() + "").enqueue(new Callback<LockBindResponse>() {
                                                @Override
                                                public void onResponse(Call<LockBindResponse> call, Response<LockBindResponse> response) {
                                                    // A missing body or a code other than "0000" is
                                                    // reported as a failed bind.
                                                    if (response.body() == null || !"0000".equals(response.body().getCode())) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败\n响应为空", R.mipmap.icon_wrong);
                                                        });
                                                        delayFinish(2000);
                                                        return;
                                                    }
                                                    // Result 1 means bound. The version check is
                                                    // started, the lock detail screen opens after 1 s,
                                                    // and delayFinish(1000) follows for every result.
                                                    if (1 == response.body().getResult()) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定成功", R.mipmap.icon_right);
                                                            Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                            Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                                        });
                                                        SoundUtils.play(FaceAuthArcsoftActivity.this, R.raw.bind_success);
                                                        Logger.i(TAG, "绑定成功，上传版本号");
                                                        // 锁的版本号与服务器记录不一致时上传
                                                        service.smartlock_banner(lockInfoEntity.getSn()).enqueue(new Callback<Result_Api<Smartlock_BannerResult>>() {
                                                            @Override
                                                            public void onResponse(Call<Result_Api<Smartlock_BannerResult>> call, Response<Result_Api<Smartlock_BannerResult>> response) {
                                                                if (response.body() == null || response.body().getT() == null) {
                                                                    Logger.i(TAG, "锁信息查询失败");
                                                                    return;
                                                                }
                                                                SmartLock smartLock = response.body().getT().getBanner();
                                                                Logger.i(TAG, "查询到锁信息..");
                                                                // An upload happens when any of hardware, firmware
                                                                // or boot version read from the lock differs from
                                                                // the server's record; when all three match nothing
                                                                // is sent.
                                                                if (!lockInfoEntity.getHardVer().equals(smartLock.getVersion()) || !lockInfoEntity.getSoftVer().equals(smartLock.getFirewareVersion()) || !lockInfoEntity.getBootVer().equals(smartLock.getBootVersion())) {
                                                                    Logger.i(TAG, "版本号不一致，需上传");
                                                                    // Sends the server's lock id, serial and MAC with
                                                                    // the three versions, server address and port read
                                                                    // from the lock; the outcome is only logged.
                                                                    lockApiService.lockUpdate("", Long.valueOf(smartLock.getLockId()), smartLock.getSerialNo(), smartLock.getMac(), "", "", "", "", "", "", "", lockInfoEntity.getHardVer(), "", "", "", lockInfoEntity.getServerAddr(), lockInfoEntity.getPort() + "", "", "", "", lockInfoEntity.getSoftVer(), lockInfoEntity.getBootVer()).enqueue(new Callback<LockUpdateResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<LockUpdateResponse> call, Response<LockUpdateResponse> response) {
                                                                            if (response.body() != null && "0000".equals(response.body().getCode()) && response.body().getResult() > 0) {
                                                                                Logger.i(TAG, "版本上传成功");
                                                                            } else {
                                                                                Logger.i(TAG, "版本上传失败");
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<LockUpdateResponse> call, Throwable t) {
                                                                            Logger.i(TAG, "版本上传失败");
                                                                        }
                                                                    });
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call<Result_Api<Smartlock_BannerResult>> call, Throwable t) {

                                                            }
                                                        });
                                                        mHandler.postDelayed(() -> {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("serialNo", lockInfoEntity.getSn());
                                                            Navigation.showSmartLockDetail(bundle);
                                                        }, 1000);
                                                    } else {
                                                        // Result codes 2, 3 and 4 each get their own
                                                        // message, and any other value gets a generic
                                                        // failure.
                                                        switch (response.body().getResult()) {
                                                            case 2:
                                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败\n锁具不存在或被禁用", R.mipmap.icon_wrong);
                                                                break;
                                                            case 3:
                                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败\n此人被禁用", R.mipmap.icon_wrong);
                                                                break;
                                                            case 4:
                                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败\n手机号重复", R.mipmap.icon_wrong);
                                                                break;
                                                            default:
                                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败\n其他错误", R.mipmap.icon_wrong);
                                                                break;
                                                        }
                                                    }
                                                    delayFinish(1000);
                                                }

                                                @Override
                                                public void onFailure(Call<LockBindResponse> call, Throwable t) {
                                                    mHandler.post(() -> {
                                                        LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "网络异常", R.mipmap.icon_wrong);
                                                    });
                                                    delayFinish(2000);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Call<Result_Api<InitInstall>> call, Throwable t) {
                                            mHandler.post(() -> {
                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "初始化失败", R.mipmap.icon_wrong);
                                            });
                                            delayFinish(2000);
                                        }
                                    });


                                }

                                @Override
                                public void fail(int code, String msg) {
                                    mHandler.post(() -> {
                                        LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败", R.mipmap.icon_wrong);
                                    });
                                    delayFinish(2000);
                                }
                            });
                        }
                    } else if ("customer".equals(type)) {
                        // Uploads the card's getDn value with the member's ID number, the lock
                        // serial and the card holder's name; the constant arguments are passed as
                        // they are.
                        lockApiService.setIdCodeDN("", "", 1, member.getIdentityCard(), mSmartLock.getSerialNo(), idCard.getName(), 20, idCard.getDn()).enqueue(new Callback<LockIDCodeResponse>() {
                            @Override
                            public void onResponse(Call<LockIDCodeResponse> call, Response<LockIDCodeResponse> response) {
                                if (response.body() == null || !"0000".equals(response.body().getCode())) {
                                    operateFail("认证失败");
                                    Log.i(TAG, "认证信息上传失败");
                                    showMsg("认证信息上传失败");
                                    return;
                                }
                                // Result 1 returns an id code that is stored on the member. A
                                // single UserAccreditItem is then built from the member's
                                // authorization fields and written to the lock using the lock's
                                // own accredit time and the server time fetched earlier.
                                if (1 == response.body().getResult()) {
                                    member.setIdCode(response.body().getIdcode());
                                    List<UserAccreditItem> authList = new ArrayList<>();
                                    UserAccreditItem item = new UserAccreditItem();
                                    item.setUserId(member.getMemberId());
                                    item.setIsPinCode(member.getIsPinCode());
                                    item.setIsFingerprintCode(member.getIsFingerprintCode());
                                    item.setIsIcCode(member.getIsIcCode());
                                    item.setPinCode(member.getPinCode());
                                    item.setFingerprintCode(member.getFingerprintCode());
                                    item.setIcCode(member.getIcCode());
                                    item.setIdCode(member.getIdCode());
                                    item.setStatus(member.getStatus());
                                    item.setUseStartTime(member.getUseStartTime());
                                    item.setUseEndTime(member.getUseEndTime());
                                    item.setAuthenticationTime(member.getAuthenticationTime());
                                    item.setNextVerifyTime(member.getNextVerifyTime());
                                    item.setFrequency(member.getFrequency());
                                    item.setFrequencyMode(member.getFrequencyMode());
                                    item.setUserType(member.getUserType());
                                    authList.add(item);
                                    Log.i(TAG, "写入DN码");
                                    BLEManager.getInstance(FaceAuthArcsoftActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                        @Override
                                        public void success(int code, LockInfoEntity entity) {
                                            BLEManager.getInstance(FaceAuthArcsoftActivity.this).getLockManager().batchWriteAuthInfo(authList, entity.getAccreditTime(), serverTime, member.getAlertid(), new WriteAuthInfoListener() {
                                                @Override
                                                public void success(int code, Object data) {
                                                    Log.i(TAG, "DN码写入成功");
                                                    // After a successful write the member authorization
                                                    // screen opens 1 s later with the lock, member and
                                                    // group flag, and this screen finishes.
                                                    mHandler.postDelayed(() -> {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("smartlock", mSmartLock);
                                                        bundle.putSerializable("member", member);
                                                        bundle.putBoolean("ismuiltgroup", isMultiGroup);
                                                        Navigation.showMemberAuthor(bundle);
                                                        finish();
                                                    }, 1000);
                                                    mHandler.post(() -> {
                                                        Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
                                                        SoundUtils.play(FaceAuthArcsoftActivity.this, R.raw.bind_success);
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "认证成功", R.mipmap.icon_right);
                                                        });
                                                    });

                                                }

                                                @Override
                                                public void fail(int code, String msg) {
                                                    Log.i(TAG, "DN码写入失败 " + code + msg);
                                                    showMsg("DN码写入失败 " + code + msg);
                                                    // A failed write shows its code and message and then
                                                    // goes through operateFail, as do the failed lock
                                                    // info read and the failed upload.
                                                    operateFail("配置失败\n请重试");
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(int code, String msg) {
                                            Log.i(TAG, "获取锁信息失败");
                                            showMsg("获取锁信息失败");
                                            operateFail("获取锁信息失败\n请重试");
                                        }
                                    });
                                } else {
                                    operateFail("认证失败");
                                    Log.i(TAG, "认证信息上传失败");
                                    showMsg("认证信息上传失败");

                                }
                            }

                            @Override
                            public void onFailure(Call<LockIDCodeResponse> call, Throwable t) {
                                operateFail("认证失败");
                                Log.i(TAG, "认证信息上传失败");
                                showMsg("认证信息上传失败");
                            }
                        });
                    } else if ("wyf".equals(type)) {
                        //绑定操作
                        BLEManager.getInstance(this).getLockManager().getLockInfo(new GetLockInfoListener() {
                            @Override
                            public void success(int code, LockInfoEntity lockInfoEntity) {
                                // Binds the lock's serial to roomId through the wyf service. Only
                                // status "SUCCESS" counts; on success the web screen opens after 1
                                // s, and delayFinish(1000) runs in both cases.
                                WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).lockBind(roomId, lockInfoEntity.getSn(), "").enqueue(new Callback<Result_Api>() {
                                    @Override
                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                        if (response.body() == null || !"SUCCESS".equals(response.body().getStatus())) {
                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, response.body() != null ? response.body().getDescription() : "绑定失败", R.mipmap.icon_wrong);
                                        } else {
                                            mHandler.post(() -> {
                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定成功", R.mipmap.icon_right);
                                                Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                            });
                                            SoundUtils.play(FaceAuthArcsoftActivity.this, R.raw.bind_success);
                                            mHandler.postDelayed(() -> {
                                                AppManager.getInstance().showActivity(WebActivity.class, null);
                                            }, 1000);
                                        }
                                        delayFinish(1000);
                                    }

                                    @Override
                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                        mHandler.post(() -> {
                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "网络异常", R.mipmap.icon_wrong);
                                        });
                                        delayFinish(2000);
                                    }
                                });
                            }

                            @Override
                            public void fail(int code, String msg) {
                                mHandler.post(() -> {
                                    LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败", R.mipmap.icon_wrong);
                                });
                                delayFinish(2000);
                            }
                        });
                    } else if ("otherUserVerify".equals(type)) {
                        BLEManager.getInstance(this).getLockManager().getLockInfo(new GetLockInfoListener() {
                            @Override
                            public void success(int code, LockInfoEntity lockInfoEntity) {
                                // First uploads the card's getDn value for userRoomId. Only after
                                // a "SUCCESS" status is the authorization fetched and written to
                                // the lock; any other status or a network failure ends the flow
                                // with an error dialog.
                                WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).setDnCode(userRoomId, idCard.getDn()).enqueue(new Callback<Result_Api>() {
                                    @Override
                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                        if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                                            //上传DN码成功后，获取授权信息并写入锁
                                            WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).getLockAuthorInfo(userRoomId).enqueue(new Callback<Result_Api<LockAuthorInfoBean>>() {
                                                @Override
                                                public void onResponse(Call<Result_Api<LockAuthorInfoBean>> call, Response<Result_Api<LockAuthorInfoBean>> response) {
                                                    // The fetched record must have a SUCCESS status and
                                                    // at least one data entry; only the first entry is
                                                    // written to the lock.
                                                    if (response.body() == null || !"SUCCESS".equals(response.body().getStatus()) || response.body().getT() == null) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "授权获取失败", R.mipmap.icon_wrong);
                                                        });
                                                        delayFinish(2000);
                                                        return;
                                                    }
                                                    LockAuthorInfoBean result = response.body().getT();
                                                    if (result.getData() == null || result.getData().size() == 0) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "授权数据错误，请重试", R.mipmap.icon_wrong);
                                                        });
                                                        delayFinish(2000);
                                                        return;
                                                    }
                                                    List<UserAccreditItem> authList = new ArrayList<>();
                                                    UserAccreditItem item = new UserAccreditItem();
                                                    LockAuthorInfoBean.DataBean dataBean = result.getData().get(0);
                                                    item.setUserId(dataBean.getUserid());
                                                    item.setIsPinCode(dataBean.getIspincode());
                                                    item.setIsFingerprintCode(dataBean.getIsfingerprintcode());
                                                    item.setIsIcCode(dataBean.getIsiccode());
                                                    item.setPinCode(dataBean.getPincode());
                                                    item.setFingerprintCode(dataBean.getFingerprintcode());
                                                    item.setIcCode(dataBean.getIccode());
                                                    item.setIdCode(dataBean.getIdcode());
                                                    item.setStatus(dataBean.getStatus());
                                                    // Date strings are parsed with DateUtils.parse and
                                                    // sent as epoch milliseconds.
                                                    item.setUseStartTime(DateUtils.parse(dataBean.getUsestarttime()).getTime());
                                                    item.setUseEndTime(DateUtils.parse(dataBean.getUseendtime()).getTime());
                                                    item.setAuthenticationTime(DateUtils.parse(dataBean.getAuthenticationtime()).getTime());
                                                    // An empty next-verify time is replaced by the fixed
                                                    // constant instead of being parsed.
                                                    if (TextUtils.isEmpty(dataBean.getNextverifytime())) {
                                                        item.setNextVerifyTime(2145888000000L);
                                                    } else {
                                                        item.setNextVerifyTime(DateUtils.parse(dataBean.getNextverifytime()).getTime());
                                                    }
                                                    item.setFrequency(dataBean.getFrequency());
                                                    item.setFrequencyMode(dataBean.getFrequencymode());
                                                    item.setUserType(dataBean.getUsertype());
                                                    authList.add(item);
                                                    // The lock receives the record's parsed update time
                                                    // as the accredit time and the response's server
                                                    // time; a failed write shows the lock's message
                                                    // before delayFinish(2000).
                                                    BLEManager.getInstance(FaceAuthArcsoftActivity.this).getLockManager().batchWriteAuthInfo(authList, DateUtils.parse(result.getUpdatetime()).getTime(), response.body().getServerTime(), dataBean.getAlertid(), new WriteAuthInfoListener() {
                                                        @Override
                                                        public void success(int code, Object data) {
                                                            mHandler.post(() -> {
                                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "认证成功", R.mipmap.icon_right);
                                                                Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                                Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                                            });
                                                            SoundUtils.play(FaceAuthArcsoftActivity.this, R.raw.bind_success);
                                                            delayFinish(1000);
                                                        }

                                                        @Override
                                                        public void fail(int code, String msg) {
                                                            mHandler.post(() -> {
                                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, msg, R.mipmap.icon_wrong);
                                                            });
                                                            delayFinish(2000);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(Call<Result_Api<LockAuthorInfoBean>> call, Throwable t) {
                                                    mHandler.post(() -> {
                                                        LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "获取授权失败，请检查网络", R.mipmap.icon_wrong);
                                                    });
                                                    delayFinish(2000);
                                                }
                                            });
                                        } else {
                                            mHandler.post(() -> {
                                                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "操作失败，请重试", R.mipmap.icon_wrong);
                                            });
                                            delayFinish(2000);
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                        mHandler.post(() -> {
                                            LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "操作失败，请检查网络", R.mipmap.icon_wrong);
                                        });
                                        delayFinish(2000);
                                    }
                                });
                            }

                            @Override
                            public void fail(int code, String msg) {
                                mHandler.post(() -> {
                                    LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "绑定失败", R.mipmap.icon_wrong);
                                });
                                delayFinish(2000);
                            }
                        });

                    }

                });
            } else {
                // The face is alive but not matched: the user is asked to change pose, and after 4
                // s the portrait is registered again and the gate reopens.
                SoundUtils.play(this, R.raw.face_change_post);
                showMsg("请换个姿势");
                mHandler.postDelayed(() -> {
                    loadIdCard();
                    isRunning = true;
                }, 4000);
            }
        } else if (liveness != null && liveness == LivenessInfo.NOT_ALIVE) {
            // Liveness failed: the user is warned not to use a photo, and after 4 s the same
            // re-registration and gate reopening follow.
            SoundUtils.play(this, R.raw.face_no_liveness);
            mHandler.post(() -> {
                showMsg("请不要使用照片");
            });
            mHandler.postDelayed(() -> {
                loadIdCard();
                isRunning = true;
            }, 4000);
        } else {
            // Liveness is still unknown or in progress, so the frame is judged again after 1 s
            // without any prompt.
            mHandler.postDelayed(() -> {
                loadIdCard();
                isRunning = true;
            }, 1000);
        }
    }

    /**
     * Shows a dialog and hides it after delay milliseconds. When called off the main thread it
     * re-posts itself to mHandler, so the dialog is always shown on the main thread.
     */
    public void showMsgDialogDelayClose(String msg, int imgId, int delay) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            LoadingUtil.showLoading(this, msg, imgId);
            mHandler.postDelayed(() -> {
                LoadingUtil.hideLoading();
            }, delay);
        } else {
            mHandler.post(() -> {
                showMsgDialogDelayClose(msg, imgId, delay);
            });
        }
    }

    /**
     * 在{@link #previewView}第一次布局完成后，去除该监听，并且进行引擎和相机的初始化
     */
    @Override
    public void onGlobalLayout() {
        // The listener is removed first so later layout passes do not activate the engines and
        // open the camera again.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activeEngine();
    }

    /**
     * Builds one overlay box per tracked face and draws them all. Yellow is the default, status 2
     * gives red and status 1 gives green, and NOT_ALIVE turns the box red even when status is 1.
     * The label is the helper's name for the track, or the bare track id when there is none.
     */
    private void drawPreviewInfo(List<FacePreviewInfo> facePreviewInfoList) {
        List<DrawInfo> drawInfoList = new ArrayList<>();
        for (int i = 0; i < facePreviewInfoList.size(); i++) {
            String name = faceHelper.getName(facePreviewInfoList.get(i).getTrackId());
            Integer liveness = livenessMap.get(facePreviewInfoList.get(i).getTrackId());
            Integer recognizeStatus = requestFeatureStatusMap.get(facePreviewInfoList.get(i).getTrackId());

            // 根据识别结果和活体结果设置颜色
            int color = Color.YELLOW;
            if (recognizeStatus != null) {
                if (recognizeStatus == 2) {
                    color = Color.RED;
                }
                if (recognizeStatus == 1) {
                    color = Color.GREEN;
                }
            }
            if (liveness != null && liveness == LivenessInfo.NOT_ALIVE) {
                color = Color.RED;
            }

            DrawInfo drawInfo = new DrawInfo(drawHelper.adjustRect(facePreviewInfoList.get(i).getFaceInfo().getRect()),
                    -1, 0, liveness == null ? LivenessInfo.UNKNOWN : liveness, color,
                    name == null ? String.valueOf(facePreviewInfoList.get(i).getTrackId()) : name);
            drawInfoList.add(drawInfo);
        }
        drawHelper.draw(faceRectView, drawInfoList);
    }

    private void clearLeftFace(List<FacePreviewInfo> facePreviewInfoList) {
        if (compareResultList != null) {
            // Walks backwards so removing an entry does not shift the ones not yet visited; a
            // result is dropped once its track has no status entry.
            for (int i = compareResultList.size() - 1; i >= 0; i--) {
                if (!requestFeatureStatusMap.containsKey(compareResultList.get(i).getTrackId())) {
                    compareResultList.remove(i);
                }
            }
        }
        // With no face in view every per-track map is emptied and the pending liveness re-checks
        // are cancelled, so a returning face starts from scratch.
        if (facePreviewInfoList == null || facePreviewInfoList.size() == 0) {
            requestFeatureStatusMap.clear();
            livenessMap.clear();
            livenessErrorRetryMap.clear();
            extractErrorRetryMap.clear();
            if (getFeatureDelayedDisposables != null) {
                getFeatureDelayedDisposables.clear();
            }
            return;
        }
        // Tracks missing from this frame lose their entries in all four maps. ConcurrentHashMap
        // keys can be removed while they are being enumerated.
        Enumeration<Integer> keys = requestFeatureStatusMap.keys();
        while (keys.hasMoreElements()) {
            int key = keys.nextElement();
            boolean contained = false;
            for (FacePreviewInfo facePreviewInfo : facePreviewInfoList) {
                if (facePreviewInfo.getTrackId() == key) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                requestFeatureStatusMap.remove(key);
                livenessMap.remove(key);
                livenessErrorRetryMap.remove(key);
                extractErrorRetryMap.remove(key);
            }
        }

    }

    /**
     * 在人脸库中搜索该人脸特征，并根据比对结果更新识别状态
     *
     * @param trackId 人脸ID
     */
    private void searchFace(final FaceFeature frFace, final Integer trackId) {
        // Searches the registered faces on the computation scheduler and handles the best match on
        // the main thread. A null match gives status 2, which is only retried through a capture
        // tick; a match below the threshold or a search error goes through retryRecognizeDelayed;
        // an accepted match sets status 1 and records the result.
        Observable.create(new ObservableOnSubscribe<CompareResult>() {
            @Override
            public void subscribe(ObservableEmitter<CompareResult> emitter) {
                CompareResult compareResult = FaceServer.getInstance().getTopOfFaceLib(frFace);
                emitter.onNext(compareResult);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CompareResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CompareResult compareResult) {
                        if (compareResult == null || compareResult.getUserName() == null) {
                            requestFeatureStatusMap.put(trackId, 2);
                            faceHelper.setName(trackId, "VISITOR " + String.valueOf(trackId));
                            return;
                        }

                        // Example: a similarity of 0.72 is accepted and 0.60 is retried after one
                        // second.
                        if (compareResult.getSimilar() > SIMILAR_THRESHOLD) {
                            boolean isAdded = false;
                            if (compareResultList == null) {
                                requestFeatureStatusMap.put(trackId, 2);
                                faceHelper.setName(trackId, "VISITOR " + String.valueOf(trackId));
                                return;
                            }
                            for (CompareResult result : compareResultList) {
                                if (result.getTrackId() == trackId) {
                                    isAdded = true;
                                    break;
                                }
                            }
                            if (!isAdded) {
                                //对于多人脸搜索，假如最大显示数量为 MAX_DETECT_NUM 且有新的人脸进入，则以队列的形式移除
                                if (compareResultList.size() >= MAX_DETECT_NUM) {
                                    compareResultList.remove(0);
                                }
                                //添加显示人员时，保存其trackId
                                compareResult.setTrackId(trackId);
                                compareResultList.add(compareResult);
                            }
                            requestFeatureStatusMap.put(trackId, 1);
                            faceHelper.setName(trackId, getString(R.string.recognize_success_notice, compareResult.getUserName()));
                        } else {
                            retryRecognizeDelayed(trackId);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        faceHelper.setName(trackId, getString(R.string.recognize_failed_notice, "NOT_REGISTERED"));
                        //延时后将该人脸状态置为待重试，帧回调处理时会重新进行识别
                        retryRecognizeDelayed(trackId);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Increments the count for key and returns the new value; a missing key counts as 0, so the
     * first call returns 1, then 2, 3, 4. A null map returns 0 and stores nothing.
     */
    public int increaseAndGetValue(Map<Integer, Integer> delayMap, int key) {
        if (delayMap == null) {
            return 0;
        }
        Integer value = delayMap.get(key);
        if (value == null) {
            value = 0;
        }
        delayMap.put(key, ++value);
        return value;
    }

    /**
     * 延时FAIL_RETRY_INTERVAL后将liveness时的活体状态置为unknown，重新进行活体检测
     *
     * @param trackId 人脸ID
     */
    private void retryLivenessDetectDelayed(final Integer trackId) {
        // After one second the label goes back to the track id and liveness becomes UNKNOWN, which
        // lets handlePreviewData send a new request. The work happens in onComplete, after the
        // timer's single tick; the disposable is tracked so onDestroy can cancel it.
        Observable.timer(FAIL_RETRY_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        delayFaceTaskCompositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (livenessDetect) {
                            faceHelper.setName(trackId, Integer.toString(trackId));
                        }
                        livenessMap.put(trackId, LivenessInfo.UNKNOWN);
                        delayFaceTaskCompositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * 将recognize阶段的状态置为失败，延时FAIL_RETRY_INTERVAL后置为待重试，帧回调处理时将重新进行识别
     *
     * @param trackId 人脸ID
     */
    private void retryRecognizeDelayed(final Integer trackId) {
        // Status 2 is set at once so normal frames send no feature request during the wait; after
        // one second it becomes 3, which handlePreviewData treats as ready to retry. A capture
        // tick can still force a request before then.
        requestFeatureStatusMap.put(trackId, 2);
        Observable.timer(FAIL_RETRY_INTERVAL, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Long>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        delayFaceTaskCompositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        faceHelper.setName(trackId, Integer.toString(trackId));
                        requestFeatureStatusMap.put(trackId, 3);
                        delayFaceTaskCompositeDisposable.remove(disposable);
                    }
                });
    }


    /**
     * Shows the failure dialog on the main thread and then calls delayFinish(2000).
     */
    private void operateFail(String msg) {
        mHandler.post(() -> {
            LoadingUtil.showLoading(this, msg, R.mipmap.icon_wrong);
        });
        delayFinish(2000);
    }

    /**
     * Elapsed whole seconds are compared with faceTimeout: after 59.9 s the count is 59 and
     * nothing happens, and at 60 s the gate closes, the tick timer is cancelled so the check does
     * not repeat, a timeout dialog appears, and 2 s later the dialog is hidden and the screen
     * finishes. Returns whether the timeout was reached.
     */
    private boolean isForceExit() {
        long time = (new Date().getTime() - activityStartTime) / 1000;
        if (time >= faceTimeout) {
            isRunning = false;
            if (keepConnectTimer != null) {
                keepConnectTimer.cancel();
                keepConnectTimer = null;
            }
            mHandler.post(() -> {
                LoadingUtil.showLoading(FaceAuthArcsoftActivity.this, "认证超时", R.mipmap.icon_wrong);
            });
            mHandler.postDelayed(() -> {
                LoadingUtil.hideLoading();
                finish();
            }, 2000);
            return true;
        }
        return false;
    }
}
