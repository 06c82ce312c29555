/*
 * Reads an ID card through the connected BLE lock each time the screen resumes, then checks the
 * card number against the identity expected by the flow named in the "type" extra. initdata copies
 * the extras that flow needs into fields, onResume sets isRead and starts readIDCard, and a
 * successful read is judged in one runnable posted to mHandler. On a match most flows open the
 * face step through Navigation.showFaceArcsoft with a bundle built from those fields, while "wyf"
 * instead fetches the lock info and binds the lock's serial to the room over HTTP. On a mismatch,
 * an empty DN or a failed read, the screen either shows an error and closes after 2 seconds, or
 * waits 2 seconds and reads again.
 */
package com.welvavik.samrtlockb.activitiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.wyf.WebActivity;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.WyfApiService;
import com.welvavik.samrtlockb.api.WyfRetrofitFactory;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.TempPasswordModle;
import com.welvavik.samrtlockb.base.p.TempPasswoldPresenter;
import com.welvavik.samrtlockb.base.v.TemporarypassContract;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.event.RefreshPageEvent;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.LocationUtils;
import com.welvavik.samrtlockb.utils.PermissionUtil;
import com.welvavik.samrtlockb.utils.SoundUtils;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.ReadIDCardListener;
import com.drarito.IdReader.ble.listener.StopReadIDCardListener;
import com.drarito.IdReader.domain.IdCard;
import com.drarito.IdReader.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 身份证认证
 */

