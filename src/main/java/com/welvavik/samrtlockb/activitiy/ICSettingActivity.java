/*
 * Enrolls a newly presented IC card on a smart lock over BLE, records it with the server, and
 * rolls back on failure. initdata takes the lock record from the intent and asks the lock to read
 * a card. It then queries the card bytes, writes them to the lock as an authorization under the
 * merchant's number, and uploads the card record together with the lock's other codes. If the
 * upload fails, the new card is removed from the lock and the card previously stored in the lock
 * record is written back. Failures go through operateFail, and onDestroy stops card reading.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.author.OpenModeTypeOnLock;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.RemoveAutoInfoListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.utils.Logger;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ICSettingActivity extends BaseActivity implements View.OnClickListener {

    private String serialNo;
    /**
     * Lock record from the launching intent. It supplies the serial number, pin and fingerprint
     * codes for the upload, and the previous card's data for the restore.
     */
    private SmartLock mSmartLock;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    /**
     * Created only after a card is detected, inside a posted runnable. It stays null until that
     * runnable runs, which is why operateFail checks it.
     */
    private ProgressDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_icsetting;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        // Cancel only finishes the activity. Stopping the lock's card reading is left to
        // onDestroy.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initdata() {
        Intent intent = getIntent();
        // mSmartLock is assigned only when extras exist and contain the smartlock key. The later
        // upload and restore steps read from it.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("smartlock")) {
                mSmartLock = (SmartLock) extras.getSerializable("smartlock");
            }
        }

        // Enrollment is a chain of asynchronous lock calls: start reading, query the read card,
        // write its authorization, then upload. Each step starts only from the previous step's
        // success callback, and each fail callback reports through operateFail.
        BLEManager.getInstance(ICSettingActivity.this).getLockManager().readICCardFingerprint(1, new ReadICCardFingerprintListener() {
            @Override
            public void success(int value, Object o) {
                BLEManager.getInstance(ICSettingActivity.this).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                    @Override
                    public void success(int eventId, byte[] bytes) {
                        Logger.i(TAG, "读取到ic卡");
                        // Dialog work is posted through mHandler instead of running in the lock
                        // callback. The write below starts without waiting for the dialog to
                        // appear.
                        mHandler.post(() -> {
                            dialog = new ProgressDialog(ICSettingActivity.this);
                            dialog.setTitle("提示");
                            dialog.setMessage("正在写入授权信息...");
                            dialog.setIndeterminate(true);
                            dialog.setCancelable(false);
                            dialog.show();
                        });
                        // The merchant id becomes the user number stored on the lock.
                        // Integer.parseInt needs a decimal integer string: for example "205" gives
                        // 205, and anything else throws NumberFormatException.
                        int userSerialNumber = Integer.parseInt(AppManager.getInstance().getUser().getMerchantId());
                        // Writes the card bytes just read as an IC-card authorization with order 1
                        // for that number, passing fixed long constants and the current device
                        // time. recycle() repeats the same constants with a different time value.
                        BLEManager.getInstance(ICSettingActivity.this).getLockManager().writeAuthInfo(OpenModeTypeOnLock.ICCard, 1, userSerialNumber, 1512057600000L, 3088857600000L, 3088857600000L, new Date().getTime(), 0, bytes, new WriteAuthInfoListener() {
                            @Override
                            public void success(int code, Object o) {
                                Logger.i(TAG, "写入ic卡成功 number=" + userSerialNumber);
                                // The record format is order,number,card string. With merchant id
                                // 205 it is "1,205," followed by ByteUtils.byteToString(bytes),
                                // and recycle() parses the old record in this same layout.
                                String authInfo = "1," + userSerialNumber + "," + ByteUtils.byteToString(bytes);
                                // The pin and fingerprint codes are passed through from mSmartLock
                                // alongside the new card record.
                                service.merchant_smartlock_changeInfo(mSmartLock.getSerialNo(), mSmartLock.getPinCode(), mSmartLock.getFingerprintCode(), authInfo).enqueue(new Callback<Result_Api>() {
                                    @Override
                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                        // Only a non-null body with isSuccess() counts as success.
                                        // An HTTP error body or a failed result both take the
                                        // rollback branch.
                                        if (response.body() != null && response.body().isSuccess()) {
                                            Logger.i(TAG, "上传ic卡信息成功");
                                            mHandler.post(() -> {
                                                dialog.dismiss();
                                                LoadingUtil.showLoading(ICSettingActivity.this, "配置成功", R.mipmap.icon_right);
                                            });
                                            delayFinish(1000);
                                        } else {
                                            // Rollback shows the failure first, then removes the
                                            // new card from the lock. Whether the removal succeeds
                                            // or fails, the previous card is then rewritten.
                                            operateFail("上传失败");
                                            BLEManager.getInstance(ICSettingActivity.this).getLockManager().removeAutoInfo(OpenModeTypeOnLock.ICCard, 1, userSerialNumber, new RemoveAutoInfoListener() {
                                                @Override
                                                public void success(int code, Object o) {
                                                    Logger.i(TAG, "新IC卡已删除");
                                                    // The restore uses the server time from the body
                                                    // when a body exists, and the device clock
                                                    // otherwise.
                                                    recycle(response.body() != null ? response.body().getServerTime() : new Date().getTime());
                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    Logger.i(TAG, "新IC卡删除失败");
                                                    recycle(response.body() != null ? response.body().getServerTime() : new Date().getTime());
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                        // A network failure rolls back the same way, but with no
                                        // response the restore always uses the device clock.
                                        operateFail("上传失败");
                                        BLEManager.getInstance(ICSettingActivity.this).getLockManager().removeAutoInfo(OpenModeTypeOnLock.ICCard, 1, userSerialNumber, new RemoveAutoInfoListener() {
                                            @Override
                                            public void success(int code, Object o) {
                                                recycle(new Date().getTime());
                                            }

                                            @Override
                                            public void fail(int code, String message) {
                                                recycle(new Date().getTime());
                                            }
                                        });
                                    }

                                    // Writes the previously stored card back to the lock. A null
                                    // or empty icCode means there was no old card, and nothing is
                                    // done.
                                    private void recycle(long serverTime) {
                                        if (!TextUtils.isEmpty(mSmartLock.getIcCode())) {
                                            try {
                                                // Expects at least three comma-separated parts. A
                                                // missing part or a non-numeric order or number
                                                // throws, and the catch below only logs, so no old
                                                // card is restored.
                                                String[] strings = mSmartLock.getIcCode().split(",");
                                                //恢复旧IC卡权限
                                                int order = Integer.parseInt(strings[0]);
                                                int number = Integer.parseInt(strings[1]);
                                                byte[] readICCardID = ByteUtils.stringToBytes(strings[2]);
                                                // Uses the old record's order and number with the
                                                // same constants as the new write, and serverTime as
                                                // the time argument. The outcome is only logged.
                                                BLEManager.getInstance(ICSettingActivity.this).getLockManager().writeAuthInfo(OpenModeTypeOnLock.ICCard, order, number, 1512057600000L, 3088857600000L, 3088857600000L, serverTime, 0, readICCardID, new WriteAuthInfoListener() {
                                                    @Override
                                                    public void success(int code, Object o) {
                                                        Logger.i(TAG, "旧IC卡恢复成功");
                                                    }

                                                    @Override
                                                    public void fail(int code, String message) {
                                                        Logger.i(TAG, "旧IC卡恢复失败");
                                                    }
                                                });
                                            } catch (Exception e) {
                                                Logger.i(TAG, "旧IC卡数据错误");
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void fail(int code, String message) {
                                operateFail("添加失败");
                                Logger.i(TAG, "写入IC卡失败");
                            }
                        });
                    }

                    @Override
                    public void fail(int eventId, String message) {
                        operateFail("读取失败");
                        Logger.i(TAG, "查询ic卡失败");
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                operateFail("读取失败");
                Logger.i(TAG, "读取ic卡失败");
            }
        });
    }

    /**
     * Failure exit shared by every step, which may be called from lock or network callbacks. On
     * mHandler it dismisses the progress dialog if it is showing and shows the message with the
     * wrong icon, then delayFinish(1000) is called.
     */
    public void operateFail(String msg) {
        mHandler.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            LoadingUtil.showLoading(ICSettingActivity.this, msg, R.mipmap.icon_wrong);
        });
        delayFinish(1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the lock to stop reading cards whenever the screen closes, by any path. Both
        // outcomes are ignored.
        BLEManager.getInstance(ICSettingActivity.this).getLockManager().stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
            @Override
            public void success(int value, Object o) {

            }

            @Override
            public void fail(int code, String message) {

            }
        });
    }
}
