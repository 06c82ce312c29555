/*
 * Settings screen offering logout, an update check, a phone-number change and a jump to another
 * screen, all dispatched from one onClick keyed on view id. initView fills the title and the
 * current version label, and initListener registers this activity as the listener for the back
 * arrow and the four rows. The phone change runs inside a dialog. Its send button starts a
 * 60-second countdown and requests an SMS code through the shared service, and its confirm button
 * validates the number and code before posting a modify request.
 */
package com.welvavik.samrtlockb.activitiy;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.SettingModle;
import com.welvavik.samrtlockb.base.p.SettingPresenter;
import com.welvavik.samrtlockb.bean.GetLatestAPP;
import com.welvavik.samrtlockb.dialog.MerchantModifyMobileDialog;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.welvavik.samrtlockb.utils.VersionUtils;
import com.welvavik.samrtlockb.widget.AbstactDailog;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GlobalSettingActivity extends BaseActivity<SettingPresenter, SettingModle> implements View.OnClickListener {

    @BindView(R.id.lin_reset)
    LinearLayout lin_reset;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;

    @BindView(R.id.lin_budeng)
    LinearLayout llBudeng;

    @BindView(R.id.lin_modify_mobile)
    LinearLayout llModifyMobile;

    @BindView(R.id.lin_update_version)
    LinearLayout llUpdate;

    @BindView(R.id.tv_update_version)
    TextView tvVersion;

    @BindView(R.id.tv_right)
    TextView tvRight;

    private String frequencyStr = "";
    private String serialNo = "";

    private GetLatestAPP getLatestAPP;

    @Override
    public int getLayoutId() {
        return R.layout.activity_global_setting;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this,toolbar,false);
        title_name.setText(getString(R.string.setting));

        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        //显示当前软件的版本
        tvVersion.setText("当前版本:v"+VersionUtils.getVerName(this));
    }

    @Override
    public void initdata() {

    }

    @Override
    public void initListener() {
        // Only the views registered here reach onClick. tvRight is bound but gets no listener, so
        // it does not respond.
        title_back.setOnClickListener(this);
        lin_reset.setOnClickListener(this);
        llUpdate.setOnClickListener(this);
        llModifyMobile.setOnClickListener(this);
        llBudeng.setOnClickListener(this);
    }

    private int pressCount = 0;

    private long lastPressBack;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Logout asks for confirmation first. The positive button opens login, finishes
            // HomeActivity through AppManager and then finishes this screen, leaving the login
            // screen in place of both.
            case R.id.lin_reset:
                new AbstactDailog(GlobalSettingActivity.this).setContent("您确定要退出登录吗？").setmPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Navigation.showLogin(GlobalSettingActivity.this,null);
                        AppManager.getInstance().finishActivity(HomeActivity.class);
                        finish();
                    }
                }, getString(R.string.confim1)).setmNegativeButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getString(R.string.cancel)).show();
                break;
            case R.id.lin_update_version:
                //检测版本更新
                checkUpdate(true);
                break;
            case R.id.lin_modify_mobile:
                //修改手机号
                MerchantModifyMobileDialog merchantModifyMobileDialog = new MerchantModifyMobileDialog(this);
                merchantModifyMobileDialog.setCanceledOnTouchOutside(false);  //设置dialog无法点击空白处关闭，只能通过按钮关闭
                // Send-code handler. Validation happens before the button is disabled or the timer
                // started, so a rejected number leaves the dialog unchanged.
                merchantModifyMobileDialog.setOnSendSmsListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击发送验证码,请求服务器
                        String mobile = merchantModifyMobileDialog.getMobile();
                        // Only emptiness and length are checked. A 10-character entry is rejected,
                        // while any entry of 11 or more characters passes.
                        if (TextUtils.isEmpty(mobile)){
                            showMsg("手机号不能为空");
                            return;
                        }
                        if (mobile.length()<11){
                            showMsg("手机号格式错误");
                            return;
                        }
                        // The button is disabled before the request so it cannot be tapped again
                        // until the countdown ends or the request fails.
                        merchantModifyMobileDialog.getBtnSendSms().setEnabled(false);
                        //开启一个倒计时
                        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division turns the remaining milliseconds into whole
                                // seconds. For example, 59,500 ms left shows "59", and the label
                                // counts down once per 1000 ms tick.
                                merchantModifyMobileDialog.getBtnSendSms().setText("" + millisUntilFinished / 1000);
                            }

                            @Override
                            public void onFinish() {
                                // Restores the button. It is reached either when the 60 seconds
                                // run out or when a failed send calls it directly.
                                merchantModifyMobileDialog.getBtnSendSms().setEnabled(true);
                                merchantModifyMobileDialog.getBtnSendSms().setText("发送");
                            }
                        };
                        countDownTimer.start();
                        // The second argument is an empty HashMap, so only the mobile number is
                        // supplied with this request.
                        service.sms_sendLoginSmsCode(mobile,new HashMap<>()).enqueue(new Callback<Result_Api>() {
                            @Override
                            public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                // Success requires a body whose status equals "SUCCESS". A null
                                // body counts as failure, and then the message carries no
                                // description.
                                if ((response.body()!=null)&&"SUCCESS".equals(response.body().getStatus())){
                                    showMsg("发送成功");
                                }else {
                                    showMsg("发送失败 "+(response.body()!=null ? response.body().getDescription() : ""));
                                    countDownTimer.cancel();  //发送失败，就让计时器停止
                                    // cancel alone does not run onFinish, so it is called here to
                                    // re-enable the button and reset its label right away.
                                    countDownTimer.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call<Result_Api> call, Throwable t) {
                                showMsg("发送失败,请重试");
                                // A transport failure gets the same countdown reset as a rejected
                                // send.
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        });
                    }
                });
                merchantModifyMobileDialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        merchantModifyMobileDialog.dismiss();
                    }
                });
                merchantModifyMobileDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in this order, so only the first problem is shown. The
                        // mobile number uses the same rules as sending, and the code must be
                        // non-empty and at least 6 characters.
                        String mobile = merchantModifyMobileDialog.getMobile();
                        String validCode = merchantModifyMobileDialog.getValidCode();
                        if (TextUtils.isEmpty(mobile)){
                            showMsg("手机号不能为空");
                            return;
                        }
                        if (mobile.length()<11){
                            showMsg("手机号格式错误");
                            return;
                        }
                        if (TextUtils.isEmpty(validCode)){
                            showMsg("验证码不能为空");
                            return;
                        }
                        if (validCode.length()<6){
                            showMsg("验证码长度必须为6位");
                            return;
                        }

                        // The dialog is dismissed only on success. On any failure it stays open
                        // with the entered values so the user can retry.
                        service.modifyMobile(mobile,validCode).enqueue(new Callback<Result_Api>() {
                            @Override
                            public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                if ((response.body()!=null)&&"SUCCESS".equals(response.body().getStatus())){
                                    mHandler.post(()->showMsg("修改成功"));
                                    merchantModifyMobileDialog.dismiss();
                                }else {
                                    // The server's text is preferred for the failure message, and
                                    // a generic system error is shown when the body or its text is
                                    // missing.
                                    if ((response.body()!=null)&&!TextUtils.isEmpty(response.body().getText())) {
                                        showMsg("修改失败 "+response.body().getText());
                                    }else {
                                        showMsg("系统异常，请稍后重试");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Result_Api> call, Throwable t) {
                                // Reached when no usable response arrives, as opposed to a
                                // server-side rejection handled in onResponse.
                                showMsg("网络异常，请检查网络");
                            }
                        });
                    }
                });
                merchantModifyMobileDialog.show();
                break;
            case R.id.lin_budeng:
                // Opens the screen through Navigation with a null argument; this activity is not
                // passed along.
                Navigation.showBudeng(null);
                break;
            default:
                break;
        }
    }

}
