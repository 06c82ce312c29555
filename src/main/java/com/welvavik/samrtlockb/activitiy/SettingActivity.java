/*
 * Runs the settings screen for one smart lock and carries out each action over two channels:
 * Bluetooth commands through BLEManager and LockManager, opened with showConnectDialog on the
 * lock's MAC, and HTTP calls through the Retrofit services service and lockApiService. The lock's
 * serial number and SmartLock record come from the launching intent, and mSmartLock is then shared
 * by most handlers for its MAC, serial number and status. Many lock actions follow the same
 * nesting: connect, read the LockInfoEntity, write to the lock, and on success send matching data
 * to the server. The frequency change goes through the MVP presenter, which reports back through
 * changeInfoSuccess.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.ErrorCode;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.qingda.GetRoom;
import com.welvavik.samrtlockb.api.qingda.QingdaPostCallback;
import com.welvavik.samrtlockb.api.qingda.QingdaResultApi;
import com.welvavik.samrtlockb.api.response.LockChangeStatusResponse;
import com.welvavik.samrtlockb.api.response.LockQueryResponse;
import com.welvavik.samrtlockb.api.response.LockResetResponse;
import com.welvavik.samrtlockb.api.response.LockUnbindResponse;
import com.welvavik.samrtlockb.api.response.LockUpdateResponse;
import com.welvavik.samrtlockb.api.response.UploadLogsResponse;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.SettingModle;
import com.welvavik.samrtlockb.base.p.SettingPresenter;
import com.welvavik.samrtlockb.base.v.SettingContract;
import com.welvavik.samrtlockb.bean.Accredit;
import com.welvavik.samrtlockb.bean.GetInitInfo;
import com.welvavik.samrtlockb.bean.GetLatestFirmware;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.Smartlock_BannerResult;
import com.welvavik.samrtlockb.bean.UnlockRecord;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.ConvertUtils;
import com.welvavik.samrtlockb.utils.DataUtils;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.NetworkUtils;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.entity.UnLockLogEntity;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.FirewareUpdateListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.GetUnLockLogListener;
import com.drarito.IdReader.ble.listener.InitFactoryListener;
import com.drarito.IdReader.ble.listener.SetConfigListener;
import com.drarito.IdReader.ble.listener.SetNetworkConfigListener;
import com.drarito.IdReader.ble.listener.UnLockListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.utils.Logger;
import com.drarito.IdReader.utils.VersionCompareUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as both the click listener for its rows and the SettingContract.View, so the presenter can
 * report back through changeInfoSuccess and unbindSuccess. Fields such as mSmartLock, status and
 * the upload flags are read and written from nested asynchronous callbacks, so a change to one of
 * them affects several handlers at once.
 */
