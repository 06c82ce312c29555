/*
 * Base class for the app's screens that wires layout, view binding, Umeng analytics and an MVP
 * presenter in a fixed order. It also offers shared helpers for toasts, loading indicators,
 * keyboard hiding, token-expiry prompts, Bluetooth lock connection and app self-update. onCreate
 * calls the subclass hooks getLayoutId, initView and initListener before the presenter receives
 * its view and model, and calls initdata only afterwards. Network and Bluetooth results are routed
 * through the shared mHandler before they touch the UI. The update flow runs from checkUpdate to
 * alertUpdate to DownloadService and ends in MyReceiver, which launches the package installer.
 */
package com.welvavik.samrtlockb.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welvavik.samrtlockb.MyApplication;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.LockApiService;
import com.welvavik.samrtlockb.api.LockRetrofitFactory;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.api.qingda.QingdaApiService;
import com.welvavik.samrtlockb.api.qingda.QingdaRetrofitFactory;
import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.base.v.BaseView;
import com.welvavik.samrtlockb.bean.GetLatestAPP;
import com.welvavik.samrtlockb.service.DownloadService;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.BluetoothManager;
import com.welvavik.samrtlockb.utils.InstanceUtil;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.PreferenceUtil;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.welvavik.samrtlockb.utils.VersionUtils;
import com.welvavik.samrtlockb.widget.AbstactDailog;
import com.umeng.analytics.MobclickAgent;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.listener.ClockAlignmentListener;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onCreate obtains the presenter through InstanceUtil with index 0 and the model with index 1, in
 * the order of the type parameters P and M.
 */
public abstract class BaseActivity<P extends BasePresenter, M extends BaseModel> extends AppCompatActivity implements BaseView {

    public Context mContext;
    public P mPresenter;
    public String TAG;
    private Unbinder unbinder;

    /**
     * Created when the activity object is constructed, so it is bound to that thread's looper;
     * callbacks use it to run UI work and delayed hides there.
     */
    public Handler mHandler = new Handler();

    private boolean isCheck = true;

