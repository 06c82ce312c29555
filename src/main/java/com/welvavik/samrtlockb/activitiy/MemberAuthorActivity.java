/*
 * Shows and edits the credentials that one member holds on one Bluetooth smart lock: an ID card,
 * up to three IC cards, three fingerprints, a fixed password, temporary passwords and generated
 * one-off passwords. initdata reads the lock and member from the intent and reloads the member
 * from the server, and refreshConfigStatus turns the member's code strings into configured or
 * not-configured labels. Enrolling reads the credential through the lock's reader, registers it
 * with the server or rebuilds the code string locally, then writes a full authorization record
 * back to the lock with batchWriteAuthInfo. Deleting removes the entry from the lock first and
 * then updates the server. Network and Bluetooth callbacks mutate the shared member field, and the
 * dialog helpers post themselves to the main thread through mHandler when they are called from
 * another thread.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.response.LockICCodeResponse;
import com.welvavik.samrtlockb.api.response.LockIDCodeResponse;
import com.welvavik.samrtlockb.api.response.PasswordTempResponse;
import com.welvavik.samrtlockb.api.response.SetPasswordResponse;
import com.welvavik.samrtlockb.author.LockAuthorCodeItem;
import com.welvavik.samrtlockb.author.LockAuthorCodeManager;
import com.welvavik.samrtlockb.author.OpenModeTypeOnLock;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.TempPasswordModle;
import com.welvavik.samrtlockb.base.p.TempPasswoldPresenter;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.dialog.MemberAddPasswordDialog;
import com.welvavik.samrtlockb.dialog.MemberAddTempPasswordDialog;
import com.welvavik.samrtlockb.listener.SetMemberPasswordListener;
import com.welvavik.samrtlockb.listener.SetMemberTempPasswordListener;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.PasswordUtils;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.welvavik.samrtlockb.utils.ToastUtils;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.ReadIDCardListener;
import com.drarito.IdReader.ble.listener.RemoveAutoInfoListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.StopReadIDCardListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.domain.IdCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The generic presenter and model types come from BaseActivity, but every flow in this class calls
 * BLEManager, lockApiService and service itself. BaseActivity also supplies mHandler, TAG, showMsg
 * and showConnectDialog.
 */
