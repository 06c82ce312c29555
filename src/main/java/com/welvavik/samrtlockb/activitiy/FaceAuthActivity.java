/*
 * Checks that the person holding the phone matches an ID card portrait, then runs one of several
 * lock binding or authorization flows, chosen by the "type" extra. initdata reads the extras and
 * starts two timers. One timer drives the progress bar, the BLE keepRouse call and the 60-second
 * timeout. The other takes a front-camera picture each second while the isRunning and isCapture
 * flags allow it. Each picture goes through handlePreviewData, Luban compression and
 * FaceCompareUtils; on a match, keepConnectTimer is cancelled and the type branch chains
 * BLEManager lock calls with REST calls, ending in a result dialog. mHandler is created in
 * getLayoutId and must exist before initdata, because every timer, camera and network callback
 * posts its UI work through it.
 */
package com.welvavik.samrtlockb.activitiy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.camerakit.CameraKitView;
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
import com.welvavik.samrtlockb.api.response.UploadVerifyLogResponse;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.InitInstall;
import com.welvavik.samrtlockb.bean.LockAuthorInfoBean;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.Smartlock_BannerResult;
import com.welvavik.samrtlockb.bean.WyfHandleCheckIn;
import com.welvavik.samrtlockb.event.RefreshPageEvent;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.BitmapUtils;
import com.welvavik.samrtlockb.utils.DateUtils;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.LocationUtils;
import com.welvavik.samrtlockb.utils.ScreenUtil;
import com.welvavik.samrtlockb.utils.SoundUtils;
import com.welvavik.samrtlockb.utils.StringUtils;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.StopReadIDCardListener;
import com.drarito.IdReader.ble.listener.UnLockListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.domain.FaceCompareResult;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.FaceCompareUtils;
import com.drarito.IdReader.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * service, lockApiService, mHandler, mContext, showMsg, getServerTime and delayFinish are not
 * declared in this class, so they come from BaseActivity or its supertypes; every flow below
 * depends on them.
 */
public class FaceAuthActivity extends BaseActivity {
    private static final String TAG = "FaceAuthActivity";
    /**
     * Gates face comparison, and is shared by the capture timer, handlePreviewData and the retry
     * callbacks. The timer only captures while it is true, and handlePreviewData clears it on
     * entry so that one frame is compared at a time. Only the liveness-failure and low-similarity
     * branches set it back to true, after 4 seconds. The timeout and onDestroy clear it, and a
     * match leaves it false, so no further frames are compared.
     */
    private boolean isRunning = false;
    private TextView tvName, tvIdcard;
    @BindView(R.id.ivPhotoLeft)
    ImageView ivPhotoLeft;
    @BindView(R.id.ivPhotoRight)
    ImageView ivPhotoRight;
    @BindView(R.id.camera)
    CameraKitView cameraKitView;
    @BindView(R.id.face_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_face_compare_result)
    TextView tvFaceCompareResult;
    /**
     * Card passed in as the "idcard" parcelable. Its portrait is the reference face, and
     * loadAvatar may replace it with a server avatar before the first comparison, which starts at
     * least 4 seconds after initdata.
     */
    private IdCard idCard;
    private SmartLock mSmartLock;
    /**
     * Selects both which extras initdata reads and which flow runs after a match; it defaults to
     * "normal" when the extra is absent.
     */
    private String type;

    /**
     * Nothing is registered here: the screen is driven entirely by the two timers and by the
     * camera, BLE and network callbacks.
     */
    @Override
    public void initListener() {

    }

    /**
     * Created only when isNfc is 0. It is cancelled and nulled on a match, on timeout and in
     * onDestroy. Cancelling it also stops the progress bar, keepRouse and the timeout check, so a
     * flow that runs after a match is not cut off at 60 seconds.
     */
    private Timer keepConnectTimer;
    /**
     * Set once in initView; both the progress bar and isForceExit measure whole seconds elapsed
     * from this wall-clock value.
     */
    private long activityStartTime;
    /**
     * Timeout in seconds, used both as the progress bar maximum and as the isForceExit limit, so
     * the bar is full at the moment the timeout fires.
     */
    private final int faceTimeout = 60;
    /**
     * Set to true when a captured frame passes the similarity check in handlePreviewData.
     */
    private boolean verifyStatus = false;
    /**
     * Used only by the "customer" flow. It is read from the extras, refreshed by getMemberAuthor,
     * given its idcode after setIdCodeDN succeeds, and its authorization fields are what gets
     * written to the lock.
     */
    private Member member;
    private boolean isMultiGroup;
    /**
     * Defaults to 1. In the "normal" flow, 2 means unlock the lock and any other value means bind
     * it; 1 also starts location tracking in initdata, whose coordinates lockBind sends.
     */
    private int faceType;
    /**
     * Room passed to the wyf lockBind call; -1 when the extra is missing.
     */
    private int roomId;
    private String identityCard;
    private String name;
    private String mac;
    private String serialNo;
    /**
     * Sent to handleCheckin and, as a string, to uploadVerifyLog in the wyfCustomer flow; -1 when
     * the extra is missing.
     */
    private long memberId;
    /**
     * Sent to handleCheckin right after memberId; the request log labels it ordercheckinId.
     */
    private int id;
    /**
     * Passed through unchanged as the last argument of handleCheckin.
     */
    private int isAuth = 0;
    /**
     * Only the wyfCustomer branch of initdata reads it. When it is 1, no keepConnectTimer is made
     * (so there is no progress, no keepRouse and no timeout), getMemberAuthor is skipped,
     * onDestroy skips stopReadIDCard, and a successful check-in skips the lock write entirely.
     */
    private int isNfc = 0;

    @Override
    public int getLayoutId() {
        // Handler() binds to the looper of whichever thread calls getLayoutId. Every post and
        // postDelayed in this class goes through this handler, so it has to be created before
        // initdata and the timers use it.
        mHandler = new Handler();
        return R.layout.activity_faceauth_2;
    }

    /**
     * Room used by the otherUserVerify flow for both setDnCode and getLockAuthorInfo; -1 when the
     * extra is missing.
     */
    private int userRoomId;

    @Override
    public void initView() {
        // Start of the session clock used by the progress bar and the timeout. It is set here
        // rather than in initdata, so both count from view setup.
        activityStartTime = new Date().getTime();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            // Hides the navigation bar with sticky immersive mode through the window attributes,
            // so the camera preview fills the screen. The guard keeps this to KitKat and later,
            // where IMMERSIVE_STICKY exists.
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().setAttributes(attributes);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        tvName = findViewById(R.id.face_tv_name);
        tvIdcard = findViewById(R.id.face_tv_idcard);
        // One progress step per second: with a maximum of 60, the bar is full when isForceExit's
        // limit is reached. progressBar comes from @BindView and must already be bound when
        // initView runs.
        progressBar.setMax(faceTimeout);
    }