    /**
     * Both API clients are created for each activity instance from shared factory singletons, at
     * construction time and before onCreate.
     */
    public ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);

    public LockApiService lockApiService = LockRetrofitFactory.getINSTANCE().create(LockApiService.class);

    /**
     * Set only by a manual checkUpdate; it is kept as a field so the response handlers and
     * onDestroy can close it.
     */
    private ProgressDialog waitingDialog = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Holds the token-expiry dialog so invalidToke can avoid stacking a second one and onDestroy
     * can close it.
     */
    public AbstactDailog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // The layout must be set before ButterKnife.bind below, because binding looks up views in
        // it.
        setContentView(getLayoutId());
        StatusBarUtil.initStatusBar(this);
        mContext = this;
        TAG = getComponentName().getClassName();
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Overwrites the screen size stored in MyApplication each time any screen is created.
        setDisplayMetrics();
        unbinder = ButterKnife.bind(this);
        // The presenter exists before initView and initListener run but gets its view and model
        // only after them, so those hooks must not rely on a wired presenter.
        mPresenter = InstanceUtil.getInstance(this, 0);
        initView();
        initListener();
        if ((this instanceof BaseView) && mPresenter != null) {
            mPresenter.setVM(this, InstanceUtil.getInstance(this, 1));
        }
        // initdata runs last, once the presenter is wired.
        initdata();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 获取界面布局Id
     *
     * @return 布局文件id
     */
    public abstract int getLayoutId();

    /**
     * 初始化界面控件
     */
    public abstract void initView();

    /**
     * 绑定监听
     */
    public abstract void initListener();

    /**
     * 初始化数据
     */
    public abstract void initdata();

    @Override
    public void initLoading() {

    }

    @Override
    public void updateLoading() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes dialogs still on screen so they are not left attached to a destroyed window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }

        LoadingUtil.hideLoading();
        StatusBarUtil.destoryStatusBar(this);
        // Detaches the presenter before the views are unbound and the activity is removed from
        // AppManager.
        if (mPresenter != null) {
            mPresenter.onDetached();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing, while the window token still exists.
        closeKeyboard();
        super.finish();
    }

    public void closeKeyboard() {
        // peekDecorView returns null when the window has no decor yet, and in that case the hide
        // request is skipped.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 弹出提示框
     */
    public void showTip(final String text, Object... args) {

        // On the main thread the text is formatted and shown, and anything longer than 10
        // characters gets the long duration, so "已经是最新版本" (7 characters) shows briefly; off the
        // main thread the same call is posted again through mHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // text is a format pattern, so a literal '%' in it must be written as %%.
            String value = String.format(text, args);
            int length = Toast.LENGTH_SHORT;
            if (value.length() > 10) {
                length = Toast.LENGTH_LONG;
            }
            Toast.makeText(mContext, value, length).show();
        } else {
            mHandler.post(() -> showTip(text, args));
        }
    }

    public void setDisplayMetrics() {
        final DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        MyApplication.widthPixels = metric.widthPixels;
        MyApplication.heightPixels = metric.heightPixels;

    }

    /**
     * 初始化沉浸式
     */
    public void initState() {
        // From API 21 the status bar is drawn transparent and content is laid out behind it; older
        // versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void showMsg(String msg) {
        // Null messages are dropped; others go through "%s", so percent signs in them are shown
        // literally instead of being read as format codes.
        if (msg == null) return;
        showTip("%s", msg);
    }

    @Override
    public void showLoading() {
        LoadingUtil.showLoading(this);
    }

    @Override
    public void dissmissLoading() {
        LoadingUtil.hideLoading();
    }

    /**
     * 返回activity是否finish
     */
    public boolean isFinish() {
        return isFinishing();
    }

    @Override
    public void invalidToke() {
        // Only one token-expiry dialog is built at a time; repeated invalid-token reports are
        // ignored while it shows.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new AbstactDailog(this);
            dialog.setTitle(getString(R.string.invalidtoke))
                    .setmPositiveButtonListener((dialog, which) -> {
                        Navigation.showLogin(BaseActivity.this, null);
                        dialog.dismiss();
                    }, getString(R.string.confim1))
                    .setmNegativeButtonListener((dialog, which) -> dialog.dismiss(), getString(R.string.cancel))
                    .show();
        }
    }

    public void delayFinish(long delayMillis) {
        mHandler.postDelayed(() -> finish(), delayMillis);
    }

    /**
     * There are three outcomes. With Bluetooth off, the user is asked to enable it and the
     * listener fails at once with code 17. With an existing connection, success comes at once with
     * code 0. Otherwise a progress dialog shows until the BLE connect reports back.
     */
    public void showConnectDialog(String lockMac, ConnectListener connectListener) {
        if (!BluetoothManager.isBluetoothEnabled()) {
            BluetoothManager.turnOnBluetooth(this);
            // The failure is reported immediately and the user's answer arrives later in
            // onActivityResult, so nothing here retries the connection once Bluetooth is on.
            connectListener.fail(17, "蓝牙未打开");
            return;
        }

        if (!BLEManager.getInstance(this).isConnect()) {
            ProgressDialog connectDialog = new ProgressDialog(this);
            connectDialog.setTitle("连接中...");
            connectDialog.setMessage("请唤醒门锁");
            connectDialog.setIndeterminate(true);
            // Not cancellable, so the dialog stays until a connect callback dismisses it.
            connectDialog.setCancelable(false);
            connectDialog.show();
            BLEManager.getInstance(this).connect(lockMac, new ConnectListener() {
                @Override
                public void success(int code, LockManager lockManager) {
                    // Sets the app id and key on the LockManager before the caller receives it.
                    lockManager.setParams(URLConstant.APPID, URLConstant.APPKEY, null, null, null);

                    if (!"ynwyf".equals("ynwyf")) {
                        service.getSystemTime().enqueue(new Callback<Result_Api<Long>>() {
                            @Override
                            public void onResponse(Call<Result_Api<Long>> call, Response<Result_Api<Long>> response) {
                                if (response.body() != null && response.body().getT() != null) {
                                    long time = response.body().getT();
                                    BLEManager.getInstance(BaseActivity.this).getLockManager().clockAlignment(time, new ClockAlignmentListener() {
                                        @Override
                                        public void success(int code, Object o) {
                                            Logger.i(TAG, "校时成功");
                                            connectSuccess();
                                        }

                                        @Override
                                        public void fail(int code, String message) {
                                            Logger.i(TAG, "校时失败 " + message);
                                            connectSuccess();
                                        }
                                    });
                                } else {
                                    connectSuccess();
                                }
                            }

                            @Override
                            public void onFailure(Call<Result_Api<Long>> call, Throwable t) {
                                Logger.i(TAG, "获取时间失败");
                                connectSuccess();
                            }

                            public void connectSuccess() {
                                mHandler.post(() -> {
                                    if (connectDialog != null && connectDialog.isShowing()) {
                                        LoadingUtil.showLoading(BaseActivity.this, "连接成功", R.mipmap.icon_right);
                                        connectDialog.dismiss();
                                        connectListener.success(code, lockManager);
                                    }
                                });
                                mHandler.postDelayed(() -> LoadingUtil.hideLoading(), 2000);
                            }
                        });
                    } else {
                        // Handed to the main thread; the listener hears of success only while the
                        // progress dialog still shows, and it is closed in the same step, so any
                        // later callback finds it closed and is dropped.
                        mHandler.post(() -> {
                            if (connectDialog != null && connectDialog.isShowing()) {
                                LoadingUtil.showLoading(BaseActivity.this, "连接成功", R.mipmap.icon_right);
                                connectDialog.dismiss();
                                connectListener.success(code, lockManager);
                            }
                        });
                        // The result indicator stays for 2000 ms and is then hidden, whether or
                        // not the listener was called.
                        mHandler.postDelayed(() -> LoadingUtil.hideLoading(), 2000);
                    }
                }

                @Override
                public void fail(int code, String message) {
                    // Failure follows the same rule as success: the listener is notified only if
                    // the dialog is still open, and the BLE code and message are passed through.
                    mHandler.post(() -> {
                        if (connectDialog != null && connectDialog.isShowing()) {
                            LoadingUtil.showLoading(BaseActivity.this, "连接失败", R.mipmap.icon_wrong);
                            connectDialog.dismiss();
                            connectListener.fail(code, message);
                        }
                    });
                    mHandler.postDelayed(() -> LoadingUtil.hideLoading(), 2000);
                }
            });
        } else {
            // Already connected: the existing LockManager is returned at once with code 0, without
            // a dialog and without calling setParams again.
            connectListener.success(0, BLEManager.getInstance(this).getLockManager());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the answer to the Bluetooth enable request; a refusal shows a hint for 2
        // seconds, and any other result is ignored.
        if (requestCode == BluetoothManager.REQUEST_ENABLE_BT) {
            switch (resultCode) {
                case RESULT_CANCELED:
                    LoadingUtil.showLoading(BaseActivity.this, "请打开蓝牙", R.mipmap.icon_wrong);
                    mHandler.postDelayed(() -> LoadingUtil.hideLoading(), 2000);
                    break;
            }
        }
    }

    /**
     * manual true shows a cancellable waiting dialog and reports when the app is up to date;
     * automatic checks stay silent unless there is an update to offer.
     */
    public void checkUpdate(boolean manual) {
        if (manual) {
            waitingDialog = new ProgressDialog(BaseActivity.this);
            waitingDialog.setTitle("提示");
            waitingDialog.setMessage("正在检查新版本...");
            waitingDialog.setIndeterminate(true);
            waitingDialog.setCancelable(true);
            waitingDialog.show();
        }

        VersionUtils.getVerName(BaseActivity.this);
        int versionCode = VersionUtils.getVersionCode(BaseActivity.this);
        int provinceCode = 0;
        if ("shenlan".equals("ynwyf") || "rongka".equals("ynwyf")) {
            provinceCode = 9999;
        }
        service.getLatestAPP(provinceCode).enqueue(new Callback<Result_Api<GetLatestAPP>>() {
            @Override
            public void onResponse(Call<Result_Api<GetLatestAPP>> call, Response<Result_Api<GetLatestAPP>> response) {
                mHandler.post(() -> {
                    // The response may arrive after the screen is gone, and then nothing is shown.
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.body() != null && response.body().getT() != null) {
                        GetLatestAPP getLatestAPP = response.body().getT();
                        // Version name last offered, stored under check_update_code, so that
                        // automatic checks prompt once per release.
                        String lastVersionName = PreferenceUtil.getSharedPreference(BaseActivity.this, "check_update_code", "");
                        // A newer forced update (type 1) always prompts. For example, with
                        // installed code 5, server code 6, type 0 and a stored name equal to the
                        // server's, an automatic check shows nothing while a manual check still
                        // prompts. When the server is not newer, a manual check only says the app
                        // is current.
                        if (versionCode < getLatestAPP.getVersionCode() && getLatestAPP.getUpdateType() == 1) {
                            //必须更新
                            PreferenceUtil.saveSharedPreference(BaseActivity.this, "check_update_code", getLatestAPP.getVersionName());
                            alertUpdate(getLatestAPP);
                        } else if ((!manual && versionCode < getLatestAPP.getVersionCode() && !getLatestAPP.getVersionName().equals(lastVersionName))) {
                            //非必须更新
                            PreferenceUtil.saveSharedPreference(BaseActivity.this, "check_update_code", getLatestAPP.getVersionName());
                            alertUpdate(getLatestAPP);
                        } else if (manual && versionCode < getLatestAPP.getVersionCode()) {
                            PreferenceUtil.saveSharedPreference(BaseActivity.this, "check_update_code", getLatestAPP.getVersionName());
                            alertUpdate(getLatestAPP);
                        } else if (manual) {
                            showMsg("已经是最新版本");
                        }
                    } else {
                        if (manual) {
                            showMsg("已经是最新版本");
                        }
                    }
                    // Closed once the response has been handled; the early return for a destroyed
                    // screen skips this step.
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(Call<Result_Api<GetLatestAPP>> call, Throwable t) {
                // On a network failure the waiting dialog is closed and nothing is reported, even
                // for a manual check.
                mHandler.post(() -> {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                });
            }
        });
    }

    protected void alertUpdate(GetLatestAPP getLatestAPP) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本(v" + getLatestAPP.getVersionName() + ")");
        // Type 1 marks a forced update: its message warns that the app will close, it gets no
        // dismiss button, and the dialog cannot be cancelled.
        if (getLatestAPP.getUpdateType() == 1) {
            builder.setMessage("更新内容:\n" + getLatestAPP.getDescription() + "\n\n" + "本次为强制更新\n点击确认后将自动下载并关闭APP");
        } else {
            builder.setMessage("更新内容:\n" + getLatestAPP.getDescription() + "\n\n" + "确定要更新吗?");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showMsg("开始下载...");
                // The download URL is passed to DownloadService as the intent data.
                Intent intent = new Intent(BaseActivity.this, DownloadService.class);
                intent.setData(Uri.parse(getLatestAPP.getUrl()));
                startService(intent);

                // A new MyReceiver is registered for each confirm press and removes itself after
                // its first broadcast.
                IntentFilter filter = new IntentFilter("com.example.android.threadsample.BROADCAST");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(new MyReceiver(), filter);

                if (getLatestAPP.getUpdateType() == 1) {
                    // For a forced update, every activity tracked by AppManager is finished right
                    // after the download service is started.
                    AppManager.getInstance().finishAllActivity();
                }
            }
        });
        if (getLatestAPP.getUpdateType() != 1) {
            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        AlertDialog ad = builder.show();
        // Touches outside never close the dialog; the back key closes only optional-update
        // dialogs.
        ad.setCanceledOnTouchOutside(false);
        if (getLatestAPP.getUpdateType() == 1) {
            ad.setCancelable(false);
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The file name comes from the broadcast, and the file is looked up in this app's
            // external Downloads directory.
            String fileName = intent.getStringExtra("extended_filename");
            Toast.makeText(BaseActivity.this, "下载完成!", Toast.LENGTH_SHORT).show();
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName);
            Intent installIntent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //7.0 安装 适配
                Uri uriForFile = FileProvider.getUriForFile(context, "com.welvavik.smartlockb.ynwyf.versionProvider", file);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(installIntent);

            // Unregisters after the first completed download, so each receiver handles one
            // broadcast.
            LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(this);
        }
    }

    /**
     * Makes a blocking synchronous request, so it must run off the main thread, where Android
     * rejects network access. It falls back to the device clock in milliseconds when the request
     * fails or the body has no server time.
     */
    protected long getServerTime() {
        try {
            Response<Result_Api<Long>> response = service.getSystemTime().execute();
            if (response.body() != null && response.body().getServerTime() != null) {
                return response.body().getServerTime();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Date().getTime();
    }

    public QingdaApiService qingdaApiService;

    {
        if ("qingda".equals("ynwyf")) {
            qingdaApiService = QingdaRetrofitFactory.getINSTANCE().create(QingdaApiService.class);
        }
    }

}
