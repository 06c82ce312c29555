/*
 * Runs both halves of SMS login. Getting a code validates the number, starts a 60-second countdown
 * that keeps the button disabled, and asks the backend to send the code, ending the countdown
 * early if that request fails. Confirming validates the number and the code, then calls login. On
 * success it saves the number for the next prefill, registers the returned user with AppManager,
 * opens HomeActivity and finishes. The countdown timer is the only shared state: each send creates
 * a new one, and stopCountDown and onDestroy cancel it.
 */
package com.welvavik.samrtlockb.activitiy.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.activitiy.HomeActivity;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.PreferenceUtil;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.welvavik.samrtlockb.widget.CountDownTextView;
import com.welvavik.samrtlockb.widget.LoginTelEdit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 商户登录：手机号 + 短信验证码，登录成功后进入首页
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.tv_confim)
    TextView tv_confim;
    @BindView(R.id.et_code)
    EditText et_code;
    @BindView(R.id.tv_getcode)
    CountDownTextView tv_getcode;
    @BindView(R.id.et_phone)
    LoginTelEdit et_phone;
    @BindView(R.id.top_view)
    View top_view;

    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, top_view, true);
        // Prefills with the last number that logged in successfully; the first time, the field
        // stays empty.
        et_phone.setText(PreferenceUtil.getSharedPreference(this, "phoneNum", ""));
    }

    @Override
    public void initListener() {
        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void initdata() {
    }

    private String getMobile() {
        return et_phone.getText().toString().trim();
    }

    /**
     * Checks only for emptiness and a minimum of 11 characters, so a 12-character entry passes. It
     * shows its own message, so callers just return on false.
     */
    private boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            showMsg("手机号不能为空");
            return false;
        }
        if (mobile.length() < 11) {
            showMsg("手机号格式错误");
            return false;
        }
        return true;
    }

    private void sendSmsCode() {
        String mobile = getMobile();
        if (!checkMobile(mobile)) {
            return;
        }
        // The button stays disabled until the countdown's onFinish runs, which blocks a second
        // send while one is counting down.
        tv_getcode.setEnabled(false);
        //开启一个倒计时
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, e.g. 59999 ms left shows "59s".
                tv_getcode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_getcode.setEnabled(true);
                tv_getcode.setText("获取验证码");
            }
        };
        countDownTimer.start();
        // The countdown is already running before the reply arrives. The empty map adds no query
        // parameters.
        service.sms_sendLoginSmsCode(mobile, new HashMap<>()).enqueue(new Callback<Result_Api>() {
            @Override
            public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                // Only a body whose status is exactly "SUCCESS" counts as sent. A missing body
                // takes the failure branch with an empty description.
                if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                    showMsg("发送成功");
                } else {
                    showMsg("发送失败 " + (response.body() != null ? response.body().getDescription() : ""));
                    stopCountDown();
                }
            }

            @Override
            public void onFailure(Call<Result_Api> call, Throwable t) {
                showMsg("发送失败,请重试");
                stopCountDown();
            }
        });
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // CountDownTimer.cancel does not call onFinish, so it is called directly to re-enable
            // the button and restore its text.
            countDownTimer.onFinish();
        }
    }

    private void login() {
        String mobile = getMobile();
        String validCode = et_code.getText().toString().trim();
        if (!checkMobile(mobile)) {
            return;
        }
        if (TextUtils.isEmpty(validCode)) {
            showMsg("验证码不能为空");
            return;
        }
        // Codes shorter than 6 characters are rejected and longer ones pass, e.g. 5 characters
        // fails but 7 is sent.
        if (validCode.length() < 6) {
            showMsg("验证码长度必须为6位");
            return;
        }
        showLoading();
        service.login(mobile, validCode).enqueue(new Callback<Result_Api<User>>() {
            @Override
            public void onResponse(Call<Result_Api<User>> call, Response<Result_Api<User>> response) {
                dissmissLoading();
                // Success needs a body, isSuccess and a non-null user; anything else shows the
                // server description.
                if (response.body() != null && response.body().isSuccess() && response.body().getT() != null) {
                    PreferenceUtil.saveSharedPreference(LoginActivity.this, "phoneNum", mobile);
                    AppManager.getInstance().addUser(response.body().getT());
                    AppManager.getInstance().showActivity(HomeActivity.class, null);
                    // Finishing removes the login page, so going back from the home page does not
                    // return here.
                    finish();
                } else {
                    showMsg("登录失败 " + (response.body() != null ? response.body().getDescription() : ""));
                }
            }

            @Override
            public void onFailure(Call<Result_Api<User>> call, Throwable t) {
                dissmissLoading();
                showMsg("网络异常，请检查网络");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