    /**
     * Base64 of the card portrait, encoded on a pool thread from whatever portrait is set when the
     * task runs. It is read only by the wyfCustomer handleCheckin call.
     */
    String idCardAvatar;

    @Override
    public void initdata() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        idCard = intent.getParcelableExtra("idcard");
        type = bundle.getString("type", "normal");
        // Without a card there is no reference face, so the screen closes before any timer, camera
        // or network work starts.
        if (idCard == null) {
            showMsg("身份证信息为空");
            finish();
            return;
        }
        Log.e(TAG, "type:" + type);
        // Each type reads its own extras. Fields a type does not read keep their defaults, for
        // example isNfc 0 and roomId 0 for "customer".
        if ("wyf".equals(type)) {
            faceType = intent.getIntExtra("FACE_TYPE", 1);
            roomId = intent.getIntExtra("roomId", -1);
            identityCard = intent.getStringExtra("identityCard");
            SIMILAR_THRESHOLD = 0.1f;
        } else if ("wyfCustomer".equals(type)) {
            faceType = intent.getIntExtra("FACE_TYPE", 1);
            roomId = intent.getIntExtra("roomId", -1);
            identityCard = intent.getStringExtra("identityCard");
            name = intent.getStringExtra("name");
            mac = intent.getStringExtra("mac");
            serialNo = intent.getStringExtra("serialNo");
            memberId = intent.getLongExtra("memberId", -1);
            id = intent.getIntExtra("id", -1);
            isNfc = intent.getIntExtra("isNfc", 0);
            isAuth = intent.getIntExtra("isAuth", 0);

        } else if ("otherUserVerify".equals(type)) {
            identityCard = intent.getStringExtra("identityCard");
            userRoomId = intent.getIntExtra("userRoomId", -1);
        } else if ("customer".equals(type)) {
            // Both extras are needed later: getMemberAuthor returns early, and the customer
            // success flow dereferences them, if either is null.
            mSmartLock = (SmartLock) intent.getSerializableExtra("smartlock");
            member = (Member) intent.getSerializableExtra("member");
            isMultiGroup = intent.getBooleanExtra("ismuiltgroup", false);
        } else {
            // Covers "normal" and any unrecognized type. The success step in handlePreviewData,
            // however, acts only on the five exact type names, so an unrecognized type does
            // nothing after a match.
            mSmartLock = (SmartLock) intent.getSerializableExtra("smartlock");
            faceType = intent.getIntExtra("FACE_TYPE", 1);
            // Only faceType 1 starts location tracking; the normal bind flow later sends
            // LocationUtils longitude and latitude with lockBind.
            if (faceType == 1) {
                LocationUtils.initLocation(this);
                Logger.i(TAG, "初始化位置");
            }
        }
        // Encoding runs off the calling thread. idCardAvatar stays null until the task finishes,
        // which the wyfCustomer request relies on having happened by the time a match occurs.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                idCardAvatar = BitmapUtils.bitmapToBase64(idCard.getPortrait());
            }
        });
        tvName.setText(idCard.getName().trim());
        // Keeps the first and last four characters and puts exactly ten asterisks between them, so
        // an 18-character number "123456789012345678" shows as "1234**********5678". The result is
        // 18 characters whatever the input length, and the number must have at least four
        // characters, or substring throws.
        String secretIDNumber = idCard.getNumber().substring(0, 4) + "**********" + idCard.getNumber().substring(idCard.getNumber().length() - 4, idCard.getNumber().length());
        tvIdcard.setText(secretIDNumber);
        SoundUtils.play(FaceAuthActivity.this, R.raw.face_voice);
        showMsg("请将手机对准脸部");
        ScreenUtil.setLight(this, 255);
        // The keep-alive, progress and timeout ticker only exists outside the NFC path. It fires
        // every 1000 ms, starting one second after scheduling.
        if (isNfc == 0) {
            keepConnectTimer = new Timer();
            keepConnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Whole seconds since activityStartTime, truncated. At 7,500 ms this gives 7,
                    // so the bar shows 7 of 60. Because the ticker is not aligned to
                    // activityStartTime, a value can repeat or be skipped between ticks.
                    long seconds = (new Date().getTime() - activityStartTime) / 1000;
                    if (progressBar != null) {
                        progressBar.setProgress((int) seconds);
                    }
                    // Every third whole second (3, 6, 9, ...), and only while BLE reports a
                    // connection, keepRouse is sent with a null listener, so its outcome is
                    // ignored. A multiple of 3 skipped by timer drift just means that round is not
                    // sent.
                    if (seconds % 3 == 0) {
                        if (BLEManager.getInstance(FaceAuthActivity.this).isConnect()) {
                            BLEManager.getInstance(FaceAuthActivity.this).getLockManager().keepRouse(null);
                        }
                    }
                    // Checked on every tick. Its boolean result is not needed here, because on
                    // timeout it cancels this timer itself.
                    isForceExit();
                }
            }, 1000, 1000);
        }

        // Starts the avatar request; whatever its outcome, the left image is filled 500 ms after
        // the response or failure.
        loadAvatar();
        // Neither flag is true until 4 seconds after initdata, so the first picture is taken no
        // earlier than the first timer tick after that delay.
        mHandler.postDelayed(() -> {
            isRunning = true;
            isCapture = true;
        }, 4000);
        if (isNfc == 0) {
            getMemberAuthor();
        }
        // Capture ticker: every second, it only captures while both flags are true. isCapture is
        // cleared before captureImage and set again in the callback, so a second capture never
        // starts while one is pending.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isRunning && isCapture) {
                    isCapture = false;
                    cameraKitView.captureImage(new CameraKitView.ImageCallback() {
                        @Override
                        public void onImage(CameraKitView cameraKitView, byte[] bytes) {
                            // handlePreviewData returns as soon as compression is launched, so
                            // isCapture is restored almost at once. The next tick still takes no
                            // picture, because handlePreviewData has cleared isRunning.
                            handlePreviewData(bytes);
                            isCapture = true;
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Only proceeds when both mSmartLock and member are set, which among the types read in
     * initdata is only "customer"; it is also never called when isNfc is 1.
     */
    private void getMemberAuthor() {
        if (mSmartLock == null || member == null) {
            return;
        }
        // Looks up the member's current authorization on this lock by the lock serial and the
        // member's identity card, not by the card just read.
        service.getMemberAuthor(mSmartLock.getSerialNo(), member.getIdentityCard()).enqueue(new PostCallback() {
            @Override
            public void successCallback(Result_Api result_api) {
                // Any null result, unsuccessful flag or empty payload counts as failure. The
                // server's description is shown when present, otherwise a fixed message; member is
                // left unchanged.
                if (result_api == null || !result_api.isSuccess() || result_api.getT() == null) {
                    if (result_api == null || TextUtils.isEmpty(result_api.getDescription()))
                        showMsg("获取租户授权信息失败..");
                    else showMsg(result_api.getDescription());
                } else {
                    Member info = (Member) result_api.getT();
                    if (info != null) {
                        // The refreshed Member replaces the passed-in one, but its mobile is
                        // copied over from the old object first, so the value from the extras
                        // survives the swap.
                        String mobile = member.getMobile();
                        member = info;
                        member.setMobile(mobile);
                        Log.i(TAG, "刷新授权成功..");
                    }
                }
            }

            @Override
            public void failCallback() {
                showMsg("获取租户授权信息失败..");
            }
        });
    }


    /**
     * Asks the server for a stored avatar for this card number. The result only changes which
     * portrait is shown on the left and used as the comparison reference.
     */
    private void loadAvatar() {
        lockApiService.queryMemberAvatar(idCard.getNumber()).enqueue(new Callback<QueryMemberAvatarResponse>() {

            @Override
            public void onResponse(Call<QueryMemberAvatarResponse> call, Response<QueryMemberAvatarResponse> response) {
                // The avatar is accepted only when the body exists, its code equals "0000" and its
                // result equals 1; in every other case the card's own portrait is kept.
                if (response.body() != null && "0000".equals(response.body().getCode())&&response.body().getResult()==1) {
                    byte[] bytes = new byte[0];
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input, which
                        // is caught, leaving the portrait untouched. If the bytes decode but are
                        // not an image, BitmapFactory returns null and that null becomes the
                        // portrait.
                        bytes = Base64.decode(response.body().getData(), Base64.DEFAULT);
                        Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        idCard.setPortrait(bm);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                // Both the success and the failure callbacks display the portrait 500 ms later, so
                // the left image appears whether or not the server had an avatar.
                mHandler.postDelayed(() -> loadIdCard(), 500);
            }

            @Override
            public void onFailure(Call<QueryMemberAvatarResponse> call, Throwable t) {
                mHandler.postDelayed(() -> loadIdCard(), 500);
            }
        });
    }

    /**
     * The pool task only posts back to mHandler, so the image is set on the handler's thread. The
     * null check covers a view that is no longer bound when the post runs.
     */
    private void loadIdCard() {
        ThreadPoolManager.getInstance().execute(() -> mHandler.post(() -> {
            if (ivPhotoLeft != null) {
                ivPhotoLeft.setImageBitmap(idCard.getPortrait());
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // front camera
        cameraKitView.setFacing(1);
        // Starts and resumes the camera view 200 ms after the activity starts. The activity's
        // onResume does not touch the camera, so this is the only place the preview is resumed.
        mHandler.postDelayed(() -> {
            cameraKitView.onStart();
            cameraKitView.onResume();
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The camera view is paused and stopped before the superclass call, mirroring the order in
        // which onStart brings it up.
        cameraKitView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        cameraKitView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // CameraKitView needs the permission results forwarded to it, or it does not learn whether
        // camera access was granted.
        cameraKitView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private Timer timer;
    /**
     * True while no capture is pending; the capture timer clears it before captureImage and the
     * image callback sets it again.
     */
    private boolean isCapture;
    /**
     * Base64 of the first captured frame, kept across retries. The wyfCustomer flow overwrites it
     * with the compressed frame of the matching attempt.
     */
    private String verifyAvatar;
    /**
     * Set only in the wyfCustomer flow, to the same string as verifyAvatar, and sent as the small
     * avatar in handleCheckin.
     */
    private String smallVerifyAvatar;

    /**
     * Runs one comparison attempt: it decodes the frame, shows it, writes it to a file, compresses
     * it with Luban, sends it to FaceCompareUtils with the card portrait, and branches on the
     * result. Only one attempt runs at a time, because isRunning is cleared here and set again
     * only by the retry branches.
     */
    private void handlePreviewData(byte[] data) {
        if (!isRunning) {
            return;
        }
        // Cleared before any work, so a frame arriving while this attempt is still compressing or
        // comparing returns at the check above.
        isRunning = false;
        // A one-element array so that the lambdas and anonymous classes below can replace the
        // bitmap: Java lets them capture only effectively final locals, and the array reference
        // stays final while its element changes.
        Bitmap[] bm = {BitmapUtils.bytesToBitmap(data)};
        if (bm[0] != null) {
            mHandler.post(() -> ivPhotoRight.setImageBitmap(bm[0]));
            // Only the first decodable frame is kept here; later retries leave it unchanged.
            if (verifyAvatar == null) {
                verifyAvatar = BitmapUtils.bitmapToBase64(bm[0]);
            }
        }

        // The app's external pictures directory holds both the raw frame and Luban's compressed
        // output. mkdir runs only when the directory does not exist yet.
        File outputFileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!outputFileDir.exists()) {
            outputFileDir.mkdir();
        }
        // A random UUID name gives each attempt its own file, so a retry never overwrites an
        // earlier frame.
        File input = new File(outputFileDir.getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".jpg");
        BitmapUtils.saveBitmapToFile(bm[0], input);
        // Luban compresses the saved JPEG into the same directory; with ignoreBy(100), files under
        // Luban's 100 KB limit are passed through uncompressed. The listener runs the rest of the
        // attempt.
        Luban.with(this).load(input).ignoreBy(100).setTargetDir(outputFileDir.getAbsolutePath()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                try {
                    // The compared image is the compressed file, not the raw frame. If the file
                    // cannot be opened, bm[0] keeps the raw frame decoded above.
                    bm[0] = BitmapFactory.decodeStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Both pictures are Base64-encoded with every carriage return and line
                        // feed removed, and sent with the card's name and number. The call runs on
                        // a pool thread, away from the compression callback.
                        FaceCompareResult faceCompareResult = FaceCompareUtils.faceCompare(BitmapUtils.bitmapToBase64(idCard.getPortrait()).replaceAll("\r|\n", "")
                                , BitmapUtils.bitmapToBase64(bm[0]).replaceAll("\r|\n", ""), idCard.getName(), idCard.getNumber(), FaceAuthActivity.this);
                        // A null result or null data ends the whole session through operateFail;
                        // no retry is armed.
                        if (faceCompareResult == null || faceCompareResult.getData() == null) {
                            operateFail("比对失败");
                            return;
                        }
                        //非真人操作
                        if (faceCompareResult.getCode() != 1) {
                            // Any code other than 1 plays the no-liveness sound, asks the user not
                            // to use a photo, and re-arms isRunning after 4 seconds, so the next
                            // captured frame is tried.
                            SoundUtils.play(FaceAuthActivity.this, R.raw.face_no_liveness);
                            mHandler.post(() -> {
                                showMsg("请不要使用照片");
                            });
                            mHandler.postDelayed(() -> isRunning = true, 4000);
                            return;
                        }
                        // The threshold is the baseline returned with each result, compared with
                        // >=. A similarity of 0.80 against a baseline of 0.75 passes, and an exact
                        // tie passes as well.
                        if (faceCompareResult.getData().getSimilarity() >= faceCompareResult.getData().getBaseline()) {
                            // 相似度
                            float similarity = faceCompareResult.getData().getSimilarity();
                            // Shows the similarity as text; setText is posted because this code
                            // runs on a pool thread.
                            mHandler.post(() -> tvFaceCompareResult.setText(similarity + ""));
                            verifyStatus = true;
                            // The post-match work runs on another pool thread. serverTimestamp is
                            // fetched first, and the customer and wyfCustomer flows pass it to
                            // batchWriteAuthInfo; otherUserVerify uses the server time from its
                            // own response instead.
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    long serverTimestamp = getServerTime();
                                    // Stopping the ticker here means the 60-second timeout can no
                                    // longer fire while the network and BLE steps below are
                                    // running.
                                    if (keepConnectTimer != null) {
                                        keepConnectTimer.cancel();
                                        keepConnectTimer = null;
                                    }
                                    if ("normal".equals(type)) {
                                        // faceType 2 unlocks with the logged-in user's id; the
                                        // result dialog shows success or failure and hands off to
                                        // delayFinish(2000) either way.
                                        if (faceType == 2) {
                                            BLEManager.getInstance(FaceAuthActivity.this).getLockManager().unlock(AppManager.getInstance().getUser().getId(), new UnLockListener() {
                                                @Override
                                                public void success(int i, Object o) {
                                                    mHandler.post(() -> {
                                                        LoadingUtil.showLoading(FaceAuthActivity.this, "开锁成功", R.mipmap.icon_right);
                                                    });
                                                    delayFinish(2000);
                                                }

                                                @Override
                                                public void fail(int i, String s) {
                                                    mHandler.post(() -> {
                                                        LoadingUtil.showLoading(FaceAuthActivity.this, "开锁失败", R.mipmap.icon_wrong);
                                                    });
                                                    delayFinish(2000);
                                                }
                                            });
                                        } else {
                                            // Any other faceType binds the connected lock: its
                                            // serial number is read over BLE, then init_install
                                            // and lockBind run in sequence.
                                            BLEManager.getInstance(FaceAuthActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                                @Override
                                                public void success(int i, LockInfoEntity lockInfoEntity) {
                                                    service.init_install(lockInfoEntity.getSn()).enqueue(new Callback<Result_Api<InitInstall>>() {
                                                        @Override
                                                        public void onResponse(Call<Result_Api<InitInstall>> call, Response<Result_Api<InitInstall>> response) {
                                                            // The init_install response is not inspected: any
                                                            // HTTP response continues to lockBind, and only a
                                                            // transport failure stops the flow with the
                                                            // initialization-failure dialog.
                                                            callLockBind();
                                                        }

                                                        private void callLockBind() {
                                                            // Binds the lock SN to the card number and name and
                                                            // to the logged-in user's mobile. The coordinates
                                                            // come from LocationUtils, started in initdata when
                                                            // faceType is 1, and are sent as strings.
                                                            lockApiService.lockBind("", idCard.getNumber(), idCard.getName(), AppManager.getInstance().getUser().getMobile(), lockInfoEntity.getSn(), "", "", "", "", "", LocationUtils.getLongitude() + "", LocationUtils.getLatitude() + "").enqueue(new Callback<LockBindResponse>() {
                                                                @Override
                                                                public void onResponse(Call<LockBindResponse> call, Response<LockBindResponse> response) {
                                                                    if (response.body() != null && "0000".equals(response.body().getCode())) {
                                                                        // With a body whose code is "0000", result 1 is
                                                                        // success; 2, 3 and 4 each show their own failure
                                                                        // text, and any other value shows a generic one.
                                                                        // Every one of these cases then goes to
                                                                        // delayFinish(1000).
                                                                        if (1 == response.body().getResult()) {
                                                                            mHandler.post(() -> {
                                                                                LoadingUtil.showLoading(FaceAuthActivity.this, "绑定成功", R.mipmap.icon_right);
                                                                                Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                                                Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                                                            });
                                                                            SoundUtils.play(FaceAuthActivity.this, R.raw.bind_success);
                                                                            Logger.i(TAG, "绑定成功，上传版本号");
                                                                            // Runs alongside the navigation below: it fetches
                                                                            // the server's record of the lock to compare
                                                                            // firmware versions, and its failure is logged only,
                                                                            // without affecting the user.
                                                                            service.smartlock_banner(lockInfoEntity.getSn()).enqueue(new Callback<Result_Api<Smartlock_BannerResult>>() {
                                                                                @Override
                                                                                public void onResponse(Call<Result_Api<Smartlock_BannerResult>> call, Response<Result_Api<Smartlock_BannerResult>> response) {
                                                                                    if (response.body() != null && response.body().getT() != null) {
                                                                                        SmartLock lock = response.body().getT().getBanner();
                                                                                        Logger.i(TAG, "查询到锁信息..");
                                                                                        // An upload is sent if any one of the hardware,
                                                                                        // software or boot versions reported by the lock
                                                                                        // differs from the server record. The lock's values
                                                                                        // are the receivers of equals, so they must be
                                                                                        // non-null, while a null server value just compares
                                                                                        // unequal.
                                                                                        if (!lockInfoEntity.getHardVer().equals(lock.getVersion()) || !lockInfoEntity.getSoftVer().equals(lock.getFirewareVersion()) || !lockInfoEntity.getBootVer().equals(lock.getBootVersion())) {
                                                                                            Logger.i(TAG, "版本号不一致，需上传");
                                                                                            // Sends the lock's hardware, software and boot
                                                                                            // versions plus its server address and port, keyed
                                                                                            // by the server's lock id, serial and MAC; the other
                                                                                            // fields go as empty strings.
                                                                                            lockApiService.lockUpdate("", Long.valueOf(lock.getLockId()), lock.getSerialNo(), lock.getMac(), "", "", "", "", "", "", "", lockInfoEntity.getHardVer(), "", "", "", lockInfoEntity.getServerAddr(), lockInfoEntity.getPort() + "", "", "", "", lockInfoEntity.getSoftVer(), lockInfoEntity.getBootVer()).enqueue(new Callback<LockUpdateResponse>() {
                                                                                                @Override
                                                                                                public void onResponse(Call<LockUpdateResponse> call, Response<LockUpdateResponse> response) {
                                                                                                    // Counts as uploaded only with code "0000" and a
                                                                                                    // positive result; either outcome is only logged.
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
                                                                                    } else {
                                                                                        Logger.i(TAG, "锁信息查询失败");
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onFailure(Call<Result_Api<Smartlock_BannerResult>> call, Throwable t) {

                                                                                }
                                                                            });
                                                                            // Opens the lock detail screen for this serial one
                                                                            // second after success, the same delay that is
                                                                            // passed to delayFinish below.
                                                                            mHandler.postDelayed(() -> {
                                                                                Bundle bundle = new Bundle();
                                                                                bundle.putString("serialNo", lockInfoEntity.getSn());
                                                                                Navigation.showSmartLockDetail(bundle);
                                                                            }, 1000);
                                                                        } else if (2 == response.body().getResult()) {
                                                                            // Retrofit delivers enqueue callbacks on the Android
                                                                            // main thread, so these dialogs are shown directly,
                                                                            // without posting through mHandler.
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败\n锁具不存在或被禁用", R.mipmap.icon_wrong);
                                                                        } else if (3 == response.body().getResult()) {
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败\n此人被禁用", R.mipmap.icon_wrong);
                                                                        } else if (4 == response.body().getResult()) {
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败\n手机号重复", R.mipmap.icon_wrong);
                                                                        } else {
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败\n其他错误", R.mipmap.icon_wrong);
                                                                        }
                                                                        delayFinish(1000);
                                                                    } else {
                                                                        mHandler.post(() -> {
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败\n响应为空", R.mipmap.icon_wrong);
                                                                        });
                                                                        delayFinish(2000);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<LockBindResponse> call, Throwable t) {
                                                                    mHandler.post(() -> {
                                                                        LoadingUtil.showLoading(FaceAuthActivity.this, "网络异常", R.mipmap.icon_wrong);
                                                                    });
                                                                    delayFinish(2000);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onFailure(Call<Result_Api<InitInstall>> call, Throwable t) {
                                                            mHandler.post(() -> {
                                                                LoadingUtil.showLoading(FaceAuthActivity.this, "初始化失败", R.mipmap.icon_wrong);
                                                            });
                                                            delayFinish(2000);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void fail(int i, String s) {
                                                    mHandler.post(() -> {
                                                        LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败", R.mipmap.icon_wrong);
                                                    });
                                                    delayFinish(2000);
                                                }
                                            });
                                        }
                                    } else if ("customer".equals(type)) {

                                        // Registers the card's DN on the server, keyed by the
                                        // member's identity card from the extras and the lock's
                                        // serial, with the card name, 1 and 20 as fixed values.
                                        lockApiService.setIdCodeDN("", "", 1, member.getIdentityCard(), mSmartLock.getSerialNo(), idCard.getName(), 20, idCard.getDn()).enqueue(new Callback<LockIDCodeResponse>() {
                                            @Override
                                            public void onResponse(Call<LockIDCodeResponse> call, Response<LockIDCodeResponse> response) {
                                                // A missing body or a code other than "0000" ends
                                                // the session through operateFail; only result 1
                                                // continues to the lock write.
                                                if (response.body() == null || !"0000".equals(response.body().getCode())) {
                                                    operateFail("认证失败");
                                                    Log.i(TAG, "认证信息上传失败");
                                                    showMsg("认证信息上传失败");
                                                    return;
                                                }
                                                if (1 == response.body().getResult()) {
                                                    // The idcode returned by the server is stored on
                                                    // member first, so that the item written to the lock
                                                    // and the member handed to the next screen both
                                                    // carry it.
                                                    member.setIdCode(response.body().getIdcode());
                                                    // A one-item authorization list, copying each
                                                    // authorization field from member onto a
                                                    // UserAccreditItem.
                                                    List<UserAccreditItem> list = new ArrayList<>();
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
                                                    list.add(item);
                                                    Log.i(TAG, "写入DN码");
                                                    // The lock's own accredit time is read first,
                                                    // because batchWriteAuthInfo takes it together with
                                                    // serverTimestamp and the member's alert id.
                                                    BLEManager.getInstance(FaceAuthActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                                        @Override
                                                        public void success(int i, LockInfoEntity lockInfoEntity) {
                                                            BLEManager.getInstance(FaceAuthActivity.this).getLockManager().batchWriteAuthInfo(list, lockInfoEntity.getAccreditTime(), serverTimestamp, member.getAlertid(), new WriteAuthInfoListener() {
                                                                @Override
                                                                public void success(int i, Object o) {
                                                                    Log.i(TAG, "DN码写入成功");
                                                                    // After a successful write, the member authorization
                                                                    // screen opens one second later with the updated
                                                                    // member, and this activity finishes in the same
                                                                    // runnable.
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
                                                                        SoundUtils.play(FaceAuthActivity.this, R.raw.bind_success);
                                                                        mHandler.post(() -> {
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "认证成功", R.mipmap.icon_right);
                                                                        });
                                                                    });
                                                                }

                                                                @Override
                                                                public void fail(int code, String message) {
                                                                    Log.i(TAG, "DN码写入失败 " + code + message);
                                                                    showMsg("DN码写入失败 " + code + message);
                                                                    // A failed write or failed lock read ends the
                                                                    // session with an error dialog; nothing is retried.
                                                                    operateFail("配置失败\n请重试");
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void fail(int i, String s) {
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
                                        BLEManager.getInstance(FaceAuthActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                            @Override
                                            public void success(int i, LockInfoEntity lockInfoEntity) {
                                                // Binds the lock's SN to roomId through the wyf
                                                // service. The third argument is always an empty
                                                // string.
                                                WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).lockBind(roomId, lockInfoEntity.getSn(), "").enqueue(new Callback<Result_Api>() {
                                                    @Override
                                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                                        // Success is a "SUCCESS" status, which shows the
                                                        // dialog and opens WebActivity after one second.
                                                        // Otherwise the server description is shown, falling
                                                        // back to a fixed text when the body is null. Both
                                                        // cases then go to delayFinish(1000).
                                                        if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                                                            mHandler.post(() -> {
                                                                LoadingUtil.showLoading(FaceAuthActivity.this, "绑定成功", R.mipmap.icon_right);
                                                                Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                                Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                                            });
                                                            SoundUtils.play(FaceAuthActivity.this, R.raw.bind_success);
                                                            mHandler.postDelayed(() -> {
                                                                AppManager.getInstance().showActivity(WebActivity.class, null);
                                                            }, 1000);

                                                        } else {
                                                            LoadingUtil.showLoading(FaceAuthActivity.this, response.body() != null ? response.body().getDescription() : "绑定失败", R.mipmap.icon_wrong);
                                                        }
                                                        delayFinish(1000);
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "网络异常", R.mipmap.icon_wrong);
                                                        });
                                                        delayFinish(2000);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void fail(int i, String s) {
                                                mHandler.post(() -> {
                                                    LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败", R.mipmap.icon_wrong);
                                                });
                                                delayFinish(2000);
                                            }
                                        });
                                    } else if ("wyfCustomer".equals(type)) {
                                        Log.e(TAG, "come in,,,,faceAuth。。。。。。");
                                        Log.e(TAG, "请求参数>>>  memberId:" + memberId + "  ordercheckinId:" + id + "  ordercheckinId:" + id + "   idCard.getName():" + idCard.getName() + "   idCard.getNumber():" + idCard.getNumber());
                                        // verifyAvatar is re-encoded from the compressed frame
                                        // that matched, replacing the first-frame value, and the
                                        // small avatar is the same string.
                                        verifyAvatar = BitmapUtils.bitmapToBase64(bm[0]);
                                        smallVerifyAvatar = verifyAvatar;
                                        // The similarity is cast to int, which truncates toward
                                        // zero: 87.6 becomes 87. The error flag is 1 only when the
                                        // result's error text equals "SUCCESS".
                                        WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).handleCheckin(memberId, id, idCard.getName(), idCard.getNumber(), idCard.getDn(), idCardAvatar, verifyAvatar, smallVerifyAvatar, 1, (int) similarity,
                                                faceCompareResult.getData().getBaseline(), "SUCCESS".equals(faceCompareResult.getData().getError()) ? 1 : 0, isAuth).enqueue(new Callback<Result_Api<WyfHandleCheckIn>>() {
                                            @Override
                                            public void onResponse(Call<Result_Api<WyfHandleCheckIn>> call, Response<Result_Api<WyfHandleCheckIn>> response) {
                                                if (response.body() != null && "SUCCESS".equals(response.body().getStatus()) && response.body().getT() != null) {
                                                    // The NFC path ends here: it shows success, posts a
                                                    // refresh event, finishes this activity and opens
                                                    // WebActivity after one second, and writes nothing
                                                    // to the lock.
                                                    if (isNfc == 1) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "认证成功", R.mipmap.icon_right);
                                                        });
                                                        mHandler.postDelayed(() -> {
                                                            AppManager.getInstance().finishActivity(FaceAuthActivity.class);
                                                            finish();
                                                        }, 1000);
                                                        mHandler.postDelayed(() -> {
                                                            AppManager.getInstance().showActivity(WebActivity.class, null);
                                                        }, 1000);
                                                        // Posted on the default EventBus so that subscribers
                                                        // of RefreshPageEvent can reload after the check-in.
                                                        EventBus.getDefault().post(new RefreshPageEvent());
                                                        // No lock info is read on this path, so the log uses
                                                        // the serialNo extra, and is skipped when that extra
                                                        // is empty.
                                                        if (!StringUtils.isEmpty(serialNo)) {
                                                            // The pass flag uses a strict >, so a similarity
                                                            // exactly equal to the baseline, which passed the >=
                                                            // gate above, is logged as 0.
                                                            lockApiService.uploadVerifyLog("", "", "", serialNo, memberId + "", "", (int) faceCompareResult.getData().getSimilarity().floatValue(), faceCompareResult.getData().getSimilarity() > faceCompareResult.getData().getBaseline() ? 1 : 0, idCard.getNumber(), faceCompareResult.getData().getAvatar(), faceCompareResult.getData().getPhoto(), faceCompareResult.getData().getThumnate(), 10, "").enqueue(new Callback<UploadVerifyLogResponse>() {
                                                                @Override
                                                                public void onResponse(Call<UploadVerifyLogResponse> call, Response<UploadVerifyLogResponse> response) {
                                                                    Log.i(TAG, "上传成功......");

                                                                }

                                                                @Override
                                                                public void onFailure(Call<UploadVerifyLogResponse> call, Throwable t) {
                                                                    Log.i(TAG, "上传失败......");
                                                                }
                                                            });
                                                        }
                                                        return;
                                                    }
                                                    // The non-NFC path writes the authorization returned
                                                    // by handleCheckin to the lock, using a single
                                                    // UserAccreditItem built from its lockAuthorInfo.
                                                    WyfHandleCheckIn wyfHandleCheckIn = response.body().getT();
                                                    List<UserAccreditItem> list = new ArrayList<>();
                                                    UserAccreditItem item = new UserAccreditItem();
                                                    item.setUserId(wyfHandleCheckIn.getLockAuthorInfo().getUserid());// 用户id
                                                    item.setIsPinCode(wyfHandleCheckIn.getLockAuthorInfo().getIspincode());
                                                    item.setIsFingerprintCode(wyfHandleCheckIn.getLockAuthorInfo().getIsfingerprintcode());
                                                    item.setIsIcCode(wyfHandleCheckIn.getLockAuthorInfo().getIsiccode());
                                                    item.setPinCode(wyfHandleCheckIn.getLockAuthorInfo().getPincode());
                                                    item.setFingerprintCode(wyfHandleCheckIn.getLockAuthorInfo().getFingerprintcode());
                                                    item.setIcCode(wyfHandleCheckIn.getLockAuthorInfo().getIccode());
                                                    item.setIdCode(wyfHandleCheckIn.getLockAuthorInfo().getIdcode());
                                                    item.setStatus(wyfHandleCheckIn.getLockAuthorInfo().getStatus());
                                                    // Each of the four time strings goes through
                                                    // DateUtils.parse to epoch milliseconds; all four
                                                    // are parsed unconditionally here, including the
                                                    // next verify time.
                                                    item.setUseStartTime(DateUtils.parse(wyfHandleCheckIn.getLockAuthorInfo().getUsestarttime()).getTime());
                                                    item.setUseEndTime(DateUtils.parse(wyfHandleCheckIn.getLockAuthorInfo().getUseendtime()).getTime());
                                                    item.setAuthenticationTime(DateUtils.parse(wyfHandleCheckIn.getLockAuthorInfo().getAuthenticationtime()).getTime());
                                                    item.setNextVerifyTime(DateUtils.parse(wyfHandleCheckIn.getLockAuthorInfo().getNextverifytime()).getTime());

                                                    item.setFrequency(wyfHandleCheckIn.getLockAuthorInfo().getFrequency());
                                                    item.setFrequencyMode(wyfHandleCheckIn.getLockAuthorInfo().getFrequencymode());
                                                    item.setUserType(wyfHandleCheckIn.getLockAuthorInfo().getUsertype());
                                                    list.add(item);
                                                    Log.i(TAG, "写入DN码");
                                                    BLEManager.getInstance(FaceAuthActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                                        @Override
                                                        public void success(int i, LockInfoEntity lockInfoEntity) {
                                                            // The lock's own accredit time, serverTimestamp and
                                                            // the check-in's alert id go with the one-item list.
                                                            BLEManager.getInstance(FaceAuthActivity.this).getLockManager().batchWriteAuthInfo(list, lockInfoEntity.getAccreditTime(), serverTimestamp, wyfHandleCheckIn.getLockAuthorInfo().getAlertid(), new WriteAuthInfoListener() {
                                                                @Override
                                                                public void success(int i, Object o) {
                                                                    Log.i(TAG, "DN码写入成功");
                                                                    // On a successful write, the success dialog is
                                                                    // shown, this activity finishes and WebActivity
                                                                    // opens one second later, and the verification is
                                                                    // logged against the lock's SN read over BLE.
                                                                    SoundUtils.play(FaceAuthActivity.this, R.raw.bind_success);
                                                                    mHandler.post(() -> {
                                                                        LoadingUtil.showLoading(FaceAuthActivity.this, "认证成功", R.mipmap.icon_right);
                                                                    });
                                                                    mHandler.postDelayed(() -> {
                                                                        AppManager.getInstance().finishActivity(FaceAuthActivity.class);
                                                                        finish();
                                                                    }, 1000);
                                                                    mHandler.postDelayed(() -> {
                                                                        AppManager.getInstance().showActivity(WebActivity.class, null);
                                                                    }, 1000);
                                                                    lockApiService.uploadVerifyLog("", "", "", lockInfoEntity.getSn(), memberId + "", "", (int) faceCompareResult.getData().getSimilarity().floatValue(), faceCompareResult.getData().getSimilarity() > faceCompareResult.getData().getBaseline() ? 1 : 0, idCard.getNumber(), faceCompareResult.getData().getAvatar(), faceCompareResult.getData().getPhoto(), faceCompareResult.getData().getThumnate(), 10, "").enqueue(new Callback<UploadVerifyLogResponse>() {
                                                                        @Override
                                                                        public void onResponse(Call<UploadVerifyLogResponse> call, Response<UploadVerifyLogResponse> response) {
                                                                            Log.i(TAG, "上传成功......");

                                                                        }

                                                                        @Override
                                                                        public void onFailure(Call<UploadVerifyLogResponse> call, Throwable t) {
                                                                            Log.i(TAG, "上传失败......");
                                                                        }
                                                                    });

                                                                }

                                                                @Override
                                                                public void fail(int code, String message) {
                                                                    Log.i(TAG, "DN码写入失败 " + code + message);
                                                                    showMsg("DN码写入失败 " + code + message);
                                                                    operateFail("配置失败\n请重试");
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void fail(int i, String s) {
                                                            Log.i(TAG, "获取锁信息失败");
                                                            showMsg("获取锁信息失败");
                                                            operateFail("获取锁信息失败\n请重试");
                                                        }
                                                    });
                                                } else {
                                                    // A missing body, a status other than "SUCCESS" or
                                                    // an empty payload fails the session, and the server
                                                    // description is appended when there is one.
                                                    operateFail("认证失败");
                                                    Log.i(TAG, "认证信息上传失败 " + (response.body() != null ? response.body().getDescription() : ""));
                                                    showMsg("认证信息上传失败 " + (response.body() != null ? response.body().getDescription() : ""));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Result_Api<WyfHandleCheckIn>> call, Throwable t) {
                                                operateFail("认证失败");
                                                Log.i(TAG, "认证信息上传失败");
                                                showMsg("认证信息上传失败");
                                            }
                                        });
                                    } else if ("otherUserVerify".equals(type)) {
                                        // The lock read here serves only as a step that must
                                        // succeed; on failure the bind-failure dialog is shown.
                                        // The REST calls below use userRoomId and the card's DN.
                                        BLEManager.getInstance(FaceAuthActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                            @Override
                                            public void success(int i, LockInfoEntity lockInfoEntity) {
                                                // The DN is stored for the room first; only after a
                                                // "SUCCESS" status is the room's authorization
                                                // fetched and written to the lock.
                                                WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).setDnCode(userRoomId, idCard.getDn()).enqueue(new Callback<Result_Api>() {
                                                    @Override
                                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                                        if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                                                            WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).getLockAuthorInfo(userRoomId).enqueue(new Callback<Result_Api<LockAuthorInfoBean>>() {
                                                                @Override
                                                                public void onResponse(Call<Result_Api<LockAuthorInfoBean>> call, Response<Result_Api<LockAuthorInfoBean>> response) {
                                                                    if (response.body() != null && "SUCCESS".equals(response.body().getStatus()) && response.body().getT() != null) {
                                                                        LockAuthorInfoBean lockAuthorInfoBean = response.body().getT();
                                                                        // An empty or missing data list cannot produce an
                                                                        // item, so the session ends with an error dialog
                                                                        // instead.
                                                                        if (lockAuthorInfoBean.getData() == null || lockAuthorInfoBean.getData().size() == 0) {
                                                                            mHandler.post(() -> {
                                                                                LoadingUtil.showLoading(FaceAuthActivity.this, "授权数据错误，请重试", R.mipmap.icon_wrong);
                                                                            });
                                                                            delayFinish(2000);
                                                                            return;
                                                                        }
                                                                        List<UserAccreditItem> list = new ArrayList<>();
                                                                        UserAccreditItem item = new UserAccreditItem();
                                                                        // Only the first entry of the returned data is
                                                                        // written, even when the list holds more.
                                                                        LockAuthorInfoBean.DataBean dataBean = lockAuthorInfoBean.getData().get(0);
                                                                        item.setUserId(dataBean.getUserid());// 用户id
                                                                        item.setIsPinCode(dataBean.getIspincode());
                                                                        item.setIsFingerprintCode(dataBean.getIsfingerprintcode());
                                                                        item.setIsIcCode(dataBean.getIsiccode());
                                                                        item.setPinCode(dataBean.getPincode());
                                                                        item.setFingerprintCode(dataBean.getFingerprintcode());
                                                                        item.setIcCode(dataBean.getIccode());
                                                                        item.setIdCode(dataBean.getIdcode());
                                                                        item.setStatus(dataBean.getStatus());
                                                                        item.setUseStartTime(DateUtils.parse(dataBean.getUsestarttime()).getTime());
                                                                        item.setUseEndTime(DateUtils.parse(dataBean.getUseendtime()).getTime());
                                                                        item.setAuthenticationTime(DateUtils.parse(dataBean.getAuthenticationtime()).getTime());
                                                                        // An empty next-verify time gets a fixed timestamp,
                                                                        // so the written item always carries a value; a
                                                                        // non-empty one is parsed like the other times.
                                                                        if (TextUtils.isEmpty(dataBean.getNextverifytime())) {
                                                                            item.setNextVerifyTime(2145888000000L);
                                                                        } else {
                                                                            item.setNextVerifyTime(DateUtils.parse(dataBean.getNextverifytime()).getTime());
                                                                        }
                                                                        item.setFrequency(dataBean.getFrequency());
                                                                        item.setFrequencyMode(dataBean.getFrequencymode());
                                                                        item.setUserType(dataBean.getUsertype());
                                                                        list.add(item);
                                                                        // Unlike the other flows, the accredit time is the
                                                                        // auth info's update time and the server time comes
                                                                        // from this response, not from serverTimestamp.
                                                                        BLEManager.getInstance(FaceAuthActivity.this).getLockManager().batchWriteAuthInfo(list, DateUtils.parse(lockAuthorInfoBean.getUpdatetime()).getTime(), response.body().getServerTime(), dataBean.getAlertid(), new WriteAuthInfoListener() {
                                                                            @Override
                                                                            public void success(int i, Object o) {
                                                                                mHandler.post(() -> {
                                                                                    LoadingUtil.showLoading(FaceAuthActivity.this, "认证成功", R.mipmap.icon_right);
                                                                                    Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                                                    Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                                                                });
                                                                                SoundUtils.play(FaceAuthActivity.this, R.raw.bind_success);
                                                                                delayFinish(1000);
                                                                            }

                                                                            @Override
                                                                            public void fail(int code, String message) {
                                                                                mHandler.post(() -> {
                                                                                    // A failed write shows the message reported by the
                                                                                    // lock manager, not a fixed text.
                                                                                    LoadingUtil.showLoading(FaceAuthActivity.this, message, R.mipmap.icon_wrong);
                                                                                });
                                                                                delayFinish(2000);
                                                                            }
                                                                        });
                                                                    } else {
                                                                        mHandler.post(() -> {
                                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "授权获取失败", R.mipmap.icon_wrong);
                                                                        });
                                                                        delayFinish(2000);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<Result_Api<LockAuthorInfoBean>> call, Throwable t) {
                                                                    mHandler.post(() -> {
                                                                        LoadingUtil.showLoading(FaceAuthActivity.this, "获取授权失败，请检查网络", R.mipmap.icon_wrong);
                                                                    });
                                                                    delayFinish(2000);
                                                                }
                                                            });
                                                        } else {
                                                            mHandler.post(() -> {
                                                                LoadingUtil.showLoading(FaceAuthActivity.this, "操作失败，请重试", R.mipmap.icon_wrong);
                                                            });
                                                            delayFinish(2000);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                                        mHandler.post(() -> {
                                                            LoadingUtil.showLoading(FaceAuthActivity.this, "操作失败，请检查网络", R.mipmap.icon_wrong);
                                                        });
                                                        delayFinish(2000);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void fail(int i, String s) {
                                                mHandler.post(() -> {
                                                    LoadingUtil.showLoading(FaceAuthActivity.this, "绑定失败", R.mipmap.icon_wrong);
                                                });
                                                delayFinish(2000);
                                            }
                                        });
                                    }

                                }
                            });

                        } else {
                            SoundUtils.play(FaceAuthActivity.this, R.raw.face_change_post);
                            showMsg("请换个姿势");
                            mHandler.postDelayed(() -> isRunning = true, 4000);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                mHandler.post(() -> {
                    LoadingUtil.hideLoading();
                    showMsg("图片压缩失败,请重试");
                });
            }
        }).launch();
    }

    /**
     * Shared ending for failed flows: it posts the error dialog, because callers run on pool, BLE
     * or network threads, then hands off to delayFinish(2000).
     */
    private void operateFail(String msg) {
        mHandler.post(() -> {
            LoadingUtil.showLoading(FaceAuthActivity.this, msg, R.mipmap.icon_wrong);
        });
        delayFinish(2000);
    }

    /**
     * Called from the keep-connect ticker. Once the seconds since activityStartTime reach
     * faceTimeout (60), it stops comparison, cancels that ticker from inside its own task, shows
     * the timeout dialog and finishes 2 seconds later. Below the limit it returns false with no
     * side effects.
     */
    private boolean isForceExit() {
        long seconds = (new Date().getTime() - activityStartTime) / 1000;
        if (seconds >= faceTimeout) {
            isRunning = false;
            if (keepConnectTimer != null) {
                keepConnectTimer.cancel();
                keepConnectTimer = null;
            }
            mHandler.post(() -> {
                LoadingUtil.showLoading(FaceAuthActivity.this, "认证超时", R.mipmap.icon_wrong);
            });
            mHandler.postDelayed(() -> {
                LoadingUtil.hideLoading();
                finish();
            }, 2000);
            return true;
        }
        return false;
    }

    /**
     * It can be called from any thread. On the main thread, it shows the dialog and schedules
     * hiding it after the given delay. From any other thread, it reposts itself through mHandler,
     * so the dialog work always runs on the main looper.
     */
    public void showMsgDialogDelayClose(String msg, int resId, int delay) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            LoadingUtil.showLoading(FaceAuthActivity.this, msg, resId);
            mHandler.postDelayed(() -> {
                LoadingUtil.hideLoading();
            }, delay);
        } else {
            mHandler.post(() -> showMsgDialogDelayClose(msg, resId, delay));
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing isRunning and cancelling both timers stops further captures, keepRouse and
        // timeout checks; callbacks already posted to mHandler are not removed here.
        isRunning = false;
        if (timer != null) {
            timer.cancel();
        }
        if (keepConnectTimer != null) {
            keepConnectTimer.cancel();
        }
        // stopReadIDCard is only sent when the screen ran with BLE (isNfc 0), and its listener
        // ignores both success and failure.
        if (isNfc == 0) {
            BLEManager.getInstance(this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                @Override
                public void success(int i, Object o) {

                }

                @Override
                public void fail(int i, String s) {

                }
            });
        }
        super.onDestroy();
    }

    /**
     * Static, so it is shared by every instance: the value assigned in initdata's wyf branch stays
     * in effect for later instances in the same process.
     */
    private static float SIMILAR_THRESHOLD = 0.65F;
}
