/*
 * A QR scanner screen whose result either becomes a camera serial event or starts a Bluetooth lock
 * connection. getText receives the decoded text. For the camera type it posts the serial and
 * closes. Otherwise it parses a MAC address and calls connectLock, which connects over BLE, sets
 * the app credentials, tries to align the lock clock with server time and then either returns
 * RESULT_OK or runs bind. bind reads the lock info and verifies authorization, with a server bind
 * check on the non-"wyf" path, before it opens the authentication screen. The intent extras read
 * in initView, macAddress and waitingDialog are shared across these callbacks, and failures in
 * bind go through operateFail.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.event.ScanCameraSNEvent;
import com.welvavik.samrtlockb.utils.BluetoothManager;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.welvavik.samrtlockb.utils.ToastUtils;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.ClockAlignmentListener;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.VerifyAuthorizationListener;
import com.drarito.IdReader.utils.Logger;
import com.drarito.IdReader.utils.RegularUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainCaptureActivity extends CaptureActivity {

    private boolean isLightOpen = false;//闪光灯状态
    private String macAddress;//地址
    /**
     * Set from the "bind" extra. True sends a successful connection on to bind(); false just
     * returns RESULT_OK to the caller.
     */
    private boolean isBind;//扫描地址是为了绑定还是为连接
    private String mac;
    /**
     * Created anew on every connectLock call and dismissed wherever the flow ends: on success, in
     * fail, in operateFail or in onDestroy.
     */
    private ProgressDialog waitingDialog;//等待弹窗
    public ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);

    private static final String TAG = "MainCaptureActivity";
    /**
     * Read in initView, defaulting to "normal". "camera" switches getText to serial scanning,
     * "wyf" skips the server bind check in bind() and forwards roomId and identityCard, and any
     * other value goes through check_bind.
     */
    private String type;
    /**
     * Falls back to -1 when the "wyf" intent has no roomId extra. For other types it keeps the int
     * default of 0.
     */
    private int roomId;
    private String identityCard;
    private int userRoomId;

    @Override
    public int getLayoutId() {
        return R.layout.capture;
    }

    @Override
    public void initView() {
        Log.i(TAG, "capture create -> " + hashCode());
        StatusBarUtil.initStatusBar(this, findViewById(R.id.toolbar), false);
        ImageView back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        back.setImageResource(R.mipmap.icon_fanhui);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_name = findViewById(R.id.title_name);
        tv_name.setText(getString(R.string.sys));
        ImageView iv_light = findViewById(R.id.iv_light);
        // Fills the inherited viewfinder and preview fields from this layout, so the base scanner
        // draws into these views.
        this.viewfinderView = findViewById(R.id.viewfinder_view);
        this.surfaceView = findViewById(R.id.preview_view);
        iv_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLightOpen is the only record of the torch state. Each tap flips both the torch
                // and the icon, so the two stay in step only if nothing else calls setTorch.
                if (!isLightOpen) {
                    setTorch(true);
                    isLightOpen = true;
                    iv_light.setImageResource(R.mipmap.icon_guanbisdt);
                } else {
                    setTorch(false);
                    isLightOpen = false;
                    iv_light.setImageResource(R.mipmap.icon_dakaisdt);
                }
            }
        });

        // "type" falls back to "normal" when the key is absent, which sends the scan down the
        // MAC/lock path.
        type = getIntent().getExtras().getString("type", "normal");
        isBind = getIntent().getBooleanExtra("bind", false);
        mac = getIntent().getStringExtra("mac");

        // Only these two types read the extra room and ID card data. roomId is forwarded later
        // only on the "wyf" path.
        if ("wyf".equals(type)) {
            roomId = getIntent().getIntExtra("roomId", -1);
            identityCard = getIntent().getStringExtra("identityCard");
        } else if ("setOtherUserDnCode".equals(type)) {
            userRoomId = getIntent().getIntExtra("userRoomId", -1);
            identityCard = getIntent().getStringExtra("identityCard");
        }
    }

    @Override
    public void getText(String text) {
        // In camera mode the text must parse as a camera serial. A valid one is posted on EventBus
        // 200 ms later and the screen closes, so the subscriber receives it after the scan result
        // is shown.
        if ("camera".equals(type)) {
            final String sn = RegularUtils.getCameraSN(text);
            if (sn == null) {
                ToastUtils.showShort("摄像头序列号格式错误");
            } else {
                mHandler.postDelayed(() -> {
                    EventBus.getDefault().post(new ScanCameraSNEvent(sn));
                    finish();
                }, 200);
            }
        } else {
            // Any other mode needs a MAC address in the text. If none can be parsed, an error is
            // shown and the screen closes after 1000 ms. Otherwise every branch below connects to
            // the scanned address.
            final String mac = RegularUtils.getMacByStr(text);
            if (mac != null) {
                if (isBind) {
                    connectLock(mac);
                } else {
                    if (this.mac != null) {
                        if (mac.equals(this.mac)) {
                            connectLock(mac);
                        } else {
                            connectLock(mac);
                        }
                    } else {
                        connectLock(mac);
                    }
                }
            } else {
                LoadingUtil.showLoading(this, "格式错误", R.mipmap.icon_wrong);
                delayFinish(1000);
            }
        }

    }

    /**
     * 开启蓝牙的回调(这里只做了没有开启蓝牙)
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的Intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled Bluetooth request is handled. connectLock returned without
        // connecting, so the user has to scan again once Bluetooth is on.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BluetoothManager.REQUEST_ENABLE_BT:
                switch (resultCode) {
                    case RESULT_CANCELED:
                        LoadingUtil.showLoading(this, "请打开蓝牙", R.mipmap.icon_wrong);
                        // The error stays up for 2000 ms and then hides. The activity stays open,
                        // so the user can scan again.
                        mHandler.postDelayed(() -> {
                            LoadingUtil.hideLoading();
                        }, 2000);
                        break;
                }
                break;
        }
    }

    /**
     * 连接的是门锁
     *
     * @param mac 蓝牙地址
     */
    private void connectLock(String mac) {
        // With Bluetooth off, turnOnBluetooth asks the user to enable it and nothing is connected.
        // The answer comes back through onActivityResult under REQUEST_ENABLE_BT.
        if (!BluetoothManager.isBluetoothEnabled()) {
            BluetoothManager.turnOnBluetooth(MainCaptureActivity.this);
            return;
        }
        // the next screens get the scanned address as "serialNo"
        macAddress = mac;
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle("请等待");
        waitingDialog.setMessage("正在连接到门锁...");
        waitingDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the dialog while the connect callbacks are
        // still pending.
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        // Any existing connection is dropped first, so the connect below targets only the scanned
        // address.
        if (BLEManager.getInstance(this).isConnect()) {
            BLEManager.getInstance(this).disconnect();
        }
        BLEManager.getInstance(this).connect(mac, new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {
                // The app ID and key go to the lock manager before clockAlignment or any later
                // lock command is sent.
                lockManager.setParams(URLConstant.APPID, URLConstant.APPKEY, null, null, null);
                // Clock sync never blocks the flow. A null body or time, a network failure, and
                // clock-alignment success or failure all continue to isBind().
                service.getSystemTime().enqueue(new Callback<Result_Api<Long>>() {
                    @Override
                    public void onResponse(Call<Result_Api<Long>> call, Response<Result_Api<Long>> response) {
                        if (response.body() != null && response.body().getT() != null) {
                            long time = response.body().getT();
                            BLEManager.getInstance(MainCaptureActivity.this).getLockManager().clockAlignment(time, new ClockAlignmentListener() {
                                @Override
                                public void success(int code, Object o) {
                                    Logger.i(TAG, "校时成功");
                                    isBind();
                                }

                                @Override
                                public void fail(int code, String msg) {
                                    Logger.i(TAG, "校时失败 code=" + code + " " + msg);
                                    isBind();
                                }
                            });
                        } else {
                            isBind();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result_Api<Long>> call, Throwable t) {
                        Logger.i(TAG, "获取时间失败");
                        isBind();
                    }

                    // Decides what a connected lock is used for. When isBind is false, the success
                    // toast is posted immediately and the screen returns RESULT_OK after 1000 ms,
                    // so the toast is visible before it closes.
                    public void isBind() {
                        if (isBind) {
                            //绑定门锁(扫码绑定)
                            bind();
                        } else {
                            //连接门锁(其他连接操作） 只连接直接跳
                            mHandler.post(() -> {
                                LoadingUtil.showLoading(MainCaptureActivity.this, "连接成功", R.mipmap.icon_right);
                                waitingDialog.dismiss();
                            });
                            mHandler.postDelayed(() -> {
                                setResult(RESULT_OK, null);
                                finish();
                            }, 1000);
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String msg) {
                mHandler.post(() -> {
                    LoadingUtil.showLoading(MainCaptureActivity.this, "连接失败", R.mipmap.icon_wrong);
                    waitingDialog.dismiss();
                });

                delayFinish(1000);
            }
        });
    }

    /**
     * 绑定门锁
     */
    private void bind() {
        // Reads the lock info first. Its serial is used for the server check, while macAddress is
        // what the next screen receives as "serialNo".
        BLEManager.getInstance(this).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void success(int code, LockInfoEntity lockInfoEntity) {
                String sn = lockInfoEntity.getSn();
                // A serial of sixteen zeros is rejected through operateFail before any
                // authorization or server call is made.
                if ("0000000000000000".equals(sn)) {
                    operateFail("门锁未初始化");
                    return;
                }
                if ("wyf".equals(type)) {
                    // On the "wyf" path no server bind check is made. A successful
                    // verifyAuthorization alone leads to the authentication screen, and roomId and
                    // identityCard are added to the bundle.
                    BLEManager.getInstance(MainCaptureActivity.this)
                            .getLockManager()
                            .verifyAuthorization(1, null, new VerifyAuthorizationListener() {
                                @Override
                                public void success(int code, Object o) {
                                    mHandler.post(() -> {
                                        if (waitingDialog != null && waitingDialog.isShowing()) waitingDialog.dismiss();
                                        LoadingUtil.showLoading(MainCaptureActivity.this, "连接成功", R.mipmap.icon_right);
                                    });
                                    mHandler.postDelayed(() -> {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("serialNo", macAddress);
                                        bundle.putString("type", type);
                                        bundle.putInt("roomId", roomId);
                                        bundle.putString("identityCard", identityCard);
                                        Navigation.showAuthentication(bundle);

                                        finish();
                                    }, 1000);
                                }

                                @Override
                                public void fail(int code, String msg) {
                                    operateFail("验证授权失败");
                                }
                            });
                } else {
                    // On other types the server is asked about this lock serial. Only a success
                    // body leads to verifyAuthorization and the authentication screen, which here
                    // receives "serialNo" and "type" but no roomId.
                    RetrofitFactory.getINSTANCE().create(ApiService.class).check_bind(sn).enqueue(new Callback<Result_Api>() {
                        @Override
                        public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                            if (response != null && response.body() != null) {
                                if (response.body().isSuccess()) {
                                    BLEManager.getInstance(MainCaptureActivity.this)
                                            .getLockManager()
                                            .verifyAuthorization(1, null, new VerifyAuthorizationListener() {
                                                @Override
                                                public void success(int code, Object o) {
                                                    mHandler.post(() -> {
                                                        if (waitingDialog != null && waitingDialog.isShowing()) waitingDialog.dismiss();
                                                        LoadingUtil.showLoading(MainCaptureActivity.this, "连接成功", R.mipmap.icon_right);
                                                    });
                                                    mHandler.postDelayed(() -> {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("serialNo", macAddress);
                                                        bundle.putString("type", type);
                                                        Navigation.showAuthentication(bundle);

                                                        finish();
                                                    }, 1000);
                                                }

                                                @Override
                                                public void fail(int code, String msg) {
                                                    operateFail("验证授权失败");
                                                }
                                            });
                                } else {
                                    // Otherwise the server's description is shown, the lock is
                                    // disconnected, and 1000 ms later the lock detail screen opens
                                    // with the lock's own serial, not the MAC. operateFail also
                                    // schedules its delayed finish with the same 1000 ms.
                                    operateFail(response.body().getDescription());
                                    mHandler.postDelayed(() -> {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("serialNo", sn);
                                        Navigation.showSmartLockDetail(bundle);
                                    }, 1000);
                                }
                            } else {
                                operateFail("绑定失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<Result_Api> call, Throwable t) {
                            operateFail("绑定失败");
                        }
                    });
                }
            }

            @Override
            public void fail(int code, String msg) {
                operateFail("获取配置失败");
            }
        });
    }

    /**
     * Shared ending for every failure in bind(). It dismisses the dialog and shows the message on
     * the handler, disconnects any live BLE connection, then hands closing to delayFinish with
     * 1000 ms.
     */
    private void operateFail(String msg) {
        mHandler.post(() -> {
            if (waitingDialog != null && waitingDialog.isShowing()) waitingDialog.dismiss();
            LoadingUtil.showLoading(MainCaptureActivity.this, msg, R.mipmap.icon_wrong);
        });
        if (BLEManager.getInstance(this).isConnect()) BLEManager.getInstance(this).disconnect();
        delayFinish(1000);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and the loading view here so neither stays attached to the activity
        // once it is destroyed, including when a delayed finish ends the flow.
        if (waitingDialog != null && waitingDialog.isShowing()) waitingDialog.dismiss();
        LoadingUtil.hideLoading();
        super.onDestroy();
        Log.i(TAG, "capture close -> " + hashCode());
    }
}