public class AuthenticationActivity extends BaseActivity<TempPasswoldPresenter
        , TempPasswordModle>
        implements TemporarypassContract.View {
    /**
     * The four view fields are assigned directly by the binding class, matched by these ids, so
     * they cannot be private, and they are null again after unbind.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.authen_progress_bar)
    ProgressBar progressBar;

    /**
     * Read from FACE_TYPE only in the "normal" flow (default 1); 3 checks the card against the
     * "member" extra, and any other value checks it against the logged-in user.
     */
    private int faceType;
    /**
     * Gate for readIDCard: set true in onResume and false in onDestroy, so the retry loop after a
     * failed read stops once the screen is destroyed.
     */
    private boolean isRead = false;
    /**
     * Passed through unchanged to the face step in the guest branch.
     */
    private boolean isMuiltGroup;

    /**
     * Selects the flow: "normal", "wyf", "wyfCustomer" or "otherUserVerify"; it stays null when
     * the intent has no extras, which falls through to the "normal" checks.
     */
    private String type;
    /**
     * Filled only for "wyfCustomer" (default -1) and forwarded as "id" by gotoArcfaceNFCActivity.
     */
    private int orderCheckinId;
    private int roomId;
    /**
     * Set only for "wyfCustomer", the only flow that reaches gotoArcfaceNFCActivity where it is
     * unboxed; bundle.getLong gives 0 when the key is absent.
     */
    private Long memberId;

    private String name;
    private String identityCard;
    private String outMobile;
    private String mac;
    private String serialNo;
    private int isAuth;

    private PermissionUtil permissionUtil;
    /**
     * Set only for "otherUserVerify"; getInt gives 0 when the key is missing, and the value is
     * unboxed into the next bundle on a match.
     */
    private Integer userRoomId;

    @Override
    public void changeInfoSucess() {
        showMsg("修改成功");
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        title_name.setText(getString(R.string.authentication3));
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
    }

    @Override
    public void initListener() {
        // Back arrow stops the lock's card read and then closes; both stop callbacks are empty, so
        // the screen closes whatever the lock answers.
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                    @Override
                    public void success(int i, Object o) {
                    }

                    @Override
                    public void fail(int i, String s) {
                    }
                });
                finish();
            }
        });
    }

    @Override
    public void initdata() {
        // With no intent or no extras every field keeps its default, e.g. type null and faceType
        // 0, so a read is checked against the logged-in user's identity card.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // A missing "type" key yields "normal".
            type = bundle.getString("type", "normal");
            if (bundle.containsKey("serialNo")) {
                bundle.getString("serialNo");
            }
            //正常流程和房客流程
            if ("normal".equals(type)) {
                // Default 1 when absent, which is not the guest value 3.
                faceType = bundle.getInt("FACE_TYPE", 1);
                isMuiltGroup = bundle.getBoolean("ismuiltgroup", false);
            } else if ("wyf".equals(type)) {
                // -1 when absent; that value would be sent as the room id to lockBind in the "wyf"
                // flow.
                roomId = bundle.getInt("roomId", -1);
                identityCard = bundle.getString("identityCard");
            } else if ("wyfCustomer".equals(type)) {
                roomId = bundle.getInt("roomId", -1);
                identityCard = bundle.getString("identityCard");
                outMobile = bundle.getString("outMobile");
                memberId = bundle.getLong("memberId");
                mac = bundle.getString("mac");
                serialNo = bundle.getString("serialNo");
                name = bundle.getString("name");
                orderCheckinId = bundle.getInt("orderCheckinId", -1);
                // Defaults to 0 when absent and is forwarded unchanged to the face step.
                isAuth = bundle.getInt("isAuth", 0);
                Log.e(TAG, ">>>>>>>> orderCheckinId:" + orderCheckinId);
            } else if ("otherUserVerify".equals(type)) {
                identityCard = bundle.getString("identityCard");
                // Only the identity number and the room link are needed here; the rest comes from
                // the card read.
                userRoomId = bundle.getInt("userRoomId");
            }
        }
    }

    @Override
    public void showConnectView(boolean isConnect) {

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Each resume starts a fresh read, so returning from another screen reads again.
        super.onResume();
        // Must be set before the call, because readIDCard returns at once while isRead is false.
        isRead = true;
        readIDCard();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 读取身份证
     */
    private void readIDCard() {
        // Nothing is read while the gate is closed; this also ends the retry chain started by the
        // success and fail callbacks.
        if (!isRead)
            return;
        // When the lock is not connected only a message is shown and no retry is scheduled; the
        // next onResume tries again.
        if (BLEManager.getInstance(this).isConnect()) {
            // Results come back through the listener; the UI work in each callback is posted to
            // mHandler, and the progress callback drives the progress bar.
            BLEManager.getInstance(this).getLockManager().readIDCard("1111111111", new ReadIDCardListener() {
                @Override
                public void success(int i, IdCard idCard) {
                    // A card without a DN counts as a failed read: show a toast, block the calling
                    // thread for 2000 ms, then start another read.
                    if (TextUtils.isEmpty(idCard.getDn())) {
                        mHandler.post(() -> Toast.makeText(AuthenticationActivity.this, "读取失败,DN码为空,请重试", Toast.LENGTH_SHORT).show());
                        SystemClock.sleep(2000);
                        readIDCard();
                        return;
                    }
                    // The whole decision runs as one runnable on mHandler, so every branch below
                    // can touch views and dialogs directly.
                    mHandler.post(() -> {
                        Log.e(TAG, "type;" + type);
                        Log.e(TAG, "idCard.getNumber();" + idCard.getNumber());
                        Log.e(TAG, "identityCard;" + identityCard);
                        // Numbers are compared with equalsIgnoreCase, so a card ending in "x"
                        // matches a stored number ending in "X"; a null expected number never
                        // matches, because equalsIgnoreCase(null) returns false.
                        if ("wyfCustomer".equals(type)) {
                            if (!idCard.getNumber().equalsIgnoreCase(identityCard)) {
                                LoadingUtil.showLoading(AuthenticationActivity.this, "身份证信息\n不一致", R.mipmap.icon_wrong);
                                showMsg("身份证信息不一致");
                                // After 2000 ms the overlay is hidden and the screen closes.
                                mHandler.postDelayed(() -> {
                                    LoadingUtil.hideLoading();
                                    finish();
                                }, 2000);
                            } else {
                                // A match hands the card and the guest fields to the face step.
                                gotoArcfaceNFCActivity(idCard);
                            }
                        } else if ("wyf".equals(type)) {
                            // In "wyf" the card must match the registered number before the lock
                            // is bound to the room.
                            if (!idCard.getNumber().equalsIgnoreCase(identityCard)) {
                                LoadingUtil.showLoading(AuthenticationActivity.this, "该身份证\n无权限", R.mipmap.icon_wrong);
                                showMsg("该身份证与注册信息不一致");
                                mHandler.postDelayed(() -> {
                                    LoadingUtil.hideLoading();
                                    finish();
                                    // Here the read is stopped after finish, inside the same
                                    // delayed runnable.
                                    BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                        @Override
                                        public void success(int i, Object o) {
                                        }

                                        @Override
                                        public void fail(int i, String s) {
                                        }
                                    });
                                }, 2000);
                            } else {
                                //身份证正确
                                //获取锁信息
                                BLEManager.getInstance(AuthenticationActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                    @Override
                                    public void success(int i, LockInfoEntity lockInfoEntity) {
                                        //绑定锁和房间
                                        WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class).lockBind(roomId, lockInfoEntity.getSn(), "").enqueue(new Callback<Result_Api>() {
                                            @Override
                                            public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                                // Only status "SUCCESS" counts as bound. Any other
                                                // status shows the server's description (an HTTP
                                                // error, with no body: "绑定失败") and closes after
                                                // 2 seconds.
                                                if (response != null && response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                                                    // Any loading overlay is replaced by the success
                                                    // overlay before the sound and the page refresh.
                                                    mHandler.post(() -> {
                                                        LoadingUtil.hideLoading();
                                                        LoadingUtil.showLoading(AuthenticationActivity.this, "绑定成功", R.mipmap.icon_right);
                                                    });
                                                    Logger.i(TAG, "经度：" + LocationUtils.getLongitude());
                                                    Logger.i(TAG, "纬度：" + LocationUtils.getLatitude());
                                                    SoundUtils.play(AuthenticationActivity.this, R.raw.bind_success);

                                                    // Subscribers to RefreshPageEvent reload their data
                                                    // after a bind.
                                                    EventBus.getDefault().post(new RefreshPageEvent());
                                                    // After 1500 ms WebActivity is brought forward; this
                                                    // screen itself is not finished on this path.
                                                    mHandler.postDelayed(() -> {
                                                        //绑定成功调转到首页
                                                        AppManager.getInstance().showActivity(WebActivity.class, null);
                                                    }, 1500);
                                                } else {
                                                    LoadingUtil.showLoading(AuthenticationActivity.this, response.body() != null ? response.body().getDescription() : "绑定失败", R.mipmap.icon_wrong);
                                                    delayFinish(2000);
                                                }
                                                // The card read is stopped after either outcome of
                                                // the bind response.
                                                BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                                    @Override
                                                    public void success(int i, Object o) {
                                                    }

                                                    @Override
                                                    public void fail(int i, String s) {
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Call<Result_Api> call, Throwable t) {
                                                // A network failure shows an error, stops the read
                                                // and closes after 2 seconds, the same ending as a
                                                // refused bind.
                                                mHandler.post(() -> LoadingUtil.showLoading(AuthenticationActivity.this, "网络异常", R.mipmap.icon_wrong));
                                                BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                                    @Override
                                                    public void success(int i, Object o) {
                                                    }

                                                    @Override
                                                    public void fail(int i, String s) {
                                                    }
                                                });
                                                delayFinish(2000);
                                            }
                                        });
                                    }

                                    // Without lock info the bind cannot be sent, so this ends like
                                    // a failed bind.
                                    @Override
                                    public void fail(int i, String s) {
                                        mHandler.post(() -> LoadingUtil.showLoading(AuthenticationActivity.this, "绑定失败", R.mipmap.icon_wrong));
                                        BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                            @Override
                                            public void success(int i, Object o) {
                                            }

                                            @Override
                                            public void fail(int i, String s) {
                                            }
                                        });
                                        delayFinish(2000);
                                    }
                                });
                            }

                        } else if ("otherUserVerify".equals(type)) {
                            // The same mismatch handling as "wyf": error overlay, then close and
                            // stop reading after 2000 ms.
                            if (!idCard.getNumber().equalsIgnoreCase(identityCard)) {
                                LoadingUtil.showLoading(AuthenticationActivity.this, "该身份证\n无权限", R.mipmap.icon_wrong);
                                showMsg("该身份证与注册信息不一致");
                                mHandler.postDelayed(() -> {
                                    LoadingUtil.hideLoading();
                                    finish();
                                    BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                        @Override
                                        public void success(int i, Object o) {
                                        }

                                        @Override
                                        public void fail(int i, String s) {
                                        }
                                    });
                                }, 2000);
                            } else {
                                //身份证正确
                                Bundle bundle = new Bundle();
                                // The face step receives the read card, the room link, the
                                // expected number and the flow type.
                                bundle.putParcelable("idcard", idCard);
                                bundle.putInt("userRoomId", userRoomId);
                                bundle.putString("identityCard", identityCard);
                                bundle.putString("type", "otherUserVerify");
                                Navigation.showFaceArcsoft(bundle);
                                // The dialog from the base class is dismissed before finish, so it
                                // does not outlive the screen.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                finish();
                            }

                        } else {
                            // Guest check: the expected number comes from the Member object passed
                            // as the "member" extra.
                            if (faceType == 3) {
                                //认证客人
                                Member member = (Member) getIntent().getSerializableExtra("member");
                                if (!idCard.getNumber().equalsIgnoreCase(member.getIdentityCard())) {
                                    LoadingUtil.showLoading(AuthenticationActivity.this, "身份证号码\n不一致", R.mipmap.icon_wrong);
                                    mHandler.postDelayed(() -> {
                                        LoadingUtil.hideLoading();
                                        finish();
                                        BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                            @Override
                                            public void success(int i, Object o) {
                                            }

                                            @Override
                                            public void fail(int i, String s) {
                                            }
                                        });
                                    }, 2000);
                                } else {
                                    // Serial, member and lock are copied straight from this
                                    // screen's intent, and type becomes "customer" for the face
                                    // step.
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("idcard", idCard);
                                    bundle.putString("serialNo", getIntent().getStringExtra("serialNo"));
                                    bundle.putSerializable("member", getIntent().getSerializableExtra("member"));
                                    bundle.putSerializable("smartlock", getIntent().getSerializableExtra("smartlock"));
                                    bundle.putBoolean("ismuiltgroup", isMuiltGroup);
                                    bundle.putString("type", "customer");
                                    Navigation.showFaceArcsoft(bundle);
                                    finish();
                                }

                            } else {
                                // Otherwise the card must belong to the logged-in user held by
                                // AppManager.
                                if (!idCard.getNumber().equalsIgnoreCase(AppManager.getInstance().getUser().getIdentityCard())) {
                                    LoadingUtil.showLoading(AuthenticationActivity.this, "该身份证\n无权限", R.mipmap.icon_wrong);
                                    mHandler.postDelayed(() -> {
                                        LoadingUtil.hideLoading();
                                        finish();
                                        BLEManager.getInstance(AuthenticationActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                                            @Override
                                            public void success(int i, Object o) {
                                            }

                                            @Override
                                            public void fail(int i, String s) {
                                            }
                                        });
                                    }, 2000);
                                } else {
                                    Bundle bundle = new Bundle();
                                    // FACE_TYPE is forwarded so the face step keeps the same mode.
                                    bundle.putInt("FACE_TYPE", faceType);
                                    bundle.putParcelable("idcard", idCard);
                                    bundle.putString("type", "normal");
                                    Navigation.showFaceArcsoft(bundle);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    finish();
                                }
                            }
                        }
                    });
                }

                @Override
                public void fail(int code, String message) {
                    // On a read failure the library's message is shown, the calling thread waits
                    // 2000 ms and a new read starts; this repeats until a read succeeds, isRead
                    // turns false or the lock disconnects.
                    mHandler.post(() -> Toast.makeText(AuthenticationActivity.this, message + ",请重试", Toast.LENGTH_SHORT).show());
                    SystemClock.sleep(2000);
                    readIDCard();
                }

                @Override
                public void progress(int progress, String message, int percent) {
                    // progressBar is null once the binding is cleared, and the check keeps a late
                    // progress callback from failing on it.
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                }
            });
        } else {
            showMsg("BLE未连接");
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is finished by super first, then the lock is told to stop reading, with both
        // results ignored.
        super.onBackPressed();
        BLEManager.getInstance(this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
            @Override
            public void success(int i, Object o) {
            }

            @Override
            public void fail(int i, String s) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the gate makes any pending retry return at the start of readIDCard.
        isRead = false;

    }

    @Override
    public void openBl() {
    }

    private void gotoArcfaceNFCActivity(IdCard idCard) {
        // Posting again, though this is already called from a mHandler runnable, makes the
        // navigation run after the current runnable ends; the bundle forwards the "wyfCustomer"
        // fields, the read card's own number and isNfc 0.
        mHandler.post(() -> {
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putParcelable("idcard", idCard);
            bundle.putInt("id", orderCheckinId);
            bundle.putInt("roomId", roomId);
            bundle.putString("name", name);
            bundle.putString("identityCard", idCard.getNumber());
            bundle.putString("mac", mac);
            bundle.putString("serialNo", serialNo);
            bundle.putLong("memberId", memberId);
            bundle.putInt("isAuth", isAuth);
            bundle.putInt("isNfc", 0);
            Navigation.showFaceArcsoft(bundle);
            // Same dialog cleanup as the other success paths before the screen closes.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
        });
    }
}
