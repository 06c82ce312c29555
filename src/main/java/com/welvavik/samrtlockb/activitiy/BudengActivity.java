/*
 * Reads an ID card over NFC, looks up the lock member record for the card number, takes and
 * compresses a live photo, compares the card portrait with that photo, and uploads a verification
 * log when they match. Tag intents arrive through foreground dispatch in onNewIntent and become
 * messages on mHandler. mHandler starts the read and later receives the reader's result, which
 * mOnReadCardListener forwards to it. The card, the looked-up record, the photo path and the
 * decoded photo bitmap are shared fields; submit checks all of them, and resetView clears them
 * when each new read starts and after a successful upload. Photo compression and face comparison
 * run on a pool thread and post UI work back through mHandler.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.response.UploadVerifyLogResponse;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.NoticeModle;
import com.welvavik.samrtlockb.base.p.NoticePresenter;
import com.welvavik.samrtlockb.bean.QuerySmartlockMemberInfo;
import com.welvavik.samrtlockb.event.TakePhotoEvent;
import com.welvavik.samrtlockb.utils.BitmapUtils;
import com.welvavik.samrtlockb.utils.CameraUtil;
import com.welvavik.samrtlockb.utils.GetPhotoFromAlbum;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.welvavik.samrtlockb.utils.ToastUtils;
import com.drarito.IdReader.HolyReader;
import com.drarito.IdReader.OnReadCardListener;
import com.drarito.IdReader.ble.param.AppParams;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.domain.FaceCompareResult;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.FaceCompareUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * lockApiService, service, mContext and TAG are not declared here and are inherited from the base
 * activity.
 */
public class BudengActivity extends BaseActivity<NoticePresenter, NoticeModle> {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;
    // mHandler Process Message
    public final static int MESSAGE_VALID_NFCBUTTON = 0x01;
    public final static int MESSAGE_READ_ID_CARD_FINISH = 0x02;

    // NFC
    private NfcAdapter mNfcAdapter;
    /**
     * Set in initNfc only when the device has NFC and it is switched on; onResume enables
     * foreground dispatch only when this is non-null.
     */
    private PendingIntent mNfcPendingIntent;
    private IntentFilter mTagDetectedIntentFilter;
    /**
     * Tech lists matched with the filter above, so only NfcB tags are dispatched here.
     */
    private String[][] mTechLists;
    /**
     * Latest tag intent, kept so the handler can hand it to the reader.
     */
    private Intent mTagIntent;
    //Manage Id Card

    private HolyReader mHolyReader;
    /**
     * True from a started read until its result is handled; while true, new tag intents are
     * dropped, so only one read runs at a time.
     */
    private boolean mOnReading = false;

    @BindView(R.id.iv_head_img)
    ImageView ivHead;
    @BindView(R.id.tv_realName)
    TextView tvRealName;
    @BindView(R.id.tv_idcard)
    TextView tvIdcard;
    @BindView(R.id.tv_doorNo)
    TextView tvDoorNo;
    @BindView(R.id.tv_lock_serial_no)
    TextView tvLockNo;

    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    //读取到的身份证数据
    private IdCard idCard;
    //通过文件路径获取bitmap
    private Bitmap avatarBitmap;
    //拍照文件路径
    private String takePhotoPath;

    /**
     * Record returned by the lookup on the card number; its serial number and id go into the
     * uploaded log.
     */
    private QuerySmartlockMemberInfo smartlockMemberInfo;

    @Override
    public void initView() {
        // Paired with unregister in onDestroy; the TakePhotoEvent subscriber below depends on it.
        EventBus.getDefault().register(this);
        StatusBarUtil.initStatusBar(this, toolbar, false);

        title_name.setText("补登信息");
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);

        // The reader library's static credentials are assigned before the reader is created.
        AppParams.APPID = URLConstant.APPID;
        AppParams.APPKEY = URLConstant.APPKEY;
        mHolyReader = new HolyReader(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops routing tags to this activity while it is not in the foreground; onResume turns it
        // back on.
        mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (!mOnReading) {
            // Stored before the message is sent because the handler reads mTagIntent when it
            // processes the message.
            mTagIntent = intent;
            mHandler.sendEmptyMessage(MESSAGE_VALID_NFCBUTTON);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, before onResume, so the adapter state is checked again when the
        // user comes back, for example after switching NFC on.
        initNfc();
    }

    @Override
    public void onResume() {
        super.onResume();
        //启动NFC
        if (mNfcPendingIntent != null) {
            // While resumed, matching tags are delivered to this activity instead of starting
            // other handlers.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
                    new IntentFilter[]{mTagDetectedIntentFilter}, mTechLists);
        }
    }