public class SettingActivity extends BaseActivity<SettingPresenter,SettingModle> implements View.OnClickListener, SettingContract.View {
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.lin_frequency)
    LinearLayout lin_frequency;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.lin_setuser)
    LinearLayout lin_setuser;
    @BindView(R.id.lin_setpassword)
    LinearLayout lin_setpassword;
    @BindView(R.id.lin_setic)
    LinearLayout lin_setic;
    @BindView(R.id.lin_setzw)
    LinearLayout lin_setzw;
    @BindView(R.id.lin_stop)
    LinearLayout lin_stop;
    @BindView(R.id.lin_reset)
    LinearLayout lin_reset;
    @BindView(R.id.lin_firmware)
    LinearLayout lin_Firmware;
    @BindView(R.id.lin_unlock)
    LinearLayout ll_unlock;
    @BindView(R.id.tv_select)
    TextView tv_select;
    @BindView(R.id.tv_stop)
    TextView tvStop;
    @BindView(R.id.tv_stop_hint)
    TextView tvStopHint;
    @BindView(R.id.tv_firmware)
    TextView tvFirmwareVersion;
    @BindView(R.id.lin_lock_config)
    LinearLayout llLockConfig;
    @BindView(R.id.lin_lock_reset)
    LinearLayout llLockReset;
    @BindView(R.id.lin_upload_logs)
    LinearLayout llUploadLogs;
    @BindView(R.id.lin_sync_accredit)
    LinearLayout llSyncAccredit;
    @BindView(R.id.lin_lock_nb_work_mode)
    LinearLayout llNBWorkMode;
    @BindView(R.id.lin_lock_nb_network_mode)
    LinearLayout llNBNetworkMode;

    /**
     * Label text built when a picker selection is made and held until the presenter confirms
     * through changeInfoSuccess, so the row shows the new frequency once the change has succeeded.
     */
    private String frequencyStr = "";
    /**
     * Serial number taken from the launching intent. It stays empty when the intent lacks the
     * "serialNo" key, and it is the identifier sent with the presenter change, the status toggle
     * and the banner refresh in onResume.
     */
    private String serialNo = "";
    /**
     * Lock record taken from the intent extras and replaced in onResume by the server's banner
     * copy. Its MAC is the Bluetooth target for many actions, and its status drives
     * refreshStopView and stop.
     */
    private SmartLock mSmartLock;
    /**
     * Built once in initOptionsPicker. The custom layout listener below refers to it, so it must
     * be assigned before any of the picker's buttons are clicked.
     */
    private OptionsPickerView mOptionsPickerView;
    /**
     * Supplies the custom picker layout. Cancel only closes the picker, while submit calls
     * returnData, which passes the current wheel positions to mOnOptionsSelectListener, and only
     * then closes it.
     */
    CustomListener mOptionListener = new CustomListener() {
        @Override
        public void customLayout(final View view) {
            final Button btnCancel = view.findViewById(R.id.btnCancel);
            final Button btnSubmit = view.findViewById(R.id.btnSubmit);
            final TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.select_tip));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOptionsPickerView.dismiss();
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOptionsPickerView.returnData();
                    mOptionsPickerView.dismiss();
                }
            });
        }
    };
    /**
     * Turns the two wheel positions into a request: the first wheel gives the count and the second
     * gives the unit. Example: picking "2" and "周" gives the label "2周1次", frequency 2 and mode
     * 20. "天" maps to 10, and any unit other than 天 or 周 maps to 30. The label is not shown until
     * changeInfoSuccess is called.
     */
    OptionsPickerView.OnOptionsSelectListener mOnOptionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int options2, int options3, View v) {
            frequencyStr = DataUtils.getP1().get(options1) + DataUtils.getP2().get(options2) + "1次";
            int frequency = Integer.parseInt(DataUtils.getP1().get(options1));
            int frequencyMode = DataUtils.getP2().get(options2).equalsIgnoreCase("天") ? 10 : DataUtils.getP2().get(options2).equalsIgnoreCase("周") ? 20 : 30;
            mPresenter.changeInfo(serialNo, frequency, frequencyMode);
        }
    };
    /**
     * Target status for the pending enable or disable request. stop() chooses it, and its dialog
     * and Retrofit callbacks read it again. 90 is the value that refreshStopView treats as the
     * stopped state.
     */
    private int status = 10;

    /**
     * Sets up the toolbar, title and back icon, and builds the frequency picker once, so later
     * clicks on the frequency row only need to show it.
     */
    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this,toolbar,false);
        title_name.setText(getString(R.string.setting));
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        initOptionsPicker();
    }

    /**
     * Registers this activity on the back icon and on each settings row. Rows left out here would
     * never reach the switch in onClick.
     */
    @Override
    public void initListener() {
        title_back.setOnClickListener(this);
        lin_frequency.setOnClickListener(this);
        lin_setuser.setOnClickListener(this);
        lin_setpassword.setOnClickListener(this);
        lin_setic.setOnClickListener(this);
        lin_setzw.setOnClickListener(this);
        lin_stop.setOnClickListener(this);
        lin_reset.setOnClickListener(this);
        lin_Firmware.setOnClickListener(this);
        ll_unlock.setOnClickListener(this);


        llLockConfig.setOnClickListener(this);
        llLockReset.setOnClickListener(this);
        llUploadLogs.setOnClickListener(this);
        llSyncAccredit.setOnClickListener(this);
        llNBWorkMode.setOnClickListener(this);
        llNBNetworkMode.setOnClickListener(this);
    }

    /**
     * Reads the extras only when the "serialNo" key is present. The frequency label is filled only
     * when the lock has a non-zero frequency mode. Example: frequency 3 with mode 20 shows "3周1次".
     * A non-zero mode other than 10, 20 or 30 shows "未知" as the unit.
     */
    @Override
    public void initdata() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("serialNo")) {
                serialNo = bundle.getString("serialNo");
                mSmartLock = (SmartLock) bundle.getSerializable("smartlock");
                if (mSmartLock != null && mSmartLock.getFrequencyMode() != 0) {
                    String f = "未知";
                    if (mSmartLock.getFrequencyMode() == 10) {
                        f = "天";
                    } else if (mSmartLock.getFrequencyMode() == 20) {
                        f = "周";
                    } else if (mSmartLock.getFrequencyMode() == 30) {
                        f = "月";
                    }
                    tv_select.setText(mSmartLock.getFrequency() + f + "1次");
                }
                // Brings the enable and disable row in line with the status carried in the intent.
                refreshStopView();
            }
        }
    }

    /**
     * Any status other than 90 is shown as active: the row offers "停用" and its hint is visible.
     * Status 90 offers "启用" and hides the hint. It is called after each status change attempt, so
     * the row follows mSmartLock.
     */
    private void refreshStopView() {
        if (mSmartLock.getStatus() != 90) {
            tvStop.setText("停用");
            tvStopHint.setVisibility(View.VISIBLE);
        } else if (mSmartLock.getStatus() == 90) {
            tvStop.setText("启用");
            tvStopHint.setVisibility(View.GONE);
        }
    }

    /**
     * Feeds the three wheel lists from DataUtils. The select listener reads only the first two
     * positions, so the third wheel has no effect on the request.
     */
    private void initOptionsPicker() {
        mOptionsPickerView = new OptionsPickerView.Builder(this, mOnOptionsSelectListener)
                .setLayoutRes(R.layout.pickerview_options, mOptionListener)
                .setTitleText(getString(R.string.select_tip))
                .setContentTextSize(17)
                .setDividerColor(R.color.B8)
                .build();
        mOptionsPickerView.setNPicker(DataUtils.getP1(), DataUtils.getP2(), DataUtils.getP3());
    }

    /**
     * Dispatches by view ID. The password, IC and fingerprint rows have empty cases, so clicking
     * them does nothing. The lock-reset row asks for confirmation before lockReset runs, while
     * unlock, config, log upload, sync and the two NB rows start at once.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.lin_frequency:
                mOptionsPickerView.show();
                break;
            case R.id.lin_reset:
                unbind();
                break;
            // Passes the same "serialNo" and "smartlock" keys that initdata reads, so the next
            // screen can receive them the same way.
            case R.id.lin_setuser:
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", serialNo);
                bundle.putSerializable("smartlock", mSmartLock);
                Navigation.showSetLocker(bundle);
                break;
            case R.id.lin_setpassword:
                break;
            case R.id.lin_setic:
                break;
            case R.id.lin_setzw:
                break;
            case R.id.lin_stop:
                stop();
                break;
            // Reuses an existing Bluetooth connection when BLEManager reports one. Otherwise it
            // first connects to the lock's MAC and posts checkFirmware through mHandler once
            // connected, because checkFirmware calls the lock manager directly.
            case R.id.lin_firmware:
                // 蓝牙检查固件
                if (BLEManager.getInstance(this).isConnect()) {
                    checkFirmware();
                } else {
                    showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
                        @Override
                        public void success(int code, LockManager lockManager) {
                            mHandler.post(() -> checkFirmware());
                        }

                        @Override
                        public void fail(int code, String message) {
                            mHandler.post(() -> showMsg("连接失败"));
                        }
                    });
                }
                break;
            case R.id.lin_unlock:
                unlock();
                break;


            case R.id.lin_lock_config:
                lockConfig();
                break;
            // Reset is the one lock action here guarded by a confirmation dialog. Closing the
            // dialog does nothing, and confirming starts the server lookup in lockReset.
            case R.id.lin_lock_reset:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定要重置该门锁吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lockReset();
                    }
                });
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
            case R.id.lin_upload_logs:
                uploadLogs();
                break;
            case R.id.lin_sync_accredit:
                syncAccredit();
                break;
            case R.id.lin_lock_nb_work_mode:
                setNetworkMode();
                break;
            case R.id.lin_lock_nb_network_mode:
                clockNetwork();
                break;
            default:
                break;
        }
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
    //-------------------------------------------------------------------------------------------------

    /**
     * 设置工作模式
     */
    private void setNetworkMode() {
        // Opens the work-mode dialog. It connects, reads the lock's current LockInfoEntity and
        // posts showSetConfigDialog with it, so the dialog starts from the lock's own settings. A
        // failed read or connection only shows a message.
        showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {

                lockManager.getLockInfo(new GetLockInfoListener() {
                    @Override
                    public void success(int code, LockInfoEntity result) {
                        mHandler.post(() -> showSetConfigDialog(result));
                    }

                    @Override
                    public void fail(int code, String message) {
                        showMsg("获取配置信息失败 " + message);
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                showMsg("连接失败");
            }
        });
    }

    /**
     * 显示配置工作模式和NB通信模式的Dialog
     *
     * @param lockInfoEntity
     */
    private void showSetConfigDialog(LockInfoEntity lockInfoEntity) {
        // Builds a dialog from view_set_config. It preselects the work mode (0 common, 1 test, 2
        // demo) and the NB mode (0 Jishi, 1 Dingshi) from the lock, and on OK it checks the input
        // and writes it back. Demo mode disables both NB buttons and checks Jishi, and choosing
        // common or test enables them again.
        View view = View.inflate(this, R.layout.view_set_config, null);
        RadioButton rbWorkModeCommon = view.findViewById(R.id.rb_work_mode_common);
        RadioButton rbWorkModeTest = view.findViewById(R.id.rb_work_mode_test);
        RadioButton rbWorkModeDemo = view.findViewById(R.id.rb_work_mode_demo);
        RadioButton rbNbModeJishi = view.findViewById(R.id.rb_nb_mode_jishi);
        RadioButton rbNbModeDingshi = view.findViewById(R.id.rb_nb_mode_dingshi);
        EditText etWakeupTime = view.findViewById(R.id.et_wakeup_time);
        EditText etSysVol = view.findViewById(R.id.et_sys_vol);
        Button btnClose = view.findViewById(R.id.btn_close);
        Button btnOk = view.findViewById(R.id.btn_ok);

        // With a null entity every control stays unset, so the OK checks below make the user
        // choose each value.
        if (lockInfoEntity != null) {
            if (lockInfoEntity.getWorkMode() == 0x00) {
                rbWorkModeCommon.setChecked(true);
                rbNbModeDingshi.setEnabled(true);
                rbNbModeJishi.setEnabled(true);
            } else if (lockInfoEntity.getWorkMode() == 0x01) {
                rbWorkModeTest.setChecked(true);
            } else if (lockInfoEntity.getWorkMode() == 0x02) {
                rbWorkModeDemo.setChecked(true);
                rbNbModeDingshi.setEnabled(false);
                rbNbModeJishi.setEnabled(false);
                rbNbModeJishi.setChecked(true);
            }

            if (lockInfoEntity.getNbMode() == 0x00) {
                rbNbModeJishi.setChecked(true);
            } else if (lockInfoEntity.getNbMode() == 0x01) {
                rbNbModeDingshi.setChecked(true);
            }

            // The numbers are turned into text so the user edits the lock's current wake-up
            // interval and volume.
            etWakeupTime.setText(lockInfoEntity.getWakeupTime() + "");
            etSysVol.setText(lockInfoEntity.getSysVol() + "");
        }

        rbWorkModeCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbWorkModeCommon.isChecked()) {
                    rbNbModeDingshi.setEnabled(true);
                    rbNbModeJishi.setEnabled(true);
                }
            }
        });
        rbWorkModeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbWorkModeTest.isChecked()) {
                    rbNbModeDingshi.setEnabled(true);
                    rbNbModeJishi.setEnabled(true);
                }
            }
        });
        rbWorkModeDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbWorkModeDemo.isChecked()) {
                    rbNbModeDingshi.setEnabled(false);
                    rbNbModeJishi.setEnabled(false);
                    rbNbModeJishi.setChecked(true);
                }
            }
        });

        // The dialog is created and shown before the buttons get their listeners. Both listeners
        // capture alertDialog so they can close it later.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("  ")
                .setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(view);
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables OK for 1000 ms, so taps within that second cannot start several
                // overlapping Bluetooth writes.
                btnOk.setEnabled(false);
                mHandler.postDelayed(() -> btnOk.setEnabled(true), 1000);

                // The checks run top to bottom and stop at the first failure: a work mode and an
                // NB mode must be checked, the wake-up interval must be 1 to 255 hours and the
                // volume 0 to 15. Example: an interval of 300 shows the range message and nothing
                // is sent to the lock.
                if (!rbWorkModeCommon.isChecked()
                        && !rbWorkModeTest.isChecked()
                        && !rbWorkModeDemo.isChecked()) {
                    showMsg("请选择工作模式");
                } else if (!rbNbModeJishi.isChecked() && !rbNbModeDingshi.isChecked()) {
                    showMsg("请选择NB通信模式");
                } else if (TextUtils.isEmpty(etWakeupTime.getText().toString())) {
                    showMsg("请输入唤醒时间间隔");
                } else if (Integer.parseInt(etWakeupTime.getText().toString()) < 1 || Integer.parseInt(etWakeupTime.getText().toString()) > 255) {
                    showMsg("唤醒时间间隔必须在1 ~ 255小时");
                } else if (TextUtils.isEmpty(etSysVol.getText().toString())) {
                    showMsg("请输入系统音量");
                } else if (Integer.parseInt(etSysVol.getText().toString()) < 0 || Integer.parseInt(etSysVol.getText().toString()) > 15) {
                    showMsg("系统音量必须在0 ~ 15");
                } else {
                    // Radio states become protocol values: common 0, test 1, demo 2. The NB mode
                    // is 1 only when Dingshi is checked and Jishi is not, and 0 otherwise.
                    // Example: test plus Dingshi gives workMode 1 and nbMode 1.
                    int workMode = 0, nbMode = 0;
                    if (!rbWorkModeCommon.isChecked()) {
                        if (rbWorkModeTest.isChecked()) {
                            workMode = 1;
                        } else if (rbWorkModeDemo.isChecked()) {
                            workMode = 2;
                        }
                    }
                    if (!rbNbModeJishi.isChecked() && rbNbModeDingshi.isChecked()) {
                        nbMode = 1;
                    }

                    // Copied into final locals because the nested connection and lock listeners
                    // below capture them.
                    final int workModeValue = workMode;
                    final int nbModeValue = nbMode;
                    final int wakeupTime = Integer.parseInt(etWakeupTime.getText().toString());
                    final int vol = Integer.parseInt(etSysVol.getText().toString());

                    // Connects again and reads the lock info once more, so the tamper switch sent
                    // with setConfig is the lock's current value. The dialog has no control for
                    // the tamper switch.
                    showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
                        @Override
                        public void success(int code, LockManager lockManager) {

                            BLEManager.getInstance(SettingActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                @Override
                                public void success(int code, LockInfoEntity result) {
                                    BLEManager.getInstance(SettingActivity.this).getLockManager().setConfig(workModeValue, nbModeValue, wakeupTime,
                                            vol, result.getTamperSwitch(),
                                            new SetConfigListener() {
                                                @Override
                                                public void success(int code, byte[] bytes) {
                                                    // On success the dialog closes after 500 ms, so the
                                                    // message is shown first. On failure the dialog
                                                    // stays open and the user can try again.
                                                    showMsg("配置成功");
                                                    mHandler.postDelayed(() -> {
                                                        hideSoftKeyboard(view);
                                                        alertDialog.dismiss();
                                                    }, 500);
                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    showMsg("配置失败 " + message);
                                                }
                                            });
                                }

                                @Override
                                public void fail(int code, String message) {
                                    showMsg("读取配置信息失败，请重试");
                                }
                            });
                        }

                        @Override
                        public void fail(int code, String message) {
                            showMsg("连接失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * 读取门锁配置后显示配置服务器的Dialog
     */
    public void clockNetwork() {
        // Connects, reads the lock info and opens the server dialog only with a non-null result.
        // The connection made here is the one showSetNetworkConfigDialog writes through later,
        // because that dialog calls BLEManager's lock manager without reconnecting.
        showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {
                lockManager.getLockInfo(new GetLockInfoListener() {
                    @Override
                    public void success(int code, LockInfoEntity result) {
                        if (result != null) {
                            mHandler.post(() -> showSetNetworkConfigDialog(result));
                        } else {
                            showMsg("获取配置失败");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        showMsg("获取配置失败");
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                showMsg(message);
            }
        });
    }

    /**
     * 显示配置服务器的Dialog
     *
     * @param lockInfoEntity
     */
    private void showSetNetworkConfigDialog(LockInfoEntity lockInfoEntity) {
        // Fills in the address and port from the lock and checks the radio button that matches the
        // lock's server type (0 to 5; any other value selects the UDP button). On OK it writes the
        // network settings over Bluetooth and then copies them to the server's lock record.
        View view = View.inflate(this, R.layout.view_set_network_config, null);
        EditText etNetworkIp = view.findViewById(R.id.et_network_ip);
        EditText etNetworkPort = view.findViewById(R.id.et_network_port);
        Button btnClose = view.findViewById(R.id.btn_close);
        Button btnOk = view.findViewById(R.id.btn_ok);
        RadioGroup group = view.findViewById(R.id.rg_server_type);
        RadioButton rbUdp = view.findViewById(R.id.rb_type_udp);
        RadioButton rbDianxin = view.findViewById(R.id.rb_type_dianxin);
        RadioButton rbYidong = view.findViewById(R.id.rb_type_yidong);
        RadioButton rbLiantong = view.findViewById(R.id.rb_type_liantong);
        RadioButton rbAli = view.findViewById(R.id.rb_type_ali);
        RadioButton rbHuawei = view.findViewById(R.id.rb_type_huawei);

        if (lockInfoEntity != null) {
            etNetworkIp.setText(lockInfoEntity.getServerAddr());
            etNetworkPort.setText(lockInfoEntity.getPort() + "");
        }
        switch (lockInfoEntity.getServerType()) {
            case 0:
                rbUdp.setChecked(true);
                break;
            case 1:
                rbDianxin.setChecked(true);
                break;
            case 2:
                rbYidong.setChecked(true);
                break;
            case 3:
                rbLiantong.setChecked(true);
                break;
            case 4:
                rbAli.setChecked(true);
                break;
            case 5:
                rbHuawei.setChecked(true);
                break;
            default:
                rbUdp.setChecked(true);
                break;
        }


        // Runs when the user taps a server type. The UDP type fills the address and port from
        // URLConstant, types 1 and 2 fill fixed addresses with port 5683, and the other types
        // clear both fields for manual entry. Any tap replaces the values read from the lock.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbUdp.isChecked()) {
                    etNetworkIp.setText(URLConstant.CUSTOMER_UDP_SERVER);
                    etNetworkPort.setText(URLConstant.CUSTOMER_UDP_SERVER_PORT + "");
                } else if (rbDianxin.isChecked()) {
                    etNetworkIp.setText("117.60.157.137");
                    etNetworkPort.setText("5683");
                } else if (rbYidong.isChecked()) {
                    etNetworkIp.setText("183.230.40.39");
                    etNetworkPort.setText("5683");
                } else {
                    etNetworkIp.setText("");
                    etNetworkPort.setText("");
                }
            }
        };
        rbUdp.setOnClickListener(listener);
        rbDianxin.setOnClickListener(listener);
        rbYidong.setOnClickListener(listener);
        rbLiantong.setOnClickListener(listener);
        rbAli.setOnClickListener(listener);
        rbHuawei.setOnClickListener(listener);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables OK for one second, then checks in order: the address is not empty and
                // passes NetworkUtils.isIPAddress, the port is not empty, and the port is within 0
                // to 65535. Nothing is sent unless all four checks pass.
                btnOk.setEnabled(false);
                mHandler.postDelayed(() -> btnOk.setEnabled(true), 1000);

                // 检查数据是否有效
                if (TextUtils.isEmpty(etNetworkIp.getText().toString())) {
                    showMsg("请输入IP地址");
                } else if (!NetworkUtils.isIPAddress(etNetworkIp.getText().toString())) {
                    showMsg("IP地址格式错误");
                } else if (TextUtils.isEmpty(etNetworkPort.getText().toString())) {
                    showMsg("请输入端口号");
                } else if (Integer.parseInt(etNetworkPort.getText().toString()) < 0 || Integer.parseInt(etNetworkPort.getText().toString()) > 65535) {
                    showMsg("端口号必须在0 ~ 65535");
                } else {
                    // The server type follows the same radio order as the prefill switch, so the
                    // value written here is the one that switch selects when the dialog is opened
                    // again.
                    int serverType = 0;
                    if (rbUdp.isChecked()) {
                        serverType = 0;
                    } else if (rbDianxin.isChecked()) {
                        serverType = 1;
                    } else if (rbYidong.isChecked()) {
                        serverType = 2;
                    } else if (rbLiantong.isChecked()) {
                        serverType = 3;
                    } else if (rbAli.isChecked()) {
                        serverType = 4;
                    } else if (rbHuawei.isChecked()) {
                        serverType = 5;
                    }

                    String ip = etNetworkIp.getText().toString().trim();
                    int port = Integer.parseInt(etNetworkPort.getText().toString().trim());
                    final int finalServerType = serverType;
                    // Writes through the connection opened in clockNetwork. The server-side update
                    // below starts only after the lock has accepted the new settings, and a
                    // rejected write leaves the dialog open with a message.
                    BLEManager.getInstance(SettingActivity.this).getLockManager().setNetworkConfig(ip, port, serverType,
                            new SetNetworkConfigListener() {
                                @Override
                                public void success(int code, byte[] bytes) {
                                    showMsg("配置成功");
                                    mHandler.postDelayed(() -> {
                                        alertDialog.dismiss();
                                    }, 500);

                                    // Looks up the backend lock record by the lock's serial
                                    // number, then sends back every field it returned unchanged
                                    // except port, address and server type, which take the new
                                    // values. A response without a body, without code "0000" or
                                    // without data stops here with a message.
                                    lockApiService.lockQuery("",lockInfoEntity.getSn()).enqueue(new retrofit2.Callback<LockQueryResponse>() {
                                        @Override
                                        public void onResponse(Call<LockQueryResponse> call, Response<LockQueryResponse> response) {
                                            if (response.body() == null || !"0000".equals(response.body().getCode()) || response.body().getData() == null) {
                                                showMsg("从服务端获取锁信息失败");
                                            } else {
                                                LockQueryResponse.DataBean lockDetialBean = response.body().getData();
                                                lockApiService.lockUpdate(
                                                        "",
                                                        Integer.valueOf(lockDetialBean.getId()),
                                                        lockDetialBean.getSerialno(),
                                                        lockDetialBean.getMac(),
                                                        lockDetialBean.getDoorno(),
                                                        lockDetialBean.getDistrict(),
                                                        lockDetialBean.getCity(),
                                                        "",
                                                        lockDetialBean.getVersion(),
                                                        lockDetialBean.getFactory(),
                                                        lockDetialBean.getShortname(),
                                                        Integer.valueOf(lockDetialBean.getStatus()),
                                                        lockDetialBean.getSetuptime(),
                                                        Integer.valueOf(port),
                                                        ip,
                                                        Integer.valueOf(finalServerType)
                                                )
                                                        .enqueue(new retrofit2.Callback<LockUpdateResponse>() {
                                                            @Override
                                                            public void onResponse(Call<LockUpdateResponse> call, Response<LockUpdateResponse> response) {
                                                                // The update counts as synced only with a body, code
                                                                // "0000" and a result of at least 1.
                                                                if (response.body() != null && "0000".equals(response.body().getCode()) && response.body().getResult() >= 1) {
                                                                    showMsg("已同步到服务端");
                                                                } else {
                                                                    showMsg("同步联网参数到服务端失败");
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call<LockUpdateResponse> call, Throwable t) {
                                                                showMsg("同步联网参数到服务端失败");
                                                            }
                                                        });
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<LockQueryResponse> call, Throwable t) {
                                            showMsg("从服务端获取锁信息失败");
                                        }
                                    });
                                }

                                @Override
                                public void fail(int code, String message) {
                                    showMsg("配置失败 " + message);
                                }
                            });
                }
            }
        });
    }

    /**
     * 同步授权
     */
    private void syncAccredit() {
        // Fetches the lock's valid authorizations from the server first. Only when the list is
        // non-empty does it connect over Bluetooth and write them in one batch. An empty list
        // shows a message without connecting, and a missing body or failed request reports that
        // the fetch failed.
        service.allModifyValidAuthor(serialNo, null).enqueue(new retrofit2.Callback<Result_Api<Accredit>>() {
            @Override
            public void onResponse(Call<Result_Api<Accredit>> call, Response<Result_Api<Accredit>> response) {
                if (response.body() == null || response.body().getT() == null) {
                    mHandler.post(() -> showMsg("获取授权失败"));
                    return;
                }

                Accredit bean = response.body().getT();
                if (bean.getList() == null || bean.getList().size() == 0) {
                    showMsg("没有需要同步的授权");
                } else {
                    Logger.i(TAG, "更新授权数量 = " + bean.getList().size() + "  授权时间戳=" + bean.getUpdateTime());
                    showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
                        @Override
                        public void success(int code, LockManager lockManager) {
                            mHandler.post(() -> LoadingUtil.showLoading(SettingActivity.this, "正在同步..", R.drawable.anim_wait_load));
                            // Copies each server entry field by field into the lock protocol's
                            // UserAccreditItem: user id, PIN, fingerprint, IC and ID codes with
                            // their flags, status, validity window, verification times, frequency
                            // and user type.
                            List<UserAccreditItem> list = new ArrayList<UserAccreditItem>();
                            for (Accredit.ListBean listBean : bean.getList()) {
                                UserAccreditItem item = new UserAccreditItem();
                                item.setUserId(listBean.getUserId());

                                item.setIsPinCode(listBean.getIsPinCode());
                                item.setPinCode(listBean.getPinCode());

                                item.setIsFingerprintCode(listBean.getIsFingerprintCode());
                                item.setFingerprintCode(listBean.getFingerprintCode());

                                item.setIsIcCode(listBean.getIsIcCode());
                                item.setIcCode(listBean.getIcCode());
                                item.setIdCode(listBean.getIdCode());

                                item.setStatus(listBean.getStatus());

                                item.setUseStartTime(listBean.getUseStartTime());
                                item.setUseEndTime(listBean.getUseEndTime());

                                item.setAuthenticationTime(listBean.getAuthenticationTime());
                                item.setNextVerifyTime(listBean.getNextVerifyTime());
                                item.setFrequency(listBean.getFrequency());
                                item.setFrequencyMode(listBean.getFrequencyMode());

                                item.setUserType(listBean.getUserType());

                                list.add(item);
                            }
                            // Sends the list together with the list's update time and the
                            // response's server time. The loading indicator shown on connect is
                            // hidden on both success and failure.
                            BLEManager.getInstance(SettingActivity.this).getLockManager().batchWriteAuthInfo(list, bean.getUpdateTime(),
                                    response.body().getServerTime(), 0, new WriteAuthInfoListener() {
                                        @Override
                                        public void success(int code, Object result) {
                                            showMsg("授权同步完成");
                                            mHandler.post(() -> LoadingUtil.hideLoading());
                                        }

                                        @Override
                                        public void fail(int code, String message) {
                                            showMsg("授权同步失败 " + message);
                                            mHandler.post(() -> LoadingUtil.hideLoading());
                                        }
                                    });
                        }

                        @Override
                        public void fail(int code, String message) {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Result_Api<Accredit>> call, Throwable t) {
                mHandler.post(() -> showMsg("获取授权失败"));
            }
        });
    }

    /**
     * 上传一次开锁记录到本地服务器
     */
    private int uploadCount = 0;
    /**
     * Number of records read per Bluetooth request and sent per upload request.
     */
    private final int UPLOAD_PART_SIZE = 10;
    /**
     * Checked by the worker loop before each chunk. It is cleared when the progress dialog is
     * dismissed, on any read or upload failure and on timeout, and it is set again when a new
     * upload starts.
     */
    private boolean isUploadRunning = true;
    /**
     * Handshake between the worker thread and the callbacks. It is reset before each chunk is
     * read, set true once that chunk's upload finishes or fails, and polled by the worker so the
     * chunks run one after another.
     */
    private boolean isReadLogOk = false;

    /**
     * Connects, asks the lock for the number of logs with mode 1, and uploads them in chunks of
     * UPLOAD_PART_SIZE on a worker thread. A progress dialog shows the count, and dismissing it
     * stops the loop. Each chunk is read over Bluetooth, turned into UnlockRecord JSON and posted
     * with lockApiService.uploadLogs before the next one starts.
     */
    private void uploadLogs() {
        showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {
                // 查询日志总数
                lockManager.getUnlockLog(1, new GetUnLockLogListener() {
                    @Override
                    public void success(int code, final int number) {
                        mHandler.post(() -> {
                            // A count of zero ends here, with no dialog and no thread.
                            if (number == 0) {
                                showMsg("没有日志可以上传");
                            } else {
                                isUploadRunning = true;
                                final ProgressDialog progressDialog = new ProgressDialog(SettingActivity.this);
                                progressDialog.setProgress(0);
                                progressDialog.setTitle("总共 " + number + " 条");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setMax(number);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                // Dismissing the dialog, for example with the back key, clears
                                // isUploadRunning, so the loop ends after the current chunk.
                                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isUploadRunning = false;
                                    }
                                });
                                final Gson gson = new Gson();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadCount = 0;
                                        // Rounds the chunk count up. Example: 25 logs give 25 / 10
                                        // = 2, and because 25 > 20 the count becomes 3, read as
                                        // 10, 10 and 5.
                                        int count = number / UPLOAD_PART_SIZE;
                                        if (number > count * UPLOAD_PART_SIZE) {
                                            count++;
                                        }
                                        for (int i = 0; i < count && isUploadRunning; i++) {
                                            isReadLogOk = false;
                                            int size = UPLOAD_PART_SIZE;
                                            // Shrinks the last chunk to what is left. uploadCount
                                            // grows only after a chunk's records have been
                                            // converted.
                                            if ((uploadCount + UPLOAD_PART_SIZE) > number)
                                                size = number - uploadCount;

                                            // Requests one chunk with mode 2, passing 0 and the
                                            // chunk size. The callback converts and uploads the
                                            // chunk and then sets isReadLogOk, which releases the
                                            // wait below.
                                            lockManager.getUnlockLog(2, 0, size, new GetUnLockLogListener() {
                                                @Override
                                                public void success(int code, List<UnLockLogEntity> unLockLogs) {
                                                    if (unLockLogs == null || unLockLogs.size() == 0)
                                                        return;

                                                    // Each lock entry becomes an UnlockRecord. The user
                                                    // type is fixed at 10 and the error code at 0, and
                                                    // the lock's error code goes into the lock-state
                                                    // field.
                                                    List<UnlockRecord> unlockRecords = new ArrayList<UnlockRecord>();
                                                    for (UnLockLogEntity entity : unLockLogs) {
                                                        UnlockRecord record = new UnlockRecord();
                                                        record.setUnlocklogid(entity.getLogIndex());
                                                        record.setUserserial(entity.getUserSerial());
                                                        record.setUnlockmode(entity.getUnlockType());
                                                        record.setUnlockmodeorder(entity.getUnlockModeSerial());
                                                        record.setTime(entity.getTime());
                                                        record.setLockstate(entity.getErrorCode());
                                                        record.setLockserialno(entity.getSn());
                                                        record.setUsertype(10);
                                                        record.setErrorcode(0);
                                                        unlockRecords.add(record);
                                                    }
                                                    uploadCount += unlockRecords.size();
                                                    String records = gson.toJson(unlockRecords);
                                                    lockApiService.uploadLogs("1", records)
                                                            .enqueue(new retrofit2.Callback<UploadLogsResponse>() {
                                                                @Override
                                                                public void onResponse(Call<UploadLogsResponse> call, Response<UploadLogsResponse> response) {
                                                                    // A null or unsuccessful response, or a code other
                                                                    // than "0000", stops the upload. Otherwise the
                                                                    // progress is posted to the dialog and the worker
                                                                    // may read the next chunk.
                                                                    if (response == null || !response.isSuccessful() || !"0000".equals(response.body().getCode())) {
                                                                        showMsg("日志上传失败，退出");
                                                                        isUploadRunning = false;
                                                                        isReadLogOk = true;
                                                                    } else {
                                                                        mHandler.post(() -> {
                                                                            progressDialog.setTitle("总共 " + number + " 条（ " + uploadCount + " 条已上传）");
                                                                            progressDialog.setProgress(uploadCount);
                                                                        });
                                                                        isReadLogOk = true;
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<UploadLogsResponse> call, Throwable t) {
                                                                    showMsg("日志上传失败，退出");
                                                                    isUploadRunning = false;
                                                                    isReadLogOk = true;
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    showMsg("读取日志失败，退出");
                                                    isUploadRunning = false;
                                                    isReadLogOk = true;
                                                }
                                            });

                                            // Waits in 10 ms steps for the chunk to finish. If
                                            // isReadLogOk is still false after 5000 ms, the upload
                                            // stops with a timeout message.
                                            long startTime = new Date().getTime();
                                            while (!isReadLogOk) {
                                                if (new Date().getTime() - startTime > 5000) {
                                                    showMsg("读取超时，退出");
                                                    isUploadRunning = false;
                                                    break;
                                                }
                                                SystemClock.sleep(10);
                                            }
                                        }
                                        // Reached after the last chunk, a failure, a timeout or a
                                        // dismissal. In each case the flag is cleared, the dialog
                                        // is closed and a completion message is shown.
                                        isUploadRunning = false;
                                        progressDialog.cancel();
                                        showMsg("上传完毕..");
                                    }
                                }).start();
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {
                        showMsg("获取失败 " + message);
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                showMsg("连接失败");
            }
        });
    }

    /**
     * 重置门锁
     */
    private void lockReset() {
        // Returns a lock to its factory state. It gets the init info (MAC, secret key, server
        // address, port text, server type) from the server by serial number, connects to that MAC,
        // reads the lock info and then calls initFactory with the serial and those values. The
        // backend lockReset call is made only after the lock accepts.
        service.getSmartlockInitInfo(mSmartLock.getSerialNo()).enqueue(new PostCallback() {
            @Override
            public void successCallback(Result_Api response) {
                if (response != null && response.isSuccess() && response.getT() != null) {
                    GetInitInfo getInitInfo = (GetInitInfo) response.getT();
                    showConnectDialog(getInitInfo.getMac(), new ConnectListener() {
                        @Override
                        public void success(int code, LockManager lockManager) {
                            lockManager.getLockInfo(new GetLockInfoListener() {
                                @Override
                                public void success(int code, LockInfoEntity entity) {
                                    // The port comes as text from getPost and is parsed here, so
                                    // it must hold a number. The serial number comes from
                                    // mSmartLock, not from the init info.
                                    lockManager.initFactory(mSmartLock.getSerialNo(),
                                            getInitInfo.getSecretKey(),
                                            getInitInfo.getServerIp(),
                                            Integer.parseInt(getInitInfo.getPost()),
                                            getInitInfo.getServerType(),
                                            new InitFactoryListener() {
                                                @Override
                                                public void success(int code, Object result) {
                                                    // Backend reset request with the fixed arguments "",
                                                    // 1, the serial number, "" and "1". It succeeds only
                                                    // with code "0000" and result 1, and any other
                                                    // outcome reports that clearing the fingerprint data
                                                    // failed.
                                                    lockApiService.lockReset("", 1,
                                                            mSmartLock.getSerialNo(),
                                                            "",
                                                            "1")
                                                            .enqueue(new retrofit2.Callback<LockResetResponse>() {
                                                                @Override
                                                                public void onResponse(Call<LockResetResponse> call, Response<LockResetResponse> response) {
                                                                    if (response.body() != null && "0000".equals(response.body().getCode()) && 1 == response.body().getResult()) {
                                                                        showMsg("重置成功");
                                                                    } else {
                                                                        showMsg("清除指纹信息失败，请重试");
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<LockResetResponse> call, Throwable t) {
                                                                    showMsg("清除指纹信息失败，请重试");
                                                                }
                                                            });
                                                }

                                                @Override
                                                public void fail(int code, String message) {
                                                    showMsg("初始化失败，请重试");
                                                }
                                            });
                                }

                                @Override
                                public void fail(int code, String message) {
                                    showMsg("获取配置信息失败");
                                }
                            });
                        }

                        @Override
                        public void fail(int code, String message) {
                            showMsg("连接失败，请重试");
                        }
                    });
                } else {
                    showMsg("获取配置信息失败，请重试");
                }
            }

            @Override
            public void failCallback() {
                showMsg("获取配置信息失败，请重试");
            }
        });
    }

    /**
     * 获取配置信息
     */
    private void lockConfig() {
        // Only reads and shows data. It connects, reads the lock info and then the unuploaded-log
        // count (mode 1), and posts a dialog that lists versions, serial, setup date, server, MAC,
        // credential counts and the authorization timestamp. If either read fails, a message is
        // shown instead.
        showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {
                lockManager.getLockInfo(new GetLockInfoListener() {
                    @Override
                    public void success(int code, LockInfoEntity lockInfoEntity) {

                        lockManager.getUnlockLog(1, new GetUnLockLogListener() {
                            @Override
                            public void success(int code, int unuploadedCount) {
                                mHandler.post(() -> {
                                    View view = View.inflate(SettingActivity.this, R.layout.dialog_lock_config_info, null);
                                    TextView tvLockConfigInfo = view.findViewById(R.id.tv_lock_config_info);
                                    String info = "硬件版本:" + lockInfoEntity.getHardVer() + "\n";
                                    info += "固件版本:" + lockInfoEntity.getSoftVer() + "\n";
                                    info += "BOOT版本:" + lockInfoEntity.getBootVer() + "\n";
                                    info += "序列号:" + lockInfoEntity.getSn() + "\n";
                                    // The setup date and the authorization time are passed to Date
                                    // as millisecond values and formatted with the device locale.
                                    // The authorization time is also shown raw, so both forms can
                                    // be compared.
                                    info += "安装时间:" + new Date(lockInfoEntity.getSetupDate()).toLocaleString() + "\n";
                                    info += "服务器地址:" + lockInfoEntity.getServerAddr() + "\n";
                                    info += "服务器端口:" + lockInfoEntity.getPort() + "\n";
                                    info += "MAC地址:" + lockInfoEntity.getMac() + "\n";
                                    info += "管理员密码数量:" + lockInfoEntity.getManagerKey() + "\n";
                                    info += "管理卡数量:" + lockInfoEntity.getManagerIC() + "\n";
                                    info += "总控卡/应急卡数量:" + lockInfoEntity.getEmergencyIC() + "\n";
                                    info += "单元卡/楼层卡数量:" + lockInfoEntity.getUnitIC() + "\n";
                                    info += "IC卡数量:" + lockInfoEntity.getICCard() + "\n";
                                    info += "指纹数量:" + lockInfoEntity.getFingner() + "\n";
                                    info += "密码数量:" + lockInfoEntity.getKey() + "\n";
                                    info += "身份证数量:" + lockInfoEntity.getIDCard() + "\n";
                                    info += "授权时间戳:" + lockInfoEntity.getAccreditTime() + " (" + new Date(lockInfoEntity.getAccreditTime()).toLocaleString() + ")" + "\n";

                                    // 判断固件版本，目前要大于3.1才读取电量和NB信息
                                    if (VersionCompareUtils.compare(lockInfoEntity.getSoftVer(), "3.1.0") > 0) {
                                        info += "当前电量:" + lockInfoEntity.getPower() + "\n";
                                        info += "NB信号:" + lockInfoEntity.getNbSignal() + "\n";
                                        info += "IMEI:" + lockInfoEntity.getNbIMEI() + "\n";
                                        info += "ICCID:" + lockInfoEntity.getNbICCID() + "\n";

                                        info += "NB固件版本:" + lockInfoEntity.getNbVersion() + "\n";

                                        info += "工作模式:" + lockInfoEntity.getWorkMode() + "\n";
                                        info += "NB通信模式:" + lockInfoEntity.getNbMode() + "\n";
                                        info += "定时唤醒时间间隔:" + lockInfoEntity.getWakeupTime() + "\n";
                                        info += "系统音量:" + lockInfoEntity.getSysVol() + "\n";
                                        info += "防拆开关:" + (lockInfoEntity.getTamperSwitch() == 1 ? "启用" : "停用") + "\n";
                                        info += "保留字:" + lockInfoEntity.getReserve() + "\n";
                                    }

                                    // Together with the block above, the extra fields depend on
                                    // the firmware. Power through the reserve word appear only for
                                    // versions above 3.1.0, so 3.1.0 itself leaves them out.
                                    // Server type and IMSI need 3.1.9 or later. Example: 3.1.5
                                    // shows the first extra group but not this one.
                                    if (VersionCompareUtils.compare(lockInfoEntity.getSoftVer(), "3.1.9") >= 0) {
                                        // Server type codes 0 to 5 are printed with their names,
                                        // in the same order as the radio buttons in the network
                                        // dialog. Any other code prints "未知".
                                        info += "服务器类型:" + lockInfoEntity.getServerType() +
                                                " -> " + (lockInfoEntity.getServerType() == 0 ? "UDP" :
                                                (lockInfoEntity.getServerType() == 1 ? "电信" :
                                                        (lockInfoEntity.getServerType() == 2 ? "移动" :
                                                                (lockInfoEntity.getServerType() == 3 ? "联通" :
                                                                        (lockInfoEntity.getServerType() == 4 ? "阿里" :
                                                                                (lockInfoEntity.getServerType() == 5 ? "华为" : "未知"))))))
                                                + "\n";
                                        info += "IMSI:" + lockInfoEntity.getNbIMSI() + "\n";
                                    }
                                    info += "未上传日志数:" + unuploadedCount + "\n";
                                    tvLockConfigInfo.setText(info);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                                    builder.setTitle("配置信息")
                                            .setView(view);
                                    builder.show();
                                });
                            }

                            @Override
                            public void fail(int code, String message) {
                                showMsg("获取配置失败 " + message);
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {
                        showMsg("获取配置失败 " + message);
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                showMsg("连接失败");
            }
        });
    }

    /**
     * 开锁
     */
    private void unlock() {
        // Connects first. A lock whose getUserTimes() is 0 is opened directly with the current
        // user's merchant id converted to an int. Any other value sends the user to the
        // authentication screen instead. The success or failure indicator stays for 1000 ms before
        // it hides.
        showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {
                if (mSmartLock.getUserTimes() == 0) {
                    BLEManager.getInstance(SettingActivity.this).getLockManager().
                            unlock(ConvertUtils.str2Int(AppManager.getInstance().getUser().getMerchantId()), new UnLockListener() {
                                @Override
                                public void success(int code, Object result) {
                                    mHandler.post(() -> {
                                        LoadingUtil.showLoading(SettingActivity.this, "已开锁", R.mipmap.icon_right);
                                    });
                                    mHandler.postDelayed(() -> {
                                        LoadingUtil.hideLoading();
                                    }, 1000);
                                }

                                @Override
                                public void fail(int code, String message) {
                                    mHandler.post(() -> {
                                        LoadingUtil.showLoading(SettingActivity.this, "开锁失败 " + message, R.mipmap.icon_wrong);
                                    });
                                    mHandler.postDelayed(() -> {
                                        LoadingUtil.hideLoading();
                                    }, 1000);
                                }
                            });
                } else {
                    Bundle bundle = new Bundle();
                    // The authentication bundle carries the lock's MAC under the "serialNo" key,
                    // along with FACE_TYPE 2 and the lock record.
                    bundle.putString("serialNo", mSmartLock.getMac());
                    bundle.putInt("FACE_TYPE", 2);
                    bundle.putSerializable("smartlock", mSmartLock);
                    Navigation.showAuthentication(bundle);
                }
            }

            @Override
            public void fail(int code, String message) {
            }
        });
    }

    /**
     * 检查固件，开始更新固件
     */
    private void checkFirmware() {
        // Needs an open connection. It reads the lock's hardware and software versions, asks the
        // server for the latest firmware for that hardware version and compares the two. The label
        // shows "(正在查询)" while the request runs and goes back to the plain version if the request
        // fails.
        BLEManager.getInstance(this).getLockManager().getLockInfo(new GetLockInfoListener() {
            @Override
            public void success(int code, LockInfoEntity lockInfoEntity) {
                mHandler.post(() -> {
                    tvFirmwareVersion.setText("固件版本:V" + lockInfoEntity.getSoftVer() + " (正在查询)");
                });
                service.getLatestFirmware(lockInfoEntity.getHardVer()).enqueue(new retrofit2.Callback<Result_Api<GetLatestFirmware>>() {
                    @Override
                    public void onResponse(Call<Result_Api<GetLatestFirmware>> call, Response<Result_Api<GetLatestFirmware>> response) {
                        if (response.body() == null || response.body().getT() == null) {
                            mHandler.post(() -> {
                                showMsg("固件获取失败");
                                tvFirmwareVersion.setText("固件版本:V" + lockInfoEntity.getSoftVer());
                            });
                            return;
                        }

                        // 服务器软件版本不高于门锁现在的版本
                        if (VersionCompareUtils.compare(
                                response.body().getT().getSoftVersion(),
                                lockInfoEntity.getSoftVer()) <= 0) {
                            mHandler.post(() -> {
                                showMsg("当前已经是最新版本");
                                tvFirmwareVersion.setText("固件版本:V" + lockInfoEntity.getSoftVer() + " (当前已经是最新版本)");
                            });
                        } else { // 服务器软件版本比门锁现在的高
                            // Example: a server version of 3.2.0 against a lock at 3.1.9 compares
                            // greater than zero, so the label names the new version and a dialog
                            // asks for confirmation before updateFirmware runs. Equal or older
                            // server versions only report that the lock is up to date.
                            tvFirmwareVersion.setText("固件版本:V" + lockInfoEntity.getSoftVer() + " (发现新版本v" + response.body().getT().getSoftVersion() + ")");
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle("发现新版本");
                            builder.setMessage("当前版本:v" + lockInfoEntity.getSoftVer() + "\n" +
                                    "最新版本:v" + response.body().getT().getSoftVersion() + "\n" +
                                    "确认要更新吗?");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateFirmware(lockInfoEntity, response.body().getT());
                                }
                            });
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result_Api<GetLatestFirmware>> call, Throwable t) {
                        mHandler.post(() -> {
                            showMsg("固件获取失败");
                            tvFirmwareVersion.setText("固件版本:V" + lockInfoEntity.getSoftVer());
                        });
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                mHandler.post(() -> {
                    showMsg("固件版本读取失败");
                });
            }
        });
    }

    /**
     * 更新固件
     */
    private void updateFirmware(LockInfoEntity lockInfoEntity, GetLatestFirmware firmware) {
        // Decodes the Base64 firmware file into bytes. Then, through mHandler, it shows a progress
        // dialog that cannot be cancelled and sends the bytes to the lock by its serial number.
        // Progress arrives as 0 to 100 percent. On success the label shows the new version, and
        // both outcomes close the dialog.
        byte[] firmwareBytes = Base64.decode(firmware.getFile(), Base64.DEFAULT);

        mHandler.post(() -> {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgress(0);
            progressDialog.setTitle("正在更新...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            BLEManager.getInstance(this).getLockManager().firewareUpdate(lockInfoEntity.getSn(),
                    firmwareBytes, new FirewareUpdateListener() {
                        @Override
                        public void progress(int percent) {
                            mHandler.post(() -> {
                                progressDialog.setProgress(percent);
                                progressDialog.setTitle("正在更新...");
                            });
                        }

                        @Override
                        public void success(int code, Object result) {
                            mHandler.post(() -> {
                                showMsg("更新成功");
                                tvFirmwareVersion.setText("固件版本:V" + firmware.getSoftVersion() + " (当前已经是最新版本)");
                                dismiss();
                            });
                        }

                        @Override
                        public void fail(int code, String message) {
                            mHandler.post(() -> {
                                showMsg("更新失败 " + message);
                                dismiss();
                            });
                        }

                        // Closes the dialog only while it is still showing, so a late callback
                        // does not act on a dialog that is already gone.
                        private void dismiss() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        });
    }

    /**
     * 上传固件信息
     */
    public void uploadFirewareVersion(LockInfoEntity lockInfoEntity) {
        // Sends the lock's hardware and software versions to the backend lock record, together
        // with the id, serial, MAC, server address, port text and boot version from mSmartLock;
        // the other positional arguments are left empty. It returns early on a null entity, and
        // success needs code "0000" and a positive result.
        if(lockInfoEntity == null){
            return;
        }

        lockApiService.lockUpdate(
                "",
                Long.valueOf(mSmartLock.getLockId()),
                mSmartLock.getSerialNo(),
                mSmartLock.getMac(),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                lockInfoEntity.getHardVer(),
                "",
                "",
                "",
                mSmartLock.getServerAddress(),
                mSmartLock.getPort()+"",
                "",
                "",
                "",
                lockInfoEntity.getSoftVer(),
                mSmartLock.getBootVersion()
        ).enqueue(new retrofit2.Callback<LockUpdateResponse>() {
            @Override
            public void onResponse(Call<LockUpdateResponse> call, Response<LockUpdateResponse> response) {
                if (response.body() == null || !"0000".equals(response.body().getCode()) || response.body().getResult() <= 0) {
                    Logger.i(TAG,"版本上传失败");
                    mHandler.post(() -> showMsg("固件版本上传失败"));
                } else {
                    Logger.i(TAG,"版本上传成功");
                    mHandler.post(() -> showMsg("固件版本上传成功"));
                }
            }

            @Override
            public void onFailure(Call<LockUpdateResponse> call, Throwable t) {
                Logger.i(TAG,"版本上传失败");
            }
        });
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Refreshes mSmartLock from the banner endpoint each time the screen resumes, so the later
        // actions use the server's status and MAC. The stop row is not redrawn here, and a failed
        // request keeps the previous record.
        super.onResume();
        // 获取最新锁信息并更新
        service.smartlock_banner(serialNo).enqueue(new retrofit2.Callback<Result_Api<Smartlock_BannerResult>>() {

            @Override
            public void onResponse(Call<Result_Api<Smartlock_BannerResult>> call, Response<Result_Api<Smartlock_BannerResult>> response) {
                if (response.body() != null && response.body().getT() != null) {
                    mSmartLock = response.body().getT().getBanner();
                }
            }

            @Override
            public void onFailure(Call<Result_Api<Smartlock_BannerResult>> call, Throwable t) {

            }
        });
    }

    //-------------------------------------------------------------------------------------------------

    @Override
    public void changeInfoSuccess() {
        // Presenter callback after the frequency change succeeds. It shows the label prepared in
        // mOnOptionsSelectListener.
        tv_select.setText(frequencyStr);
    }

    /**
     * Switches the lock between active and stopped on the backend. A current status other than 90
     * targets 90, and 90 targets 10. The confirmation text follows the target. On success
     * mSmartLock takes the new status before the row is redrawn, and on failure the row is redrawn
     * from the unchanged status.
     */
    public void stop() {
        status = 10;
        if (mSmartLock.getStatus() != 90) {
            status = 90;
        } else {
            status = 10;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要" + (status == 10 ? "启用" : "停用") + "吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoadingUtil.showLoading(SettingActivity.this, (status == 10 ? "正在启用" : "正在停用"));
                lockApiService.changeLockStatus("", "", serialNo, status)
                        .enqueue(new retrofit2.Callback<LockChangeStatusResponse>() {
                            @Override
                            public void onResponse(Call<LockChangeStatusResponse> call, Response<LockChangeStatusResponse> response) {
                                // Counts as success only with a response, a body, code "0000" and
                                // a result of 1 or more.
                                if (response == null || response.body() == null || !"0000".equals(response.body().getCode()) || response.body().getResult() < 1) {
                                    LoadingUtil.hideLoading();
                                    mHandler.post(() -> {
                                        showMsg(status == 10 ? "启用失败" : "停用失败");
                                        refreshStopView();
                                    });
                                } else {
                                    mSmartLock.setStatus(status);
                                    LoadingUtil.hideLoading();
                                    mHandler.post(() -> {
                                        showMsg(status == 10 ? "启用成功" : "停用成功");
                                        refreshStopView();
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<LockChangeStatusResponse> call, Throwable t) {
                                LoadingUtil.hideLoading();
                                mHandler.post(() -> {
                                    showMsg(status == 10 ? "启用失败" : "停用失败");
                                    refreshStopView();
                                });
                            }
                        });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * Asks for confirmation before the unbind request starts. Cancelling does nothing.
     */
    public void unbind() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要解绑吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("qingda".equals("ynwyf")) {
                    unbindLockQingda();
                } else {
                    unbindLock();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Looks up the room for the lock's MAC on qingdaApiService, deletes that room by its id and
     * only then calls unbindLock. A non-zero code, a null response or a failed call shows the
     * message for 1000 ms and stops the chain.
     */
    private void unbindLockQingda() {
        qingdaApiService.getRoom(mSmartLock.getMac()).enqueue(new QingdaPostCallback<GetRoom>() {
            @Override
            public void successCallback(QingdaResultApi<GetRoom> response) {
                if (response == null || response.getCode() != 0) {
                    LoadingUtil.showLoading(SettingActivity.this, (response == null ? "网络错误" : response.getMessage()), R.mipmap.icon_right);
                    mHandler.postDelayed(() -> {
                        LoadingUtil.hideLoading();
                    }, 1000);
                } else {
                    qingdaApiService.deleteRoom(response.getData().getRoomId()).enqueue(new QingdaPostCallback() {
                        @Override
                        public void successCallback(QingdaResultApi response) {
                            if (response == null || response.getCode() != 0) {
                                LoadingUtil.showLoading(SettingActivity.this, (response == null ? "网络错误" : response.getMessage()), R.mipmap.icon_right);
                                mHandler.postDelayed(() -> {
                                    LoadingUtil.hideLoading();
                                }, 1000);
                            } else {
                                unbindLock();
                            }
                        }

                        @Override
                        public void failCallback(String msg) {
                            LoadingUtil.showLoading(SettingActivity.this, msg, R.mipmap.icon_right);
                            mHandler.postDelayed(() -> {
                                LoadingUtil.hideLoading();
                            }, 1000);
                        }
                    });
                }
            }

            @Override
            public void failCallback(String msg) {
                LoadingUtil.showLoading(SettingActivity.this, msg, R.mipmap.icon_right);
                mHandler.postDelayed(() -> {
                    LoadingUtil.hideLoading();
                }, 1000);
            }
        });
    }

    /**
     * Unbinds using the current user's identity card and the lock's serial. Code "0000" with
     * result 1 closes the lock detail screen and this one after 1000 ms. Result 2 reports that the
     * lock does not exist. Other results, and codes mapped through ErrorCode, show a message that
     * hides after 1000 ms.
     */
    private void unbindLock() {
        lockApiService.lockUnbind("", AppManager.getInstance().getUser().getIdentityCard(), mSmartLock.getSerialNo()).enqueue(new retrofit2.Callback<LockUnbindResponse>() {
            @Override
            public void onResponse(Call<LockUnbindResponse> call, Response<LockUnbindResponse> response) {
                mHandler.post(() -> {
                    if (response.body() != null && "0000".equals(response.body().getCode())) {
                        if (response.body().getResult() == 1) {
                            LoadingUtil.showLoading(SettingActivity.this, "解绑成功", R.mipmap.icon_right);
                            mHandler.postDelayed(() -> {
                                AppManager.getInstance().finishActivity(SmartLockDetailActivity.class);
                                finish();
                            }, 1000);
                        } else if (response.body().getResult() == 2) {
                            LoadingUtil.showLoading(SettingActivity.this, "锁具不存在", R.mipmap.icon_right);
                            mHandler.postDelayed(() -> {
                                LoadingUtil.hideLoading();
                            }, 1000);
                        } else {
                            LoadingUtil.showLoading(SettingActivity.this, "其他错误", R.mipmap.icon_right);
                            mHandler.postDelayed(() -> {
                                LoadingUtil.hideLoading();
                            }, 1000);
                        }
                    } else {
                        LoadingUtil.showLoading(SettingActivity.this, ErrorCode.getMsgByCode(response.body() != null ? response.body().getCode() : null), R.mipmap.icon_right);
                        mHandler.postDelayed(() -> {
                            LoadingUtil.hideLoading();
                        }, 1000);
                    }
                });
            }

            @Override
            public void onFailure(Call<LockUnbindResponse> call, Throwable t) {
                mHandler.post(() -> {
                    LoadingUtil.showLoading(SettingActivity.this, "网络错误", R.mipmap.icon_right);
                    mHandler.postDelayed(() -> {
                        LoadingUtil.hideLoading();
                    }, 1000);
                });
            }
        });
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void unbindSuccess() {
        // Presenter path that mirrors a successful unbindLock: the same message and the same 1000
        // ms delay before closing SmartLockDetailActivity and this screen.
        LoadingUtil.showLoading(this, "解绑成功", R.mipmap.icon_right);
        mHandler.postDelayed(() -> {
            AppManager.getInstance().finishActivity(SmartLockDetailActivity.class);
            finish();
        }, 1000);
    }
}