public class MemberAuthorActivity extends BaseActivity<TempPasswoldPresenter, TempPasswordModle> {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.iv_blstate)
    ImageView iv_blstate;
    @BindView(R.id.tv_statememo)
    TextView tv_statememo;
    @BindView(R.id.tv_idcard_right)
    TextView tvRightIdcard;
    @BindView(R.id.tv_ic1_right)
    TextView tvRightIc1;
    @BindView(R.id.tv_ic2_right)
    TextView tvRightIc2;
    @BindView(R.id.tv_ic3_right)
    TextView tvRightIc3;
    @BindView(R.id.tv_fingerprint1_right)
    TextView tvRightFingerprint1;
    @BindView(R.id.tv_fingerprint2_right)
    TextView tvRightFingerprint2;
    @BindView(R.id.tv_fingerprint3_right)
    TextView tvRightFingerprint3;
    @BindView(R.id.tv_pwd_right)
    TextView tvPassword;
    @BindView(R.id.lin_member_pwd_temp)
    LinearLayout llMemberPwdTemp;
    @BindView(R.id.lin_member_pwd_offline)
    LinearLayout llMemberPwdOffline;
    @BindView(R.id.tv_pwd_temp_right)
    TextView tvPasswordTemp;
    @BindView(R.id.lin_member_fingerprint1)
    LinearLayout llMemberFingerprint1;
    @BindView(R.id.lin_member_fingerprint2)
    LinearLayout llMemberFingerprint2;
    @BindView(R.id.lin_member_fingerprint3)
    LinearLayout llMemberFingerprint3;
    /**
     * Mobile number saved from the intent's member. getMemberAuthor copies it onto each Member the
     * server returns, so the offline-password request can keep sending member.getMobile() after a
     * reload.
     */
    private String mobile = null;
    /**
     * Single progress dialog shared by the ID card, IC card and fingerprint flows. It is not
     * cancelable, so each of those flows has to reach dismissWaittingDialog, or a new
     * showWaitingDialog, on every exit path, or the screen stays blocked.
     */
    private ProgressDialog waitingDialog;
    /**
     * Lock passed in the intent. Its MAC is used for connecting and for the scan screen. Its
     * serial number is used by the server calls that do not first read the SN from the lock
     * itself.
     */
    private SmartLock mSmartlock = null;
    /**
     * Member being edited. Success callbacks overwrite its code strings and getMemberAuthor
     * replaces the whole object, so later reads in refreshConfigStatus and in the record builders
     * see whichever copy is current at that moment.
     */
    private Member member = null;

    // 是否是从多蓝牙组进入
    private boolean isMuiltGroup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_member_author;
    }

    @Override
    public void initView() {
        // The back arrow is made visible here; its click handler is attached in initListener.
        StatusBarUtil.initStatusBar(this, toolbar, false);
        title_name.setText(getString(R.string.member_author_manager));
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
    }

    /**
     * Reads BLEManager's connection state only at the moment it is called, and it is called only
     * from onResume. A connection made or lost while this screen stays in front is therefore not
     * reflected until the next resume.
     */
    private void refreshConnectStatus() {
        if (BLEManager.getInstance(MemberAuthorActivity.this).isConnect()) {
            iv_blstate.setImageResource(R.mipmap.icon_lianjie);
            tv_statememo.setText(R.string.connect_success);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to the drawable's minimum size before it is attached to the left of the status
            // text.
            Drawable img_right = getResources().getDrawable(R.mipmap.icon_chenggong);
            img_right.setBounds(0, 0, img_right.getMinimumWidth(), img_right.getMinimumHeight());
            tv_statememo.setCompoundDrawablePadding(4);
            tv_statememo.setCompoundDrawables(img_right, null, null, null);
        } else {
            iv_blstate.setImageResource(R.mipmap.icon_saoma);
            tv_statememo.setText(R.string.contentbluth);
            // Passing all nulls clears the success icon that a previous connected state may have
            // left on the text.
            tv_statememo.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connection state is refreshed before the credential labels. Both run on every return to
        // the screen, for example after the scan screen opened from iv_blstate closes.
        refreshConnectStatus();
        refreshConfigStatus();
    }

    private void refreshConfigStatus() {
        // Returns early while no member is loaded, which is the case when the intent carried no
        // "smartlock" extra.
        if (member == null) {
            return;
        }
        // Every label is reset first, so any slot that is not found in the parsed code strings
        // below ends up showing as not configured, even if an earlier refresh had marked it
        // configured.
        tvRightIdcard.setText("未配置");
        tvRightIc1.setText("未配置");
        tvRightIc2.setText("未配置");
        tvRightIc3.setText("未配置");
        tvRightFingerprint1.setText("未配置");
        tvRightFingerprint2.setText("未配置");
        tvRightFingerprint3.setText("未配置");
        tvPassword.setText("未配置");
        tvPasswordTemp.setText("未配置");
        // 多蓝牙不设置密码、临时密码
        if (isMuiltGroup) {
            // Once hidden, these rows are never made visible again by this method, because
            // isMuiltGroup is set only from the intent.
            llMemberPwdTemp.setVisibility(View.GONE);
            llMemberPwdOffline.setVisibility(View.GONE);
        }
        // 刷新身份证信息
        LockAuthorCodeManager authorCodeManager = new LockAuthorCodeManager();
        // Each credential kind is parsed by a fresh LockAuthorCodeManager from its own member
        // string. For the ID card, one item of code type 0 is enough to mark the single ID card
        // row.
        authorCodeManager.initWithString(OpenModeTypeOnLock.IDCard, member.getIdCode());
        for (LockAuthorCodeItem item : authorCodeManager.getList()) {
            if (item.getCodeType() == 0) {
                tvRightIdcard.setText("已配置");
                break;
            }
        }
        LockAuthorCodeManager authorCodeManager2 = new LockAuthorCodeManager();
        authorCodeManager2.initWithString(OpenModeTypeOnLock.ICCard, member.getIcCode());
        for (LockAuthorCodeItem item : authorCodeManager2.getList()) {
            // An IC item counts only when its code type is 0 and its code is not exactly the
            // ten-character F string. Its order then picks the row: an order of 2 marks
            // tvRightIc2, and an order outside 1 to 3 marks nothing.
            if (item.getCodeType() == 0 && !"FFFFFFFFFF".equals(item.getCode())) {
                if (item.getOrder() == 1) {
                    tvRightIc1.setText("已配置");
                } else if (item.getOrder() == 2) {
                    tvRightIc2.setText("已配置");
                } else if (item.getOrder() == 3) {
                    tvRightIc3.setText("已配置");
                }
            }
        }
        LockAuthorCodeManager authorCodeManager3 = new LockAuthorCodeManager();
        authorCodeManager3.initWithString(OpenModeTypeOnLock.Fringer, member.getFingerprintCode());
        // Fingerprint items use the same order-to-row rule as IC cards, but there is no sentinel
        // comparison, so any item of type 0 with order 1 to 3 marks its row.
        for (LockAuthorCodeItem item : authorCodeManager3.getList()) {
            if (item.getCodeType() == 0) {
                if (item.getOrder() == 1) {
                    tvRightFingerprint1.setText("已配置");
                } else if (item.getOrder() == 2) {
                    tvRightFingerprint2.setText("已配置");
                } else if (item.getOrder() == 3) {
                    tvRightFingerprint3.setText("已配置");
                }
            }
        }
        LockAuthorCodeManager authorCodeManager4 = new LockAuthorCodeManager();
        authorCodeManager4.initWithString(OpenModeTypeOnLock.Password, member.getPinCode());

        // Types split the password string: type 0 marks the fixed password and types 1 to 254 mark
        // the temporary password, in both cases only when the code is not the twelve-character F
        // string. For example, an item of type 5 with any other code sets tvPasswordTemp, while a
        // type-0 item holding the F string leaves tvPassword unconfigured.
        for (LockAuthorCodeItem item : authorCodeManager4.getList()) {
            if (item.getCodeType() == 0 && !"FFFFFFFFFFFF".equals(item.getCode())) {
                tvPassword.setText("已配置");
            } else if (item.getCodeType() >= 1 && item.getCodeType() <= 254 && !"FFFFFFFFFFFF".equals(item.getCode())) {
                tvPasswordTemp.setText("已配置");
            }
        }
    }

    @Override
    public void initListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberAuthorActivity.this.finish();
            }
        });
        iv_blstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the Bluetooth icon opens the Navigation.showCapture screen with the
                // lock's MAC only while no connection exists. When the lock is already connected,
                // the tap does nothing.
                if (!BLEManager.getInstance(MemberAuthorActivity.this).isConnect()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", mSmartlock.getMac());
                    Navigation.showCapture(bundle, 0);
                }
            }
        });
    }

    /**
     * Bound only to the first IC row. It picks the first item of code type 0 in the IC string,
     * whatever its order. Returning true consumes the long press, so the row's click handler,
     * which starts enrollment, does not also fire.
     */
    @OnLongClick(R.id.lin_member_ic1)
    public boolean onLongClickICCard(View v) {
        LockAuthorCodeManager authorCodeManager = new LockAuthorCodeManager();
        authorCodeManager.initWithString(OpenModeTypeOnLock.ICCard, member.getIcCode());
        LockAuthorCodeItem findLockAuthorCodeItem = null;
        for (LockAuthorCodeItem item : authorCodeManager.getList()) {
            if (item.getCodeType() == 0) {
                findLockAuthorCodeItem = item;
                break;
            }
        }
        // With no IC item of type 0, no menu is shown at all.
        if (findLockAuthorCodeItem == null) {
            return true;
        }
        final LockAuthorCodeItem finalFindLockAuthorCodeItem = findLockAuthorCodeItem;
        String[] items = {"删除 IC卡"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the member's IC flag equals 20, the deletion is refused before any
                // connection is attempted, and a message says the card is disabled.
                if (20 == member.getIsIcCode()) {
                    showMsgDialogDelayClose("删除失败\nIC卡被禁用", R.mipmap.icon_wrong, 1500);
                    return;
                }
                // The lock info is read after connecting because the server call needs the SN
                // reported by the lock. If reading it fails, the lock entry is left in place and
                // the user sees a failure message.
                showConnectDialog(mSmartlock.getMac(), new ConnectListener() {
                    @Override
                    public void success(int state, LockManager lockManager) {
                        BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                            @Override
                            public void fail(int identifier, String msg) {
                                showMsg("锁具配置读取失败");
                                showMsgDialogDelayClose("配置获取\n失败", R.mipmap.icon_wrong, 1500);
                            }

                            @Override
                            public void success(int identifier, LockInfoEntity entity) {
                                // The lock entry is addressed by open mode, slot order and user
                                // id, all taken from the item that was chosen when the menu
                                // opened.
                                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().removeAutoInfo(OpenModeTypeOnLock.ICCard, finalFindLockAuthorCodeItem.getOrder(), finalFindLockAuthorCodeItem.getUserId(), new RemoveAutoInfoListener() {
                                    @Override
                                    public void success(int lockIdentifier, Object result) {
                                        // removeItem changes only this local manager. The member's
                                        // IC string is replaced afterwards with the value the
                                        // server returns from setICCard, which receives the lock
                                        // SN, the removed code and the trailing arguments 0 and 1;
                                        // addICCard calls it with 0 and 2.
                                        authorCodeManager.removeItem(finalFindLockAuthorCodeItem);
                                        // 删除
                                        lockApiService.setICCard("", "", 1, member.getIdentityCard(), entity.getSn(), finalFindLockAuthorCodeItem.getCode(), 0, 1).enqueue(new Callback<LockICCodeResponse>() {
                                            @Override
                                            public void onResponse(Call<LockICCodeResponse> call, Response<LockICCodeResponse> response) {
                                                // Success needs both the "0000" code and a result of
                                                // 1. Any other body shows the server's message, and
                                                // a missing body shows an empty reason. The lock
                                                // entry has already been removed in all of these
                                                // cases.
                                                if (response.body() != null && "0000".equals(response.body().getCode())) {
                                                    if (response.body().getResult() == 1) {
                                                        // The member update and the label refresh are posted
                                                        // together to the main thread, so the labels are
                                                        // redrawn from the new string.
                                                        mHandler.post(() -> {
                                                            member.setIcCode(response.body().getIccode());
                                                            refreshConfigStatus();
                                                        });
                                                        showMsgDialogDelayClose("删除成功", R.mipmap.icon_right, 1000);
                                                    } else {
                                                        showMsgDialogDelayClose("删除失败\n" + response.body().getMsg(), R.mipmap.icon_wrong, 1500);
                                                    }
                                                } else {
                                                    showMsgDialogDelayClose("删除失败\n" + (response.body() != null ? response.body().getMsg() : ""), R.mipmap.icon_wrong, 1500);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<LockICCodeResponse> call, Throwable t) {
                                                showMsg("上传授权信息失败");
                                                showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(int lockIdentifier, String msg) {
                                        showMsg("IC卡删除失败 " + msg);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void fail(int identifier, String remark) {

                    }
                });
            }
        });
        builder.show();
        return true;
    }

    /**
     * Shared by the fixed-password row and the temporary-password row. The loop does not break, so
     * when several items match, the last one in the parsed list is the one deleted.
     */
    @OnLongClick({R.id.lin_member_pwd, R.id.lin_member_pwd_temp})
    public boolean onLongClickPwd(final View view) {
        LockAuthorCodeManager authorCodeManager = new LockAuthorCodeManager();
        authorCodeManager.initWithString(OpenModeTypeOnLock.Password, member.getPinCode());
        LockAuthorCodeItem findLockAuthorCodeItem = null;
        for (LockAuthorCodeItem item : authorCodeManager.getList()) {
            if (view.getId() == R.id.lin_member_pwd && item.getCodeType() == 0) {
                findLockAuthorCodeItem = item;
            } else if (view.getId() == R.id.lin_member_pwd_temp && item.getCodeType() >= 1 && item.getCodeType() <= 254) {
                findLockAuthorCodeItem = item;
            }
        }
        if (findLockAuthorCodeItem == null) {
            return true;
        }
        final LockAuthorCodeItem finalFindLockAuthorCodeItem = findLockAuthorCodeItem;
        String[] items = {"删除 密码"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One flag guards both rows: a value of 20 refuses deletion of both fixed and
                // temporary passwords.
                if (20 == member.getIsPinCode()) {
                    showMsgDialogDelayClose("删除失败\n密码被禁用", R.mipmap.icon_wrong, 1500);
                    return;
                }
                // The fixed password is removed from the lock and then from the server. The
                // temporary branch below only calls the server and never connects to the lock.
                if (view.getId() == R.id.lin_member_pwd) {
                    showConnectDialog(mSmartlock.getMac(), new ConnectListener() {
                        @Override
                        public void success(int state, LockManager lockManager) {
                            BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().removeAutoInfo(OpenModeTypeOnLock.Password, finalFindLockAuthorCodeItem.getOrder(), finalFindLockAuthorCodeItem.getUserId(), new RemoveAutoInfoListener() {
                                @Override
                                public void success(int identifier, Object result) {
                                    // Uses the serial number stored on mSmartlock rather than an
                                    // SN read from the lock. The stored code is converted with
                                    // PasswordUtils.asciiToPwd before sending, and the argument
                                    // that addPassword sets to 0 is 256 here.
                                    lockApiService.setLockPassword("", "", 1, member.getIdentityCard(), mSmartlock.getSerialNo(), PasswordUtils.asciiToPwd(finalFindLockAuthorCodeItem.getCode()), 256, 0, 0).enqueue(new Callback<SetPasswordResponse>() {
                                        @Override
                                        public void onResponse(Call<SetPasswordResponse> call, Response<SetPasswordResponse> response) {
                                            if (response.body() != null && "0000".equals(response.body().getCode())) {
                                                if (1 == response.body().getResult()) {
                                                    // member is updated on the callback thread and only
                                                    // the refresh is posted. The temporary branch does
                                                    // both inside the posted block.
                                                    member.setPinCode(response.body().getPincode());
                                                    mHandler.post(() -> refreshConfigStatus());
                                                    showMsgDialogDelayClose("删除成功", R.mipmap.icon_right, 1000);
                                                } else {
                                                    Log.i(TAG, "上传授权信息失败");
                                                    showMsg("上传授权信息失败");
                                                    showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                                }
                                            } else {
                                                Log.i(TAG, "上传授权信息失败");
                                                showMsg("上传授权信息失败");
                                                showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<SetPasswordResponse> call, Throwable t) {
                                            Log.i(TAG, "上传授权信息失败");
                                            showMsg("上传授权信息失败");
                                            showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                        }
                                    });
                                }

                                @Override
                                public void fail(int identifier, String msg) {
                                    showMsg("密码删除失败 " + msg);
                                }
                            });
                        }

                        @Override
                        public void fail(int identifier, String remark) {

                        }
                    });
                } else {
                    // Sends the same deletion request as the fixed branch, including the 256
                    // argument, but with no Bluetooth step, so it works without a lock connection.
                    lockApiService.setLockPassword("", "", 1, member.getIdentityCard(), mSmartlock.getSerialNo(), PasswordUtils.asciiToPwd(finalFindLockAuthorCodeItem.getCode()), 256, 0, 0).enqueue(new Callback<SetPasswordResponse>() {
                        @Override
                        public void onResponse(Call<SetPasswordResponse> call, Response<SetPasswordResponse> response) {
                            if (response.body() != null && "0000".equals(response.body().getCode())) {
                                if (1 == response.body().getResult()) {
                                    mHandler.post(() -> {
                                        member.setPinCode(response.body().getPincode());
                                        refreshConfigStatus();
                                    });
                                    showMsgDialogDelayClose("删除成功", R.mipmap.icon_right, 1000);
                                } else {
                                    Log.i(TAG, "上传授权信息失败");
                                    showMsg("上传授权信息失败");
                                    showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                }
                            } else {
                                Log.i(TAG, "上传授权信息失败");
                                showMsg("上传授权信息失败");
                                showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                            }
                        }

                        @Override
                        public void onFailure(Call<SetPasswordResponse> call, Throwable t) {
                            Log.i(TAG, "上传授权信息失败");
                            showMsg("上传授权信息失败");
                            showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                        }
                    });
                }
            }
        });
        builder.show();
        return true;
    }

    /**
     * Maps the pressed row to slot order 1, 2 or 3. Order 0 is a fallback that matches only if the
     * fingerprint string holds an item with order 0.
     */
    @OnLongClick({R.id.lin_member_fingerprint1, R.id.lin_member_fingerprint2, R.id.lin_member_fingerprint3})
    public boolean onLongClickFingerprint(View view) {
        int order = 0;
        switch (view.getId()) {
            case R.id.lin_member_fingerprint1:
                order = 1;
                break;
            case R.id.lin_member_fingerprint2:
                order = 2;
                break;
            case R.id.lin_member_fingerprint3:
                order = 3;
                break;
            default:
                order = 0;
                break;
        }
        LockAuthorCodeManager authorCodeManager = new LockAuthorCodeManager();
        authorCodeManager.initWithString(OpenModeTypeOnLock.Fringer, member.getFingerprintCode());
        LockAuthorCodeItem findLockAuthorCodeItem = null;
        ArrayList<LockAuthorCodeItem> list = authorCodeManager.getList();
        // Needs both code type 0 and the row's order. There is no break, so when duplicates exist
        // the last matching item wins.
        for (LockAuthorCodeItem item : list) {
            if (item.getCodeType() == 0 && item.getOrder() == order) {
                findLockAuthorCodeItem = item;
            }
        }
        if (findLockAuthorCodeItem == null) {
            return true;
        }
        final LockAuthorCodeItem finalFindLockAuthorCodeItem = findLockAuthorCodeItem;
        String[] items = {"删除 指纹" + order};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fingerprint flag of 20 refuses the deletion before connecting.
                if (20 == member.getIsFingerprintCode()) {
                    showMsgDialogDelayClose("删除失败\n指纹被禁用", R.mipmap.icon_wrong, 1500);
                    return;
                }
                showConnectDialog(mSmartlock.getMac(), new ConnectListener() {
                    @Override
                    public void success(int state, LockManager lockManager) {
                        // Unlike IC deletion, no lock info is read first. The server call below
                        // uses the stored serial number, so the lock's SN is not needed.
                        BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().removeAutoInfo(OpenModeTypeOnLock.Fringer, finalFindLockAuthorCodeItem.getOrder(), finalFindLockAuthorCodeItem.getUserId(), new RemoveAutoInfoListener() {
                            @Override
                            public void success(int lockIdentifier, Object result) {
                                // After the lock confirms the removal, the fingerprint string is
                                // rebuilt from the remaining items. This rebuilt string, not a
                                // server value, becomes the member's new fingerprint code.
                                authorCodeManager.removeItem(finalFindLockAuthorCodeItem);
                                String figerprintStr = authorCodeManager.toString(false);
                                // changeInfo receives all four code strings. Only the fingerprint
                                // one is new; the password, IC and ID strings are sent as the
                                // member currently holds them.
                                service.member_smartlock_changeInfo(mSmartlock.getSerialNo(), member.getMemberId(), member.getPinCode(), figerprintStr
                                        , member.getIcCode(), member.getIdCode()).enqueue(new Callback<Result_Api>() {
                                    @Override
                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                        // Only a body with isSuccess counts as success. member
                                        // takes the locally built string rather than a value from
                                        // the server.
                                        if (response.body() == null || !response.body().isSuccess()) {
                                            showMsgDialogDelayClose("删除失败", R.mipmap.icon_wrong, 1500);
                                            return;
                                        }
                                        Log.i(TAG, "上传授权信息成功");
                                        mHandler.post(() -> {
                                            member.setFingerprintCode(figerprintStr);
                                            refreshConfigStatus();
                                        });
                                        showMsgDialogDelayClose("删除成功", R.mipmap.icon_right, 1000);
                                    }

                                    @Override
                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                        Log.i(TAG, "上传授权信息失败");
                                        showMsg("上传授权信息失败");
                                        showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                    }
                                });
                            }

                            @Override
                            public void fail(int identifier, String msg) {
                                showMsg("指纹删除失败 " + msg);
                            }
                        });
                    }

                    @Override
                    public void fail(int identifier, String remark) {

                    }
                });
            }
        });
        builder.show();
        return true;
    }

    /**
     * Enrollment entry point for the ID card, IC and fingerprint rows. A tap on the second or
     * third fingerprint row passes that slot number to addFingerprint.
     */
    @OnClick({R.id.lin_member_idcard, R.id.lin_member_ic1, R.id.lin_member_ic2, R.id.lin_member_ic3, R.id.lin_member_fingerprint1, R.id.lin_member_fingerprint2, R.id.lin_member_fingerprint3})
    public void onAddClick(View view) {
        // When disconnected, the method connects and then calls itself with the same view. The
        // connection check runs again on that call, so enrollment starts only when BLEManager
        // reports a connection.
        if (!BLEManager.getInstance(this).isConnect()) {
            showConnectDialog(mSmartlock.getMac(), new ConnectListener() {
                @Override
                public void success(int state, LockManager lockManager) {
                    // 连接成功
                    onAddClick(view);
                }

                @Override
                public void fail(int identifier, String remark) {
                }
            });
            return;
        }
        int id = view.getId();
        // 身份证
        if (id == R.id.lin_member_idcard) {
            addIdcard();
            // 指纹
        } else if (id == R.id.lin_member_fingerprint1) {
            addFingerprint(1);
        } else if (id == R.id.lin_member_fingerprint2) {
            addFingerprint(2);
        } else if (id == R.id.lin_member_fingerprint3) {
            addFingerprint(3);
        } else if (id == R.id.lin_member_ic1) {
            addICCard();
        }
    }

    /**
     * No connection check here. addPassword connects only after the user has typed a password and
     * confirmed it.
     */
    @OnClick(R.id.lin_member_pwd)
    public void onClickAddPwd(View v) {
        addPassword();
    }

    /**
     * The generated password comes only from the server and is shown once in a dialog. It is not
     * stored on the member and not written to the lock from this screen.
     */
    @OnClick(R.id.lin_member_pwd_offline)
    public void onClickGeneratorOfflinePwd(View v) {
        String[] items = {"1次（5分钟）", "1次（15分钟）", "1次（30分钟）", "不限次（2小时）", "不限次（12小时）", "不限次（24小时）"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择密码类型");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String desc = "";
                // These defaults are the values for option 0, so that case only has to set the
                // description.
                int limitTime = 5;
                int frequencyMode = 0;
                switch (which) {
                    case 0: // 5分钟一次
                        desc = "密码可使用1次，有效时间5分钟";
                        limitTime = 5;
                        break;
                    case 1: //15分钟一次
                        desc = "密码可使用1次，有效时间15分钟";
                        limitTime = 15;
                        break;
                    case 2: // 30分钟一次
                        desc = "密码可使用1次，有效时间30分钟";
                        limitTime = 30;
                        break;
                    // Options 3 to 5 switch frequencyMode to 1 and send limitTime 4, 24 or 48 for
                    // the 2, 12 and 24 hour labels. The single-use options send 5, 15 or 30 with
                    // frequencyMode 0. The values are passed to the server as they are.
                    case 3: // 2小时多次
                        desc = "该密码在2小时内可不限次数使用";
                        frequencyMode = 1;
                        limitTime = 4;
                        break;
                    case 4: // 12小时多次
                        desc = "该密码在12小时内可不限次数使用";
                        frequencyMode = 1;
                        limitTime = 24;
                        break;
                    case 5: // 24小时多次
                        desc = "该密码在24小时内可不限次数使用";
                        frequencyMode = 1;
                        limitTime = 48;
                        break;
                }

                String finalDesc = desc;
                // The first argument is the current time in epoch milliseconds as a decimal
                // string. The request identifies the member by mobile number and the lock by its
                // stored serial number.
                lockApiService.getTempPassword("" + new Date().getTime(), "", 1, member.getMobile(), mSmartlock.getSerialNo(), frequencyMode, limitTime, 1).enqueue(new Callback<PasswordTempResponse>() {
                    @Override
                    public void onResponse(Call<PasswordTempResponse> call, Response<PasswordTempResponse> response) {
                        // Anything other than a body with code "0000" gives the same short toast
                        // as a network failure, and no password dialog is opened.
                        if (response == null || response.body() == null || !"0000".equals(response.body().getCode())) {
                            ToastUtils.showShort("网络错误,生成失败");
                            return;
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MemberAuthorActivity.this);
                            View view = LayoutInflater.from(MemberAuthorActivity.this).inflate(R.layout.dialog_show_password, null);
                            TextView tvPassword = view.findViewById(R.id.dialog_tv_random_pwd);
                            TextView tvDesc = view.findViewById(R.id.dialog_tv_description);
                            tvPassword.setText(response.body().getPassword());
                            tvDesc.setText(finalDesc);
                            builder.setView(view);
                            builder.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PasswordTempResponse> call, Throwable t) {
                        ToastUtils.showShort("网络错误,生成失败");
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * Temporary passwords are only registered with the server here. Nothing is written to the lock
     * over Bluetooth, so no connection is needed.
     */
    @OnClick(R.id.lin_member_pwd_temp)
    public void onClickAddTempPwd(View v) {
        MemberAddTempPasswordDialog memberAddTempPasswordDialog = new MemberAddTempPasswordDialog(this, R.style.HouseListDialog);
        memberAddTempPasswordDialog.setSetMemberTempPasswordListener(new SetMemberTempPasswordListener() {
            @Override
            public void inputCompelete(String pwdTemp, int position) {
                // The dialog's position value goes into the argument that holds 0 for the fixed
                // password and 256 for deletions. The first argument is again the current time in
                // milliseconds.
                lockApiService.setLockPassword("" + new Date().getTime(), "", 1, member.getIdentityCard(), mSmartlock.getSerialNo(), pwdTemp, position, 0, 1).enqueue(new Callback<SetPasswordResponse>() {
                    @Override
                    public void onResponse(Call<SetPasswordResponse> call, Response<SetPasswordResponse> response) {
                        if (response.body() != null && "0000".equals(response.body().getCode())) {
                            if (response.body().getResult() == 1) {
                                showMsgDialogDelayClose("下发成功", R.mipmap.icon_right, 1000);
                                // The pin code in the response is not used. The member is reloaded
                                // from the server instead, and getMemberAuthor refreshes the
                                // labels when the reload arrives.
                                getMemberAuthor();
                                mHandler.post(() -> {
                                    if (memberAddTempPasswordDialog != null && memberAddTempPasswordDialog.isShowing()) {
                                        memberAddTempPasswordDialog.dismiss();
                                    }
                                });
                            } else {
                                showMsgDialogDelayClose("下发失败\n" + response.body().getMsg(), R.mipmap.icon_wrong, 1500);
                            }
                        } else {
                            showMsgDialogDelayClose("下发失败\n" + (response.body() != null ? response.body().getMsg() : ""), R.mipmap.icon_wrong, 1500);
                        }
                    }

                    @Override
                    public void onFailure(Call<SetPasswordResponse> call, Throwable t) {
                        showMsgDialogDelayClose("下发失败\n请重试", R.mipmap.icon_wrong, 1500);
                    }
                });
            }
        });
        memberAddTempPasswordDialog.show();
    }

    /**
     * Blocks on a synchronous Retrofit call, so it must not run on the main thread, where Android
     * refuses network access. A missing body, a missing server time or an IOException all fall
     * back to the device clock, while any other exception propagates to the caller.
     */
    @Override
    protected long getServerTime() {
        Response<Result_Api<Long>> timeResponse = null;
        try {
            timeResponse = service.getSystemTime().execute();
            if (timeResponse.body() == null || timeResponse.body().getServerTime() == null) {
                return new Date().getTime();
            }
            return timeResponse.body().getServerTime();
        } catch (IOException e) {
            e.printStackTrace();
            return new Date().getTime();
        }
    }

    private void showWaitingDialog(String showMsg) {
        // Dialogs can only be built on the main thread. When called from a Bluetooth or pool
        // thread, the same call is posted to mHandler and repeated there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            // Any dialog still showing is dismissed first, so a later stage message, such as the
            // one for writing authorization, replaces the earlier prompt instead of stacking a
            // second dialog.
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setTitle("提示");
            waitingDialog.setMessage(showMsg);
            waitingDialog.setIndeterminate(true);
            waitingDialog.setCancelable(false);
            waitingDialog.show();
        } else {
            mHandler.post(() -> {
                showWaitingDialog(showMsg);
            });
        }
    }

    private void dismissWaittingDialog() {
        // Same thread hop as showWaitingDialog. Dismissing when no dialog exists, or when it is
        // already closed, does nothing.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        } else {
            mHandler.post(() -> {
                dismissWaittingDialog();
            });
        }
    }

    public void showMsgDialogDelayClose(final String msg, final int imgResId, final int delayMillis) {
        // Shows the loading overlay with the message and icon, then schedules its hiding after
        // delayMillis. Callers use 1000 ms for successes and 1500 ms for failures.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            LoadingUtil.showLoading(this, msg, imgResId);
            mHandler.postDelayed(() -> {
                LoadingUtil.hideLoading();
            }, delayMillis);
        } else {
            mHandler.post(() -> {
                showMsgDialogDelayClose(msg, imgResId, delayMillis);
            });
        }
    }

    /**
     * The dialog's listener holds the whole flow: server registration, then one batch write to the
     * lock, then closing the dialog through closeAddDialog on success or on a lock failure. Server
     * failures leave the dialog open.
     */
    private void addPassword() {
        MemberAddPasswordDialog memberAddPasswordDialog = new MemberAddPasswordDialog(this, R.style.HouseListDialog);
        memberAddPasswordDialog.setSetMemberPasswordListener(new SetMemberPasswordListener() {
            @Override
            public void inputCompelete(String pwd) {
                // If the link is down, the method connects and retries itself on the same listener
                // 500 ms after a successful connection, with the password the user already typed.
                if (!BLEManager.getInstance(MemberAuthorActivity.this).isConnect()) {
                    showConnectDialog(mSmartlock.getMac(), new ConnectListener() {
                        @Override
                        public void success(int state, LockManager lockManager) {
                            mHandler.postDelayed(() -> {
                                inputCompelete(pwd);
                            }, 500);
                        }

                        @Override
                        public void fail(int identifier, String remark) {
                        }
                    });
                    return;
                }

                // Runs on the pool because getServerTime blocks on the network before the lock
                // info is requested.
                ThreadPoolManager.getInstance().execute(() -> {
                    Long serverTime = getServerTime();
                    BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                        @Override
                        public void fail(int identifier, String msg) {
                            Log.i(TAG, "获取锁配置信息失败");
                            showMsg("获取锁配置信息失败");
                            closeAddDialog();
                            showMsgDialogDelayClose("获取配置\n失败", R.mipmap.icon_wrong, 1500);
                        }

                        // The server is updated first, using the SN read from the lock and 0 in
                        // the slot argument. Only a "0000" code with result 1 continues to the
                        // Bluetooth write.
                        @Override
                        public void success(int identifier, LockInfoEntity entity) {
                            // 向禁开服务器更新授权
                            lockApiService.setLockPassword("", "", 1, member.getIdentityCard(), entity.getSn(), pwd, 0, 0, 1).enqueue(new Callback<SetPasswordResponse>() {
                                @Override
                                public void onResponse(Call<SetPasswordResponse> call, Response<SetPasswordResponse> response) {
                                    if (response.body() == null || !"0000".equals(response.body().getCode())) {
                                        showMsgDialogDelayClose("配置失败\n" + (response.body() != null ? response.body().getMsg() : ""), R.mipmap.icon_wrong, 1500);
                                        return;
                                    }
                                    if (response.body().getResult() != 1) {
                                        showMsgDialogDelayClose("配置失败\n" + response.body().getMsg(), R.mipmap.icon_wrong, 1500);
                                        return;
                                    }
                                    // The member's pin code is replaced before the lock write. If
                                    // that write then fails, the member and the server already
                                    // hold the new pin while the lock does not.
                                    member.setPinCode(response.body().getPincode());
                                    // The record copies every code string and flag from member, so
                                    // the lock receives the member's complete authorization with
                                    // the new pin, not just the password.
                                    List<UserAccreditItem> authList = new ArrayList<>();

                                    UserAccreditItem userAccreditItem = new UserAccreditItem();
                                    userAccreditItem.setUserId(member.getMemberId());
                                    userAccreditItem.setIsPinCode(member.getIsPinCode());
                                    userAccreditItem.setIsFingerprintCode(member.getIsFingerprintCode());
                                    userAccreditItem.setIsIcCode(member.getIsIcCode());
                                    userAccreditItem.setPinCode(member.getPinCode());
                                    userAccreditItem.setFingerprintCode(member.getFingerprintCode());
                                    userAccreditItem.setIcCode(member.getIcCode());
                                    userAccreditItem.setIdCode(member.getIdCode());
                                    userAccreditItem.setStatus(member.getStatus());
                                    userAccreditItem.setUseStartTime(member.getUseStartTime());
                                    userAccreditItem.setUseEndTime(member.getUseEndTime());
                                    userAccreditItem.setAuthenticationTime(member.getAuthenticationTime());
                                    userAccreditItem.setNextVerifyTime(member.getNextVerifyTime());
                                    userAccreditItem.setFrequency(member.getFrequency());
                                    userAccreditItem.setFrequencyMode(member.getFrequencyMode());
                                    userAccreditItem.setUserType(member.getUserType());

                                    authList.add(userAccreditItem);
                                    Log.i(TAG, "写入授权");
                                    // The write is keyed to the accredit time the lock just
                                    // reported, the server time fetched before the lock info was
                                    // read, and the member's alert id.
                                    BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().batchWriteAuthInfo(authList, entity.getAccreditTime(), serverTime, member.getAlertid(), new WriteAuthInfoListener() {
                                        @Override
                                        public void success(int identifier, Object result) {
                                            Log.i(TAG, "写入成功");
                                            mHandler.post(() -> refreshConfigStatus());
                                            closeAddDialog();
                                            showMsgDialogDelayClose("配置成功", R.mipmap.icon_right, 1000);
                                        }

                                        @Override
                                        public void fail(int identifier, String msg) {
                                            Log.i(TAG, "写入失败 " + identifier + msg);
                                            showMsg("写入失败 " + identifier + msg);
                                            closeAddDialog();
                                            showMsgDialogDelayClose("配置失败\n请重试", R.mipmap.icon_wrong, 1500);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Call<SetPasswordResponse> call, Throwable t) {
                                    showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                }
                            });
                        }
                    });
                });
            }

            // Posted because the lock callbacks that call it may not run on the main thread. It
            // checks isShowing, so calling it after the user already closed the dialog is
            // harmless.
            public void closeAddDialog() {
                mHandler.post(() -> {
                    if (memberAddPasswordDialog != null && memberAddPasswordDialog.isShowing()) {
                        memberAddPasswordDialog.dismiss();
                    }
                });
            }
        });
        memberAddPasswordDialog.show();
    }

    private void addIdcard() {
        // The fixed argument string is handed to readIDCard as it is. The waiting dialog stays up
        // until stopRead or a later message replaces it.
        showWaitingDialog("请刷身份证...");
        // 读取DN码
        BLEManager.getInstance(this).getLockManager().readIDCard("1111111111", new ReadIDCardListener() {
            private void stopRead() {
                dismissWaittingDialog();
                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().stopReadIDCard(new StopReadIDCardListener() {
                    @Override
                    public void fail(int identifier, String msg) {

                    }

                    @Override
                    public void success(int lockIdentifier, Object result) {

                    }
                });
            }

            @Override
            public void success(int code, IdCard idCard) {
                // A card read without a DN is rejected and the reader is stopped; nothing is sent
                // to the server or the lock.
                if (TextUtils.isEmpty(idCard.getDn())) {
                    showMsg("读取失败 DN码为空");
                    showMsgDialogDelayClose("读取失败", R.mipmap.icon_wrong, 1500);
                    stopRead();
                    return;
                }

                // The reader is stopped before the number check, so reading ends whether or not
                // the card belongs to this member.
                stopRead();
                // Only a card whose number equals the member's identity number, with letters
                // compared ignoring case, continues to registration.
                if (!member.getIdentityCard().equalsIgnoreCase(idCard.getNumber())) {
                    showMsgDialogDelayClose("身份证号码不一致", R.mipmap.icon_wrong, 1500);
                } else {
                    // Server time is fetched before the lock info and reused for the batch write.
                    // It blocks on whichever thread delivers the read callback.
                    Long serverTime = getServerTime();
                    BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                // setIdCodeDN receives the lock SN, the cardholder name from the
                                // card, the value 20 and the DN. Only a "0000" code with result 1
                                // goes on to the Bluetooth write.
                                @Override
                                public void success(int code, LockInfoEntity lockInfoEntity) {
                                    // 向禁开服务器更新授权
                                    lockApiService.setIdCodeDN("", "", 1, member.getIdentityCard(), lockInfoEntity.getSn(), idCard.getName(), 20, idCard.getDn()).enqueue(new Callback<LockIDCodeResponse>() {
                                        @Override
                                        public void onResponse(Call<LockIDCodeResponse> call, Response<LockIDCodeResponse> response) {
                                            if (response.body() != null && "0000".equals(response.body().getCode())) {
                                                if (response.body().getResult() == 1) {
                                                    String idcode = response.body().getIdcode();
                                                    member.setIdCode(idcode);
                                                    List<UserAccreditItem> authList = new ArrayList<>();

                                                    UserAccreditItem userAccreditItem = new UserAccreditItem();
                                                    userAccreditItem.setUserId(member.getMemberId());
                                                    userAccreditItem.setIsPinCode(member.getIsPinCode());
                                                    userAccreditItem.setIsFingerprintCode(member.getIsFingerprintCode());
                                                    userAccreditItem.setIsIcCode(member.getIsIcCode());
                                                    userAccreditItem.setPinCode(member.getPinCode());
                                                    userAccreditItem.setFingerprintCode(member.getFingerprintCode());
                                                    userAccreditItem.setIcCode(member.getIcCode());
                                                    // The ID string returned by the server goes straight
                                                    // into the record. All the other fields come from
                                                    // member, which was just updated with the same
                                                    // value.
                                                    userAccreditItem.setIdCode(idcode);
                                                    userAccreditItem.setStatus(member.getStatus());
                                                    userAccreditItem.setUseStartTime(member.getUseStartTime());
                                                    userAccreditItem.setUseEndTime(member.getUseEndTime());
                                                    userAccreditItem.setAuthenticationTime(member.getAuthenticationTime());
                                                    userAccreditItem.setNextVerifyTime(member.getNextVerifyTime());
                                                    userAccreditItem.setFrequency(member.getFrequency());
                                                    userAccreditItem.setFrequencyMode(member.getFrequencyMode());
                                                    userAccreditItem.setUserType(member.getUserType());

                                                    authList.add(userAccreditItem);
                                                    Log.i(TAG, "写入DN码");
                                                    BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().batchWriteAuthInfo(authList, lockInfoEntity.getAccreditTime(), serverTime, member.getAlertid(), new WriteAuthInfoListener() {
                                                                @Override
                                                                public void success(int identifier, Object result) {
                                                                    Log.i(TAG, "DN码写入成功");
                                                                    showMsgDialogDelayClose("配置成功", R.mipmap.icon_right, 1000);
                                                                    // After a successful write, the member is also
                                                                    // reloaded from the server. Both the reload and the
                                                                    // posted refresh redraw the labels.
                                                                    getMemberAuthor();
                                                                    mHandler.post(() -> refreshConfigStatus());
                                                                }

                                                                @Override
                                                                public void fail(int identifier, String msg) {
                                                                    Log.i(TAG, "DN码写入失败 " + identifier + msg);
                                                                    showMsg("DN码写入失败 " + identifier + msg);
                                                                    showMsgDialogDelayClose("配置失败\n请重试", R.mipmap.icon_wrong, 1500);
                                                                }
                                                            }
                                                    );
                                                } else{
                                                    showMsgDialogDelayClose("配置失败\n" + response.body().getMsg(), R.mipmap.icon_wrong, 1500);
                                                }
                                            } else{
                                                showMsgDialogDelayClose("配置失败\n" + (response.body() != null ? response.body().getMsg() : ""), R.mipmap.icon_wrong, 1500);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<LockIDCodeResponse> call, Throwable t) {
                                            showMsg("上传授权信息失败");
                                            showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                        }
                                    });
                                }

                                @Override
                                public void fail(int code, String message) {
                                    Log.i(TAG, "获取锁信息失败");
                                    showMsg("获取锁信息失败");
                                    showMsgDialogDelayClose("获取锁信息失败\n请重试", R.mipmap.icon_wrong, 1500);
                                }
                            }

                    );
                }
            }

            @Override
            public void fail(int code, String message) {
                showMsg("读取失败 " + message);
                showMsgDialogDelayClose("读取失败", R.mipmap.icon_wrong, 1500);
                stopRead();
            }
        });
    }

    /*
     * @Method: addICCard 添加IC卡
     */
    private void addICCard() {
        // The same reader API serves IC cards and fingerprints: this flow starts it with 1,
        // addFingerprint starts it with 2. Every exit path below calls stopICFingerprint so the
        // reader is turned off.
        showWaitingDialog("请录入IC卡...");
        // 读取IC卡
        BLEManager.getInstance(this).getLockManager().readICCardFingerprint(1, new ReadICCardFingerprintListener() {
            @Override
            public void success(int lockIdentifier, Object result) {
                // The start call only arms the reader. The card bytes arrive through this query,
                // and its failure branch also handles a card the lock reports as already present.
                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                    @Override
                    public void success(int lockIdentifier, byte[] data) {
                        Log.i(TAG, "IC卡读取成功 data=" + ByteUtils.byteToString(data));
                        showWaitingDialog("正在写入授权信息...");
                        BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                            @Override
                            public void success(int code, LockInfoEntity entity) {
                                // Blocking server-time call made inside the lock-info callback.
                                // Its value is used for the batch write after the lock info is
                                // read again.
                                Long serverTime = getServerTime();
                                // 向禁开服务器更新授权
                                lockApiService.setICCard("", "", 1, member.getIdentityCard(), entity.getSn(), ByteUtils.byteToString(data), 0, 2).enqueue(new Callback<LockICCodeResponse>() {
                                    @Override
                                    public void onResponse(Call<LockICCodeResponse> call, Response<LockICCodeResponse> response) {
                                        if (response.body() != null && "0000".equals(response.body().getCode())) {
                                            if (response.body().getResult() == 1) {
                                                // The IC string returned by the server is stored and
                                                // the labels are refreshed before the lock write, so
                                                // the row shows as configured even if the Bluetooth
                                                // write then fails.
                                                member.setIcCode(response.body().getIccode());
                                                refreshConfigStatus();
                                                int userSerialNumber = member.getMemberId();
                                                List<UserAccreditItem> authList = new ArrayList<>();
                                                UserAccreditItem userAccreditItem = new UserAccreditItem();
                                                userAccreditItem.setUserId(userSerialNumber);
                                                userAccreditItem.setIsPinCode(member.getIsPinCode());
                                                userAccreditItem.setIsFingerprintCode(member.getIsFingerprintCode());
                                                userAccreditItem.setIsIcCode(member.getIsIcCode());
                                                userAccreditItem.setPinCode(member.getPinCode());
                                                userAccreditItem.setFingerprintCode(member.getFingerprintCode());
                                                userAccreditItem.setIcCode(member.getIcCode());
                                                userAccreditItem.setIdCode(member.getIdCode());
                                                userAccreditItem.setStatus(member.getStatus());
                                                userAccreditItem.setUseStartTime(member.getUseStartTime());
                                                userAccreditItem.setUseEndTime(member.getUseEndTime());
                                                userAccreditItem.setAuthenticationTime(member.getAuthenticationTime());
                                                userAccreditItem.setNextVerifyTime(member.getNextVerifyTime());
                                                userAccreditItem.setFrequency(member.getFrequency());
                                                userAccreditItem.setFrequencyMode(member.getFrequencyMode());
                                                userAccreditItem.setUserType(member.getUserType());

                                                // The record is built before the second lock-info
                                                // read. Only the accredit time comes from that read;
                                                // the server time was taken earlier.
                                                authList.add(userAccreditItem);
                                                //重新读取一次锁具上的授权验证时间
                                                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                                                    @Override
                                                    public void success(int code, LockInfoEntity lockInfoEntity) {
                                                        BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().batchWriteAuthInfo(authList, lockInfoEntity.getAccreditTime(), serverTime, member.getAlertid(), new WriteAuthInfoListener() {
                                                                    @Override
                                                                    public void success(int identifier, Object result) {
                                                                        // Success closes the waiting dialog, stops the
                                                                        // reader and then shows the result. The member
                                                                        // reload that the ID card flow does is not done
                                                                        // here.
                                                                        dismissWaittingDialog();
                                                                        Log.i(TAG, "IC卡写入成功 serialNumber=" + userSerialNumber);
                                                                        stopICFingerprint();
                                                                        showMsgDialogDelayClose("配置成功", R.mipmap.icon_right, 1500);
                                                                    }

                                                                    @Override
                                                                    public void fail(int identifier, String msg) {
                                                                        stopICFingerprint();
                                                                        showMsgDialogDelayClose("配置失败\n" + msg, R.mipmap.icon_wrong, 1500);
                                                                        Log.i(TAG, "IC卡写入失败 " + msg);
                                                                        dismissWaittingDialog();
                                                                    }
                                                                }
                                                        );
                                                    }

                                                    @Override
                                                    public void fail(int code, String message) {
                                                        stopICFingerprint();
                                                        showMsgDialogDelayClose("获取锁信息失败", R.mipmap.icon_wrong, 1500);
                                                        Log.i(TAG, "获取锁信息失败 " + message);
                                                        dismissWaittingDialog();
                                                    }
                                                });
                                            } else {
                                                showMsgDialogDelayClose(response.body().getMsg(), R.mipmap.icon_wrong, 1500);
                                                stopICFingerprint();
                                                dismissWaittingDialog();
                                            }
                                        } else {
                                            showMsgDialogDelayClose("上传授权失败\n" + (response.body() != null ? response.body().getMsg() : ""), R.mipmap.icon_wrong, 1500);
                                            stopICFingerprint();
                                            dismissWaittingDialog();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<LockICCodeResponse> call, Throwable t) {
                                        showMsg("上传授权信息失败");
                                        showMsgDialogDelayClose("网络错误\n请重试", R.mipmap.icon_wrong, 1500);
                                        stopICFingerprint();
                                        dismissWaittingDialog();
                                    }
                                });
                            }

                            @Override
                            public void fail(int code, String message) {
                                stopICFingerprint();
                                showMsgDialogDelayClose("读取配置失败", R.mipmap.icon_wrong, 1500);
                                dismissWaittingDialog();
                                Log.i(TAG, "读取配置失败");
                            }
                        });
                    }

                    @Override
                    public void fail(int identifier, String msg) {
                        dismissWaittingDialog();
                        stopICFingerprint();
                        // Identifier 19 from the query is shown as a card that already exists; any
                        // other identifier shows the reader's message.
                        if (identifier == 19) {
                            showMsgDialogDelayClose("IC卡已存在", R.mipmap.icon_wrong, 1500);
                            Log.i(TAG, "IC卡已经存在");
                        } else {
                            showMsgDialogDelayClose("读取IC卡失败 " + msg, R.mipmap.icon_wrong, 1500);
                            Log.i(TAG, "查询录入IC卡失败");
                        }
                    }
                });
            }

            @Override
            public void fail(int identifier, String msg) {
                dismissWaittingDialog();
                showMsgDialogDelayClose("读取IC卡失败 " + msg, R.mipmap.icon_wrong, 1500);
                Log.i(TAG, "读取IC卡失败");
                stopICFingerprint();
            }

            // Stops the reader. Both outcomes are ignored, so a failed stop leaves no trace on
            // screen.
            private void stopICFingerprint() {
                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
                    @Override
                    public void fail(int identifier, String msg) {

                    }

                    @Override
                    public void success(int lockIdentifier, Object result) {

                    }
                });
            }
        });
    }

    /*
     * @Method: addFingerprint 添加指纹
     * @param order 指纹序号（1-3）
     */
    private void addFingerprint(final int order) {
        // Fingerprints are not sent to the server by code: the new fingerprint string is built
        // locally, written to the lock, and only then saved with changeInfo. If saving fails, the
        // previous string is written back to the lock.
        showWaitingDialog("请录入指纹...");
        // 读取指纹
        BLEManager.getInstance(this).getLockManager().readICCardFingerprint(2, new ReadICCardFingerprintListener() {
            @Override
            public void success(int lockIdentifier, Object result) {
                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                    @Override
                    public void success(int lockIdentifier, byte[] data) {
                        Log.i(TAG, "指纹读取成功 data=" + ByteUtils.byteToString(data));
                        showWaitingDialog("正在写入授权信息...");
                        // Server time is read here, on the query callback's thread, before the
                        // record is built.
                        int userSerialNumber = member.getMemberId();
                        Long serverTime = getServerTime();
                        // 创建授权内容
                        LockAuthorCodeManager authorCodeManager = new LockAuthorCodeManager();
                        // Whatever item already sits in the requested slot, of any code type, is
                        // removed and replaced by the new template. For example, re-enrolling slot
                        // 2 drops the old order-2 item and adds one with the new code, code type 0
                        // and this member's id.
                        authorCodeManager.initWithString(OpenModeTypeOnLock.Fringer, member.getFingerprintCode());
                        LockAuthorCodeItem findLockAuthorCodeItem = null;
                        Iterator<LockAuthorCodeItem> iterator = authorCodeManager.getList().iterator();
                        while (iterator.hasNext()) {
                            LockAuthorCodeItem item = iterator.next();
                            if (item.getOrder() == order) {
                                findLockAuthorCodeItem = item;
                                break;
                            }
                        }
                        if (findLockAuthorCodeItem != null) {
                            authorCodeManager.removeItem(findLockAuthorCodeItem.getOrder());
                        }
                        LockAuthorCodeItem item = new LockAuthorCodeItem();
                        item.setCode(ByteUtils.byteToString(data));
                        item.setCodeType(0);
                        item.setOpenModeOnLock(OpenModeTypeOnLock.Fringer);
                        item.setOrder(order);
                        // The new item gets two zero reserved bytes. The string from
                        // toString(false) is what both the lock record and changeInfo receive.
                        item.setReserved(new byte[]{0x00, 0x00});
                        item.setUserId(member.getMemberId());
                        authorCodeManager.addItem(item);
                        String figerprintStr = authorCodeManager.toString(false);

                        List<UserAccreditItem> authList = new ArrayList<>();
                        // 新建授权
                        UserAccreditItem userAccreditItem = new UserAccreditItem();
                        userAccreditItem.setUserId(userSerialNumber);
                        userAccreditItem.setIsPinCode(member.getIsPinCode());
                        userAccreditItem.setIsFingerprintCode(member.getIsFingerprintCode());
                        userAccreditItem.setIsIcCode(member.getIsIcCode());
                        userAccreditItem.setPinCode(member.getPinCode());
                        // This is the only field that differs from the member's current data. The
                        // member keeps its old fingerprint string until the server accepts the new
                        // one.
                        userAccreditItem.setFingerprintCode(figerprintStr);
                        userAccreditItem.setIcCode(member.getIcCode());
                        userAccreditItem.setIdCode(member.getIdCode());
                        userAccreditItem.setStatus(member.getStatus());
                        userAccreditItem.setUseStartTime(member.getUseStartTime());
                        userAccreditItem.setUseEndTime(member.getUseEndTime());
                        userAccreditItem.setAuthenticationTime(member.getAuthenticationTime());
                        userAccreditItem.setNextVerifyTime(member.getNextVerifyTime());
                        userAccreditItem.setFrequency(member.getFrequency());
                        userAccreditItem.setFrequencyMode(member.getFrequencyMode());
                        userAccreditItem.setUserType(member.getUserType());

                        authList.add(userAccreditItem);
                        // 写入授权给锁具
                        BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().getLockInfo(new GetLockInfoListener() {
                            @Override
                            public void success(int code, LockInfoEntity entity) {
                                // The lock is written before the server is told. Because of that
                                // order, a server failure needs the recycle step to roll the lock
                                // back.
                                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().batchWriteAuthInfo(authList, entity.getAccreditTime(),
                                        serverTime, member.getAlertid(), new WriteAuthInfoListener() {
                                            @Override
                                            public void success(int identifier, Object result) {
                                                dismissWaittingDialog();
                                                Log.i(TAG, "指纹写入成功 serialNumber=" + userSerialNumber);
                                                service.member_smartlock_changeInfo(mSmartlock.getSerialNo(), member.getMemberId(), member.getPinCode(), figerprintStr
                                                        , member.getIcCode(), member.getIdCode()).enqueue(new Callback<Result_Api>() {
                                                    @Override
                                                    public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                                        // The reader is stopped as soon as the server
                                                        // answers, whether the answer is a success or a
                                                        // failure.
                                                        stopICFingerprint();
                                                        if (response.body() != null && response.body().isSuccess()) {
                                                            // Only here does member take the new string, so
                                                            // recycle on the failure paths still finds the
                                                            // previous fingerprint code on member.
                                                            mHandler.post(() -> {
                                                                member.setFingerprintCode(figerprintStr);
                                                                refreshConfigStatus();
                                                                showMsgDialogDelayClose("录制成功", R.mipmap.icon_right, 1500);
                                                            });
                                                        } else {
                                                            // On a rejected save, the rollback uses the server
                                                            // time from the response when one is present, and
                                                            // the device clock otherwise.
                                                            showMsgDialogDelayClose("录制失败", R.mipmap.icon_wrong, 1500);
                                                            Log.i(TAG, "上传失败");
                                                            //在上传失败了将数据恢复
                                                            recycle(response.body() != null && response.body().getServerTime() != null
                                                                    ? response.body().getServerTime() : new Date().getTime());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Result_Api> call, Throwable t) {
                                                        showMsgDialogDelayClose("录制失败", R.mipmap.icon_wrong, 1500);
                                                        Log.i(TAG, "上传失败");
                                                        // getServerTime blocks, so it runs off the main
                                                        // thread that delivers this callback.
                                                        new Thread(() -> {
                                                            recycle(getServerTime());
                                                        }).start();
                                                    }

                                                    // userAccreditItem is the same object held in
                                                    // authList, so setting its fingerprint code back to
                                                    // member's unchanged string makes this second write
                                                    // restore the lock's earlier state. It reuses the
                                                    // accredit time read before the first write, and its
                                                    // outcome is only logged.
                                                    private void recycle(long serverTime) {
                                                        userAccreditItem.setFingerprintCode(member.getFingerprintCode());
                                                        BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().batchWriteAuthInfo(authList, entity.getAccreditTime(),
                                                                serverTime, member.getAlertid(), new WriteAuthInfoListener() {
                                                                    @Override
                                                                    public void success(int identifier, Object result) {
                                                                        Log.i(TAG, "恢复成功");
                                                                    }

                                                                    @Override
                                                                    public void fail(int identifier, String msg) {
                                                                        Log.i(TAG, "恢复失败");
                                                                    }
                                                                }
                                                        );
                                                    }
                                                });
                                            }

                                            @Override
                                            public void fail(int identifier, String msg) {
                                                stopICFingerprint();
                                                showMsgDialogDelayClose("录制失败\n" + msg, R.mipmap.icon_wrong, 1500);
                                                Log.i(TAG, "指纹写入失败 " + msg);
                                                dismissWaittingDialog();
                                            }
                                        }
                                );
                            }

                            @Override
                            public void fail(int code, String message) {
                                // If the lock info cannot be read, nothing has been written yet,
                                // so closing the dialog and stopping the reader is all that is
                                // needed.
                                dismissWaittingDialog();
                                stopICFingerprint();
                                showMsgDialogDelayClose("获取锁信息失败", R.mipmap.icon_wrong, 1500);
                                Log.i(TAG, "获取锁信息失败 " + message);
                            }
                        });
                    }

                    @Override
                    public void fail(int identifier, String msg) {
                        dismissWaittingDialog();
                        stopICFingerprint();
                        if (identifier == 19) {
                            showMsgDialogDelayClose("指纹已存在", R.mipmap.icon_wrong, 1500);
                            Log.i(TAG, "指纹已经存在");
                        } else {
                            showMsgDialogDelayClose("读取指纹失败 " + msg, R.mipmap.icon_wrong, 1500);
                            Log.i(TAG, "查询录入指纹失败");
                        }
                    }
                });
            }

            @Override
            public void fail(int identifier, String msg) {
                dismissWaittingDialog();
                showMsgDialogDelayClose("读取指纹失败 " + msg, R.mipmap.icon_wrong, 1500);
                Log.i(TAG, "读取指纹失败");
                stopICFingerprint();
            }

            private void stopICFingerprint() {
                BLEManager.getInstance(MemberAuthorActivity.this).getLockManager().stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
                    @Override
                    public void fail(int identifier, String msg) {

                    }

                    @Override
                    public void success(int lockIdentifier, Object result) {

                    }
                });
            }
        });
    }

    /**
     * Everything else depends on the "smartlock" key: when it is present, the "member" extra is
     * read with it and used at once for its mobile number. Without that key, mSmartlock and member
     * stay null and refreshConfigStatus returns early.
     */
    @Override
    public void initdata() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("smartlock")) {
                mSmartlock = (SmartLock) bundle.getSerializable("smartlock");
                member = (Member) bundle.getSerializable("member");
                mobile = member.getMobile();
                isMuiltGroup = bundle.getBoolean("ismuiltgroup");
                getMemberAuthor();
            }
        }

        // 门禁4.5 不显示指纹授权
        if (mSmartlock != null && !TextUtils.isEmpty(mSmartlock.getVersion())){
            // 4.5
            if ("45".equals(mSmartlock.getVersion()) || "4.5".equals(mSmartlock.getVersion())){
                // A lock version of exactly "45" or "4.5" hides all three fingerprint rows. A
                // null, empty or different version leaves them visible.
                llMemberFingerprint1.setVisibility(View.GONE);
                llMemberFingerprint2.setVisibility(View.GONE);
                llMemberFingerprint3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces member with the server's copy for this lock serial number and identity number, then
     * refreshes the labels. It does nothing until both the lock and the member are loaded.
     */
    private void getMemberAuthor() {
        if (mSmartlock == null || member == null) {
            return;
        }
        service.getMemberAuthor(mSmartlock.getSerialNo(), member.getIdentityCard()).enqueue(new PostCallback() {
            @Override
            public void successCallback(Result_Api api) {
                // Only a successful result with a payload replaces member. The cast assumes the
                // payload is a Member.
                if (api != null && api.isSuccess() && api.getT() != null) {
                    Member member_new = (Member) api.getT();
                    if (member_new != null) {
                        member = member_new;
                        // The server copy's mobile is overwritten with the value saved in
                        // initdata, so requests that use the mobile keep the number that came with
                        // the intent.
                        member.setMobile(mobile);
                        refreshConfigStatus();
                        Log.i(TAG, "刷新授权成功..");
                    }
                } else {
                    // Shows the server's description when it has one, and a generic message that
                    // the authorization could not be loaded otherwise.
                    if (TextUtils.isEmpty(api.getDescription())) {
                        showMsg("获取租户授权信息失败..");
                    } else {
                        showMsg(api.getDescription());
                    }
                }
            }

            @Override
            public void failCallback() {
                showMsg("获取租户授权信息失败..");
            }
        });
    }
}