    //NFC
    private void initNfc() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        if (mNfcAdapter == null) {
            Toast.makeText(this, "Device not support NFC!",
                    Toast.LENGTH_LONG).show();
            // Without an adapter no card can be read, so the screen closes.
            finish();
            return;
        }
        if (!mNfcAdapter.isEnabled()) {
            Toast.makeText(this, "Please enable NFC first!",
                    Toast.LENGTH_LONG).show();
            // A disabled adapter only warns; mNfcPendingIntent stays unset, so onResume enables no
            // dispatch.
            return;
        }
        // SINGLE_TOP makes the tag intent reach this running instance through onNewIntent instead
        // of starting a new one.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        mTagDetectedIntentFilter = new IntentFilter();
        mTagDetectedIntentFilter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        mTagDetectedIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        mTechLists = new String[][]{new String[]{NfcB.class.getName()}};
    }


    @Override
    public void initListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @OnClick(R.id.btn_takePhoto)
    public void clickTakePhoto(View view) {
        // The returned path is where the photo is expected; onActivityResult checks the same
        // request code 12323, and avatarBitmap is set only after compression succeeds.
        takePhotoPath = GetPhotoFromAlbum.ChooseWay(mContext, 12323);
    }

    /**
     * 中心对比身份证人脸和拍照人脸
     *
     * @param view
     */
    @OnClick(R.id.btn_submit)
    public void clickSubmit(View view) {
        // Submit needs, in this order, a read card, room info from the lookup, and a photo (a
        // path alone is set when the camera opens, the bitmap once the photo is compressed).
        if (idCard == null) {
            ToastUtils.showShort("请先读取身份证");
        } else if (smartlockMemberInfo == null) {
            ToastUtils.showShort("未获取到房间信息");
        } else if (TextUtils.isEmpty(takePhotoPath) || avatarBitmap == null) {
            ToastUtils.showShort("请拍照");
        } else {
            LoadingUtil.showLoading(this, "提交中...");
            // Comparison runs on a pool thread; the loading dialog is hidden through mHandler.
            ThreadPoolManager.getInstance().execute(() -> {
                // Both images are sent as Base64 with every CR and LF removed, together with the
                // card's name and number.
                FaceCompareResult faceCompareResult = FaceCompareUtils.faceCompare(BitmapUtils.bitmapToBase64(idCard.getPortrait()).replaceAll("\r|\n", ""),
                        BitmapUtils.bitmapToBase64(avatarBitmap).replaceAll("\r|\n", ""), idCard.getName(),
                        idCard.getNumber(), this);
                // A null result or missing data is treated the same as a failed match.
                if (faceCompareResult == null || faceCompareResult.getData() == null) {
                    mHandler.post(() -> {
                        LoadingUtil.hideLoading();
                    });
                    ToastUtils.showShort("人脸比对失败！请重新拍照");
                } else {
                    // Only code 1 goes on to the similarity check; any other code shows a
                    // one-second warning not to use a photo.
                    switch (faceCompareResult.getCode()) {
                        case 1:
                            //人脸比对成功
                            if (faceCompareResult.getData().getSimilarity()
                                    >= faceCompareResult.getData().getBaseline().intValue()) {
                                // Match rule: the similarity must be at least the baseline's
                                // intValue(), and the log's pass flag is 1 only when the
                                // similarity is strictly above it. Example: similarity 80 with
                                // baseline 80 uploads with flag 0, similarity 81 uploads with flag
                                // 1, and 79 shows the retry toast. The log carries the lock serial
                                // number, the member id as text, the similarity as an int, the
                                // card number and the three images from the comparison data.
                                lockApiService.uploadVerifyLog("", "", "",
                                        smartlockMemberInfo.getSerialNo(),
                                        "" + smartlockMemberInfo.getId(), "",
                                        faceCompareResult.getData().getSimilarity().intValue(),
                                        faceCompareResult.getData().getSimilarity() > faceCompareResult.getData()
                                                .getBaseline().intValue() ? 1 : 0, idCard.getNumber(),
                                        faceCompareResult.getData().getAvatar(),
                                        faceCompareResult.getData().getPhoto(),
                                        faceCompareResult.getData().getThumnate(), 10, ""
                                ).enqueue(new Callback<UploadVerifyLogResponse>() {
                                    @Override
                                    public void onResponse(Call<UploadVerifyLogResponse> call,
                                                           Response<UploadVerifyLogResponse> response) {
                                        // An HTTP error or an error code: the log was not stored,
                                        // so the data stays for another try.
                                        if (response.body() == null || !"0000".equals(response.body().getCode())) {
                                            // A rejected response goes down the same path as a
                                            // network error.
                                            onFailure(call, null);
                                            return;
                                        }
                                        // The loading dialog is swapped for a success notice,
                                        // which hides after one second.
                                        mHandler.post(() -> {
                                            LoadingUtil.hideLoading();
                                            LoadingUtil.showLoading(BudengActivity.this, "上传成功", R.mipmap.icon_right);
                                        });
                                        //上传成功后，清空页面数据，防止重复上传
                                        resetView();
                                        mHandler.postDelayed(() -> {
                                            LoadingUtil.hideLoading();
                                        }, 1000);
                                    }

                                    @Override
                                    public void onFailure(Call<UploadVerifyLogResponse> call, Throwable t) {
                                        // Reached on network errors, and from onResponse with a
                                        // null throwable; the entered data is kept so the user can
                                        // submit again.
                                        LoadingUtil.showLoading(BudengActivity.this, "上传失败，请重试");
                                        mHandler.postDelayed(() -> {
                                            LoadingUtil.hideLoading();
                                        }, 1000);
                                    }
                                });

                            } else {
                                mHandler.post(() -> {
                                    LoadingUtil.hideLoading();
                                });
                                ToastUtils.showShort("人脸比对失败！请重新拍照");
                            }
                            break;
                        default:
                            LoadingUtil.showLoading(this, "请不要使用照片");
                            mHandler.postDelayed(() -> {
                                LoadingUtil.hideLoading();
                            }, 1000);
                            break;
                    }
                }
            });
        }
    }


    /**
     * Built in a field initializer, so it runs on the thread that creates the activity, the main
     * thread; worker threads post their UI work here. Returning false leaves the Handler's own
     * handleMessage to run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        // The same fixed transaction id is passed to every read.
        private String mTransctionId = "111111111";

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_VALID_NFCBUTTON:
                    LoadingUtil.showLoading(BudengActivity.this, "读取中...");
                    // Clears the previous card, record and photo so a new read is never mixed with
                    // old data.
                    resetView();
                    try {
                        mHolyReader.nfcReadCard(mTransctionId, mTagIntent, mOnReadCardListener);
                        // Set only after nfcReadCard returns; if it throws, the flag stays false,
                        // so the next tag is accepted.
                        mOnReading = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingUtil.hideLoading();
                        Toast.makeText(BudengActivity.this, "读取失败，请重刷！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case MESSAGE_READ_ID_CARD_FINISH:
                    int result = msg.arg1;
                    Log.d(TAG, "MESSAGE_GOT_ID_CARD_RESULT=" + result);
                    // The String overload hands a card number, not a card: without a card there is
                    // nothing to show or look up, so it counts as a failed read.
                    if (result == 0 && !(msg.obj instanceof IdCard)) {
                        result = -1;
                    }

                    // Hidden before the switch so every result code, success or not, closes the
                    // reading dialog.
                    LoadingUtil.hideLoading();

                    switch (result) {
                        case 0:
                            Toast.makeText(BudengActivity.this, "身份证信息获取成功！", Toast.LENGTH_LONG).show();
                            // In case 0 msg.obj is a card (checked above).
                            idCard = (IdCard) msg.obj;
                            ivHead.setImageBitmap(idCard.getPortrait());
                            tvRealName.setText("姓名：" + idCard.getName());
                            tvIdcard.setText("身份证：" + idCard.getNumber());
                            // Lookup by card number; on any failure smartlockMemberInfo stays null
                            // (resetView cleared it), which blocks submit.
                            service.querySmartlockByIdentityCode(idCard.getNumber())
                                    .enqueue(new Callback<Result_Api<QuerySmartlockMemberInfo>>() {
                                        @Override
                                        public void onResponse(Call<Result_Api<QuerySmartlockMemberInfo>> call, Response<Result_Api<QuerySmartlockMemberInfo>> response) {
                                            // Success needs a body, the status SUCCESS and a
                                            // non-null payload.
                                            if (response.body() != null && "SUCCESS".equals(response.body().getStatus())
                                                    && response.body().getT() != null) {
                                                smartlockMemberInfo = response.body().getT();
                                                tvDoorNo.setText("房间：" + smartlockMemberInfo.getDistrict() + " " + smartlockMemberInfo.getDoorNo());
                                                tvLockNo.setText("门锁序列号：" + smartlockMemberInfo.getSerialNo());
                                            } else {
                                                showMsg("系统异常，请稍后重试");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Result_Api<QuerySmartlockMemberInfo>> call, Throwable t) {
                                            ToastUtils.showShort("网络错误，请重试");
                                        }
                                    });
                            break;
                        case -1:
                            Toast.makeText(BudengActivity.this, "身份证接触不良！", Toast.LENGTH_LONG).show();
                            break;
                        case -2:
                            Toast.makeText(BudengActivity.this, "网络连接超时！", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(BudengActivity.this, "未知错误！", Toast.LENGTH_LONG).show();
                            break;
                    }
                    // Cleared for every result code so the next tag can start a read.
                    mOnReading = false;
                    break;
            }
            return false;
        }
    });//end mHandler

    /**
     * Both overloads only send a MESSAGE_READ_ID_CARD_FINISH message with the code in arg1 and the
     * card or number in obj, so views are updated in handleMessage on the handler's thread.
     */
    OnReadCardListener mOnReadCardListener = new OnReadCardListener() {
        @Override
        public void onFinish(int resultCode, IdCard card) {
            Log.d(TAG, "0:onFinish");
            Message msg = mHandler.obtainMessage(MESSAGE_READ_ID_CARD_FINISH, card);
            msg.arg1 = resultCode;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFinish(int resultCode, String idCardNumber) {
            Log.e(TAG, "2:onFinish：" + resultCode);
            Message msg = mHandler.obtainMessage(MESSAGE_READ_ID_CARD_FINISH, idCardNumber);
            msg.arg1 = resultCode;
            mHandler.sendMessage(msg);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed result for the photo request starts processing; a cancelled camera
        // leaves avatarBitmap unchanged, so submit still asks for a photo when there was none.
        if (requestCode == 12323 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new TakePhotoEvent());
        }
    }

    /**
     * EventBus's default mode runs this on the posting thread, here the main thread from
     * onActivityResult, so the work is handed to the pool.
     */
    @Subscribe
    public void onMainThreadEvent(TakePhotoEvent event) {
        //拍完照后，获取文件路径成功，在子线程加载图片
        ThreadPoolManager.getInstance().execute(() -> {
            // Skips when there is no path or the photo view has been cleared.
            if (takePhotoPath != null && ivPhoto != null) {
                // Luban writes the compressed copy into the camera photo directory; files smaller
                // than the ignoreBy size, in kilobytes, are kept as they are.
                Luban.with(mContext)
                        .load(takePhotoPath)
                        .ignoreBy(10)
                        .setTargetDir(CameraUtil.PHOTO_DIR.getAbsolutePath())
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // The path now points at the compressed file, and the bitmap
                                // decoded from it is what submit sends.
                                takePhotoPath = file.getAbsolutePath();
                                Bitmap oldBitmap = avatarBitmap;
                                avatarBitmap = CameraUtil.fitSizeImg(takePhotoPath);
                                mHandler.post(() -> {
                                    ivPhoto.setImageBitmap(avatarBitmap);
                                    ivPhoto.setBackground(null);
                                });

                                // The old bitmap is recycled only after the field points at the
                                // new one, so the field never refers to a recycled bitmap.
                                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                    oldBitmap.recycle();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The toast is posted to mHandler so it is shown from the main
                                // thread.
                                mHandler.post(() ->
                                        Toast.makeText(mContext, "图片压缩失败,请重试", Toast.LENGTH_SHORT).show());
                            }
                        }).launch();
            }
        });
    }

    /**
     *  重置页面数据
     */
    public void resetView() {
        tvRealName.setText("姓名：");
        tvIdcard.setText("身份证：");
        tvDoorNo.setText("房间：");
        tvLockNo.setText("门锁序列号：");
        // A BitmapDrawable built with no bitmap returns null here, which clears the image.
        ivHead.setImageBitmap(new BitmapDrawable().getBitmap());
        ivPhoto.setImageBitmap(new BitmapDrawable().getBitmap());
        idCard = null;
        smartlockMemberInfo = null;
        // Clearing the photo forces a new one before the next submit.
        avatarBitmap = null;
        takePhotoPath = null;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_budeng;
    }

    @Override
    public void initdata() {

    }


}
