/*
 * Hosts the app's H5 page in a web fragment and checks the server for a newer app version.
 * onCreate runs a silent update check. initView sizes a spacer to the status bar height and keeps
 * the container clear of the navigation bar. initListener adds the web fragment and asks for
 * camera permission, and the screen closes if the permission is refused. Back presses go to the
 * web page's history, and a finished photo capture is announced over EventBus.
 */
package com.welvavik.samrtlockb.activitiy.wyf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.gyf.barlibrary.ImmersionBar;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.WyfApiService;
import com.welvavik.samrtlockb.api.WyfRetrofitFactory;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.GetLatestAPP;
import com.welvavik.samrtlockb.event.TakePhotoEvent;
import com.welvavik.samrtlockb.fragment.wyf.AgentWebFragment;
import com.welvavik.samrtlockb.utils.PermissionUtil;
import com.welvavik.samrtlockb.utils.PreferenceUtil;
import com.welvavik.samrtlockb.utils.VersionUtils;
import com.welvavik.samrtlockb.web.fragment.SmartRefreshWebFragment;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebActivity extends BaseActivity {

    private AgentWebFragment mAgentWebFragment;
    private FrameLayout mFrameLayout;
    //管理fragment
    private FragmentManager mFragmentManager;
    private PermissionUtil permissionUtil;
    private boolean isFirst = true;
    @BindView(R.id.view_head)
    View viewHead;
    @BindView(R.id.container_framelayout)
    FrameLayout fl;
    public WyfApiService wyfApiService = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);
    /**
     * Created only when checkUpdate is called with isTip true; both the response path and the
     * failure path dismiss it if it is showing.
     */
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
        // A silent check shows no progress dialog and no "latest version" message, but a newer
        // version still raises the update prompt.
        checkUpdate(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查升級
     *
     * @param isTip
     */
    @Override
    public void checkUpdate(boolean isTip) {
        // isTip marks a check the user asked for, which shows a cancellable spinner while the
        // request runs.
        if (isTip) {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setTitle("提示");
            waitingDialog.setMessage("正在检查新版本...");
            waitingDialog.setIndeterminate(true);
            waitingDialog.setCancelable(true);
            waitingDialog.show();
        }

        VersionUtils.getVerName(this);
        // Compared as an integer against the server's versionCode below, so version names play no
        // part in the decision.
        int currentCode = VersionUtils.getVersionCode(this);

        wyfApiService.getLatestAPP(10).enqueue(new Callback<Result_Api<GetLatestAPP>>() {
            @Override
            public void onResponse(Call<Result_Api<GetLatestAPP>> call, final Response<Result_Api<GetLatestAPP>> response) {
                // The result is handled in a runnable posted to mHandler, where the dialog and the
                // prompts are touched.
                mHandler.post(() -> {
                    if (response.body() != null && response.body().getT() != null) {
                        GetLatestAPP getLatestAPP = response.body().getT();
                        //是否强制更新，1强制更新
                        PreferenceUtil.getSharedPreference(WebActivity.this, "check_update_code", "");
                        // Any server versionCode above currentCode saves the version name under
                        // check_update_code and calls alertUpdate, whatever isTip or updateType
                        // is. For example, current 5, server 6, updateType 0 and isTip false take
                        // the second branch. Only an equal or lower server code with isTip true
                        // reaches the "latest version" message.
                        if (currentCode < getLatestAPP.getVersionCode() && getLatestAPP.getUpdateType() == 1) {//强制更新:且有新版本
                            PreferenceUtil.saveSharedPreference(WebActivity.this, "check_update_code", getLatestAPP.getVersionName());
                            alertUpdate(getLatestAPP);
                        } else if (!isTip && currentCode < getLatestAPP.getVersionCode()) {
                            PreferenceUtil.saveSharedPreference(WebActivity.this, "check_update_code", getLatestAPP.getVersionName());
                            alertUpdate(getLatestAPP);
                        } else if (isTip && currentCode < getLatestAPP.getVersionCode()) {
                            PreferenceUtil.saveSharedPreference(WebActivity.this, "check_update_code", getLatestAPP.getVersionName());
                            alertUpdate(getLatestAPP);
                        } else if (isTip) {
                            showMsg("已经是最新版本");
                        }
                    } else {
                        // An empty body or missing payload counts as no update, and only a check
                        // the user asked for says so.
                        if (isTip) {
                            showMsg("已经是最新版本");
                        }
                    }
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                });

            }

            @Override
            public void onFailure(Call<Result_Api<GetLatestAPP>> call, Throwable t) {
                // A failed request only closes the spinner; no message is shown and nothing is
                // saved.
                mHandler.post(() -> {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                });

            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        int height = ImmersionBar.getStatusBarHeight(this);
        // A negative status bar height is clamped to 0 so the spacer gets a valid height.
        height = height < 0 ? 0 : height;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        viewHead.setLayoutParams(params1);

        //导航栏占据底部时留出底边距
        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(this);
        // With no navigation bar, the container keeps the layout params from its layout file.
        if (navigationBarHeight > 0){

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params2.setMargins(0,0,0, navigationBarHeight);
            fl.setLayoutParams(params2);
        }

    }

    @Override
    public void initdata() {
    }

    @Override
    public void initListener() {
        mFrameLayout = findViewById(R.id.container_framelayout);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        // The fragment is added with its class name as tag. The bundle passed to getInstance gets
        // the H5 URL under url_key before the transaction commits.
        mAgentWebFragment = SmartRefreshWebFragment.getInstance(bundle);
        fragmentTransaction.add(R.id.container_framelayout, mAgentWebFragment, SmartRefreshWebFragment.class.getName());
        bundle.putString("url_key", URLConstant.WYF_H5_URL);

        fragmentTransaction.commit();

        queryPermiss();
    }

    /**
     * super.onBackPressed is never called, so Back only steps through the web page history and
     * never closes the activity from here.
     */
    @Override
    public void onBackPressed() {
        //跳转到上一级网页
        mAgentWebFragment.goBack();

    }

    private void queryPermiss() {

        // Refusing the camera permission closes the web screen; granting it needs no further
        // action.
        PermissionUtil.onPermissionGentedListener onPermissionGentedListener = new PermissionUtil.onPermissionGentedListener() {
            @Override
            public void onGented() {

            }

            @Override
            public void onFalied() {
                finish();
            }
        };
        permissionUtil = PermissionUtil.getInstance();
        permissionUtil.setListener(onPermissionGentedListener);
        permissionUtil.cameraTask();//相机权限 照相
    }


    /**
     * Only request code 12323 with RESULT_OK posts a TakePhotoEvent; all other results go to the
     * superclass alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture posts no TakePhotoEvent.
        if (requestCode == 12323 && resultCode == RESULT_OK) {
            //拍照完成
            EventBus.getDefault().post(new TakePhotoEvent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the PermissionUtil instance set up in queryPermiss, so its
        // listener can be told of the grant or denial.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
