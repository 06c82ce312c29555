/*
 * Records a fingerprint on a Bluetooth lock, writes it as an authorization into one slot, then
 * saves the lock's updated fingerprint list on the server. initdata takes the lock and slot from
 * the intent and parses the stored list into a map keyed by slot. It then chains BLE calls: start
 * the read, query the read bytes, write the authorization, and it calls the server only after the
 * write succeeds. If the server update fails, a fingerprint that previously held the slot is
 * written back to the lock. dialog and oldFigerprinting are shared across these callbacks, and
 * every failure path ends in operateFail, which closes the screen.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.author.OpenModeTypeOnLock;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.Figerprinting;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.utils.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FigerprintingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_cancel)
    TextView tv_cancel;

    /**
     * Lock passed in under the "smartlock" extra; its fingerprint code is read at start and
     * replaced after a successful write.
     */
    private SmartLock mSmartLock;
    /**
     * Created on the handler only once the fingerprint bytes are read, so it is still null when an
     * earlier failure reaches operateFail.
     */
    private ProgressDialog dialog;
    /**
     * Target slot from the "fingerprint_index" extra; Bundle.getInt yields 0 when that key is
     * missing.
     */
    private int fingerprintIndex;
    /**
     * Entry that held fingerprintIndex before the new write, kept so recycle can put it back on
     * the lock; null when the slot was free.
     */
    Figerprinting oldFigerprinting = null;


    @Override
    public void initView() {

        StatusBarUtil.initStatusBar(this, tv_cancel, true);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FigerprintingActivity.this.finish();
            }
        });
    }

    @Override
    public void initListener() {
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
        if (null != intent && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The slot index is read only under the same check as the lock.
            if (bundle.containsKey("smartlock")) {
                mSmartLock = (SmartLock) bundle.getSerializable("smartlock");
                fingerprintIndex = bundle.getInt("fingerprint_index");
            }
        }
        //处理指纹数据
        Map<Integer, Figerprinting> alreadyMap = handlerFingeprinting(mSmartLock.getFingerprintCode());
        Logger.i(TAG, "-----旧指纹------");

        for (Map.Entry<Integer, Figerprinting> entry : alreadyMap.entrySet()) {
            Logger.i(TAG, "index = " + entry.getValue().getUnlockModeSerial()
                    + "  serialNumber = " + entry.getValue().getUserSerial()
                    + "  data = " + entry.getValue().getData());
        }
        Logger.i(TAG, "-----end------");

        Logger.i(TAG, "开始录入指纹 "+fingerprintIndex);

        // Step one of the chain: start the lock's read. Each later BLE step is issued only from
        // the previous step's success callback.
        BLEManager.getInstance(this).getLockManager().readICCardFingerprint(2, new ReadICCardFingerprintListener() {
            @Override
            public void success(int statusCode, Object data) {
                //查询读取指纹数据
                BLEManager.getInstance(FigerprintingActivity.this).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                    @Override
                    public void success(int statusCode, final byte[] fingerprintBytes) {
                        Logger.i(TAG, "指纹读取成功 data=" + ByteUtils.byteToString(fingerprintBytes));
                        //指纹录入成功后下发授权
                        mHandler.post(() ->{

                            dialog = new ProgressDialog(FigerprintingActivity.this);
                            dialog.setTitle("提示");
                            dialog.setMessage("正在写入授权信息...");
                            dialog.setIndeterminate(true);
                            dialog.setCancelable(false);
                            dialog.show();
                        });

                        // The merchant id must be a decimal integer string; otherwise parseInt
                        // throws here and no write is attempted.
                        int serialNumber = Integer.parseInt(AppManager.getInstance().getUser().getMerchantId());

                        // Step three: write the captured bytes into slot fingerprintIndex with the
                        // merchant serial, fixed time values, the current time and a 0 argument.
                        BLEManager.getInstance(FigerprintingActivity.this).getLockManager().writeAuthInfo(OpenModeTypeOnLock.Fringer, fingerprintIndex, serialNumber, 1512057600000L, 3088857600000L, 3088857600000L, new Date().getTime(), 0, fingerprintBytes, new WriteAuthInfoListener() {
                            @Override
                            public void success(int statusCode, Object data) {
                                Logger.i(TAG, "指纹写入成功 serialNumber=" + serialNumber);
                                //处理老指纹，如果有值 新增时需要重新写入
                                oldFigerprinting = null;
                                if(alreadyMap.containsKey(fingerprintIndex)){
                                    oldFigerprinting = alreadyMap.remove(fingerprintIndex);
                                }
                                //新增指纹
                                Figerprinting figerprinting = new Figerprinting.Builder().build();
                                alreadyMap.put(fingerprintIndex,figerprinting);
                                figerprinting.setUnlockModeSerial(fingerprintIndex);   //序号
                                figerprinting.setUserSerial(serialNumber);
                                figerprinting.setData(ByteUtils.byteToString(fingerprintBytes));

                                // Each entry is serialized as an index,serial,data triple with a
                                // comma after every field, in HashMap iteration order. Example: an
                                // old (1,100,AB) plus a new (3,100,EF) give "1,100,AB,3,100,EF,"
                                // in either triple order, and the trailing comma is cut below.
                                StringBuilder stringBuilder = new StringBuilder();
                                for (Map.Entry<Integer, Figerprinting> entry : alreadyMap.entrySet()) {
                                    stringBuilder.append(entry.getValue().getUnlockModeSerial() + "," + entry.getValue().getUserSerial()+","+entry.getValue().getData()+",");
                                }
                                String newFigerprint = stringBuilder.toString();
                                // Dropping the final comma lets the string split back into exact
                                // triples in handlerFingeprinting.
                                if(newFigerprint.length() > 0){
                                    newFigerprint = newFigerprint.substring(0,newFigerprint.length() -1);
                                }
                                mSmartLock.setFingerprintCode(newFigerprint);
                                // Step four: send the lock's serial, PIN code, new fingerprint
                                // code and IC code to the server. By this point the lock already
                                // holds the new fingerprint.
                                service.merchant_smartlock_changeInfo(mSmartLock.getSerialNo(),mSmartLock.getPinCode(),mSmartLock.getFingerprintCode(),mSmartLock.getIcCode()).enqueue(new Callback<Result_Api>() {

                                    @Override
                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {

                                        // Retrofit gives a null body for a non-success HTTP
                                        // status, so both a null body and a false isSuccess count
                                        // as failure.
                                        if(response.body() != null && response.body().isSuccess()){
                                            mHandler.post(() ->{
                                                dialog.dismiss();
                                                LoadingUtil.showLoading(FigerprintingActivity.this, "录制成功", R.mipmap.icon_right);
                                                // LoadingUtil shows the success message with an
                                                // icon, and the screen closes 2000 ms later.
                                                mHandler.postDelayed(() -> finish(), 2000);
                                            });
                                        }else{
                                            operateFail("录制失败");
                                            recycle();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                        operateFail("网络错误");
                                        recycle();
                                    }

                                    // Rewrites the removed old fingerprint into its slot, using
                                    // its stored serial and its data converted back to bytes. With
                                    // no old entry it does nothing, and the outcome is only
                                    // logged.
                                    private void recycle() {
                                        //恢复操作
                                        if(oldFigerprinting != null){
                                            BLEManager.getInstance(FigerprintingActivity.this).getLockManager()
                                                    .writeAuthInfo(OpenModeTypeOnLock.Fringer, oldFigerprinting.getUnlockModeSerial(),
                                                            oldFigerprinting.getUserSerial(),1512057600000L,
                                                            3088857600000L,3088857600000L,
                                                            new Date().getTime(),0,
                                                            ByteUtils.stringToBytes(oldFigerprinting.getData()), new WriteAuthInfoListener(){

                                                                @Override
                                                                public void success(int statusCode, Object data) {
                                                                    Logger.i(TAG,"旧指纹恢复成功");
                                                                }

                                                                @Override
                                                                public void fail(int errorCode, String errorMsg) {
                                                                    Logger.i(TAG,"旧指纹恢复失败");
                                                                }

                                                            });
                                        }
                                    }

                                });

                            }

                            @Override
                            public void fail(int errorCode, String errorMsg) {
                                // The lock refused the write. The map and the server stay
                                // untouched because they change only in the success branch.
                                operateFail("录制失败\n" + errorMsg);
                                Logger.i(TAG, "指纹写入失败");
                            }
                        });
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        // This failure comes before the dialog exists, so operateFail only
                        // schedules the close.
                        operateFail("读取指纹失败 " + errorMsg);
                        Logger.i(TAG, "查询录入指纹失败");
                    }
                });
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                operateFail("读取指纹失败 " + errorMsg);
                Logger.i(TAG, "读取指纹失败");
            }
        });
    }

    /**
     * 整体指纹数据处理
     */
    private Map<Integer, Figerprinting> handlerFingeprinting(String fingerprintCode) {
        // Parses the server's comma-separated code into a map from slot to entry, reading three
        // fields per entry: slot index, user serial and data. Example: "1,100,AB,2,100,CD" yields
        // {1:(1,100,AB), 2:(2,100,CD)}, and a later duplicate slot replaces the earlier one.
        Map<Integer, Figerprinting> alreadyMap = new HashMap<>();
        String[] fingerArrs = fingerprintCode.split(",");
        if (fingerArrs.length > 0) {
            // The loop steps by three. A trailing group with fewer than three fields, or a
            // non-numeric index or serial, throws inside the try, and that group is skipped. An
            // empty code splits into one empty field, which fails parseInt and leaves the map
            // empty.
            for (int j = 0; j < fingerArrs.length; j += 3) {
                try {
                    Figerprinting figerprinting = new Figerprinting.Builder()
                            .index(Integer.parseInt(fingerArrs[j]))
                            .serialNumber(Integer.parseInt(fingerArrs[j + 1]))
                            .data(fingerArrs[j + 2]).build();
                    alreadyMap.put(Integer.parseInt(fingerArrs[j]), figerprinting);
                } catch (Exception e) {
                    Logger.i(TAG, "服务端指纹数据错误");
                }
            }
        }
        return alreadyMap;
    }

    /**
     * Every failure path ends here: on the handler, it dismisses the dialog if it is showing, then
     * has the base class close the screen through delayFinish(1000).
     */
    private void operateFail(String msg) {
        mHandler.post(() ->{
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
            delayFinish(1000);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fingering;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen is destroyed, this asks the lock to stop the fingerprint read begun in
        // initdata; both outcomes are ignored.
        BLEManager.getInstance(this).getLockManager().stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
            @Override
            public void success(int statusCode, Object data) {

            }

            @Override
            public void fail(int errorCode, String errorMsg) {

            }
        });
    }
}
