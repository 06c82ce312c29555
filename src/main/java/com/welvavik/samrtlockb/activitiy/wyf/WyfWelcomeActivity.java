/*
 * Shows the app version on a welcome screen, asks for phone, read/write and camera permissions,
 * then opens WebActivity. initdata requests the permissions through PermissionUtil. The first
 * grant schedules a 3-second delay, after which WebActivity is shown and this screen finishes,
 * while a denial finishes it at once. A saved ID card server address, if there is one, replaces
 * AppParams.SERVER_ADDRESS right after the request is made.
 */
package com.welvavik.samrtlockb.activitiy.wyf;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;

import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.WelcomeModle;
import com.welvavik.samrtlockb.base.p.WelcomePresenter;
import com.welvavik.samrtlockb.base.v.WelcomeContract;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.PermissionUtil;
import com.welvavik.samrtlockb.utils.PreferenceUtil;
import com.welvavik.samrtlockb.utils.VersionUtils;
import com.drarito.IdReader.ble.param.AppParams;

public class WyfWelcomeActivity extends BaseActivity<WelcomePresenter, WelcomeModle> implements WelcomeContract.View {

    private PermissionUtil permissionUtil;
    /**
     * The first grant sets this to false, so later grant callbacks schedule no second launch.
     */
    private boolean isFirst = true;

    @BindView(R.id.welcome_tv_version)
    TextView tvVersion;

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome_wyf;
    }

    @Override
    public void initView() {
        tvVersion.setText("版本：v" + VersionUtils.getVerName(this));
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initdata() {
        queryPermiss();
    }

    private void queryPermiss() {

        PermissionUtil.onPermissionGentedListener onPermissionGentedListener = new PermissionUtil.onPermissionGentedListener() {
            @Override
            public void onGented() {
                if (isFirst) {
                    isFirst = !isFirst;
                    // Delays the jump by 3000 ms; if isFinish reports the activity is finishing by
                    // then, nothing is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinish()) {
                                return;
                            }
                            AppManager.getInstance().showActivity(WebActivity.class, null);
                            finish();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onFalied() {
                finish();
            }
        };
        permissionUtil = PermissionUtil.getInstance();
        permissionUtil.setListener(onPermissionGentedListener);
        permissionUtil.phonereadAndcamear();//电话、读写、相机权限

        //使用已保存的身份证服务器地址
        String idcardServer = PreferenceUtil.getSharedPreference(this, "idcard_server", "");
        // An empty or absent saved value leaves AppParams.SERVER_ADDRESS as it was.
        if (!TextUtils.isEmpty(idcardServer)) {
            AppParams.SERVER_ADDRESS = idcardServer;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to permissionUtil, so the listener set in queryPermiss can be
        // told of the outcome.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
