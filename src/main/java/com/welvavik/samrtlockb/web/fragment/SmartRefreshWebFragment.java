/*
 * Hosts a web page in a pull-to-refresh layout and exposes a JavaScript bridge, named vtJsBridge,
 * that the page uses for native work: storing login data, taking and uploading photos, scanning
 * codes, and binding or authorizing Bluetooth door locks. Bridge methods run on the WebView's
 * JavaScript thread, so they post dialogs to mHandler, and lock work chains through BLEManager
 * callbacks and Retrofit calls to the backend. Results reach the page in two ways: a page reload,
 * or JavaScript functions such as scanCameraSNResult and fileUpload run by the EventBus
 * subscribers. The fragment is registered with EventBus from onViewCreated until onDestroyView,
 * and takePhotoPath links the takePhoto bridge call to the TakePhotoEvent upload.
 */
package com.welvavik.samrtlockb.web.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.inuker.bluetooth.library.search.SearchResult;
import com.just.agentweb.IWebLayout;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.URLConstant;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.WyfApiService;
import com.welvavik.samrtlockb.api.WyfRetrofitFactory;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.bean.LockAuthorInfoBean;
import com.welvavik.samrtlockb.bean.User;
import com.welvavik.samrtlockb.event.RefreshPageEvent;
import com.welvavik.samrtlockb.event.ScanCameraSNEvent;
import com.welvavik.samrtlockb.event.TakePhotoEvent;
import com.welvavik.samrtlockb.fragment.wyf.AgentWebFragment;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.BluetoothManager;
import com.welvavik.samrtlockb.utils.CameraUtil;
import com.welvavik.samrtlockb.utils.DateUtils;
import com.welvavik.samrtlockb.utils.GetPhotoFromAlbum;
import com.welvavik.samrtlockb.utils.IDUtils;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.PreferenceUtil;
import com.welvavik.samrtlockb.utils.SoundUtils;
import com.welvavik.samrtlockb.utils.StringUtils;
import com.welvavik.samrtlockb.utils.ToastUtils;
import com.welvavik.samrtlockb.web.widget.SmartRefreshWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.entity.LockInfoEntity;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.GetLockInfoListener;
import com.drarito.IdReader.ble.listener.QueryReadICCardFigerprintListener;
import com.drarito.IdReader.ble.listener.ReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.SearchListener;
import com.drarito.IdReader.ble.listener.StopReadICCardFingerprintListener;
import com.drarito.IdReader.ble.listener.VerifyAuthorizationListener;
import com.drarito.IdReader.ble.listener.WriteAuthInfoListener;
import com.drarito.IdReader.ble.protocol.UserAccreditItem;
import com.drarito.IdReader.ble.utils.ByteUtils;
import com.drarito.IdReader.ble.utils.ThreadPoolManager;
import com.drarito.IdReader.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Builds on BounceWebFragment and uses its mAgentWeb, takePhotoPath and reload(); getWebLayout
 * supplies the SmartRefreshWebLayout that onViewCreated later reads back.
 */
public class SmartRefreshWebFragment extends BounceWebFragment {
    /**
     * Request code passed to Navigation.showCapture when the user picks scanning in lockBind.
     */
    public final static int captureCode = 0x0111;
    /**
     * One Retrofit service per fragment instance, built from the shared factory; both the IC card
     * flow and the photo upload use it.
     */
    public WyfApiService wyfApiService = WyfRetrofitFactory.getINSTANCE().create(WyfApiService.class);
    /**
     * Created with no Looper argument, so it is bound to the thread that constructed the fragment;
     * bridge and BLE callbacks post dialog work here instead of touching views from their own
     * threads.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only in getWebLayout; onViewCreated dereferences it, so getWebLayout must already have
     * run by then.
     */
    private SmartRefreshWebLayout mSmartRefreshWebLayout = null;
    private AlertDialog bleListAlertDialog;
    /**
     * Search results for the lock list dialog, keyed by MAC address; the search callback, the
     * adapter and the row click handler all read this one list.
     */
    private List<SearchResult> bleList = new ArrayList<>();
    /**
     * Recreated for each search so that search results can call notifyDataSetChanged on the
     * adapter currently shown.
     */
    private BaseAdapter deviceListAdapter;
    /**
     * Modal "connecting" dialog for lockBind; the verification and connect callbacks dismiss it
     * through mHandler.
     */
    private ProgressDialog waitingDialog;

    /**
     * Factory that attaches the bundle as fragment arguments, which Android keeps when it
     * re-creates the fragment.
     */
    public static SmartRefreshWebFragment getInstance(Bundle bundle) {
        SmartRefreshWebFragment webFragment = new SmartRefreshWebFragment();
        if (webFragment != null) {
            webFragment.setArguments(bundle);
        }
        return webFragment;
    }


    /**
     * Returns the URL the base class resolves unchanged, so every instance loads the same page as
     * the base would.
     */
    @Override
    public String getUrl() {

        return super.getUrl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout from getWebLayout wraps a SmartRefreshLayout; the cast fails if getLayout
        // ever returns a different view type.
        final SmartRefreshLayout mSmartRefreshLayout = (SmartRefreshLayout) mSmartRefreshWebLayout.getLayout();
        mSmartRefreshWebLayout.getWebView();
        // A pull reloads the current page and ends the spinner after a fixed 2000 ms, whether or
        // not the page has finished loading.
        mSmartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mAgentWeb.getUrlLoader().reload();
                mSmartRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });
        // Pull-to-refresh is turned off right after the listener is set, so the listener only runs
        // if something enables refresh again.
        mSmartRefreshLayout.setEnableRefresh(false);
        // Runs after super.onViewCreated so that mAgentWeb exists when the bridge object is
        // attached.
        initOther();
        // Paired with unregister in onDestroyView; because a fragment's view can be created again,
        // registering anywhere else without unregistering would make EventBus reject the second
        // registration.
        EventBus.getDefault().register(this);
    }

    private void initOther() {
        // With no AgentWeb instance the page simply gets no vtJsBridge object, and every bridge
        // call from JavaScript is unavailable.
        if (mAgentWeb != null) {
            mAgentWeb.getJsInterfaceHolder().addJavaObject("vtJsBridge", new JsCallHandle());
        }
    }

    /**
     * Linear scan comparing MAC addresses: with bleList holding AA:01 and AA:02, a new result for
     * AA:02 returns true and is not added twice.
     */
    private boolean isExist(SearchResult searchResult) {
        for (SearchResult device : bleList) {
            if (device.getAddress().equals(searchResult.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the search-or-scan chooser so its click handler can dismiss it and clear the reference
     * before starting either path.
     */
    AlertDialog choseDialog = null;

    class JsCallHandle {
        @JavascriptInterface
        public void setLoginInfo(String accessToken, String merchantId, String mobile, long expiresIn, String realName, String identityCard) {
            PreferenceUtil.saveSharedPreference(getActivity(), "phoneNum", mobile);
            AppManager.getInstance().addUser(new User() {
                {
                    setAccessToken(accessToken);
                    setMerchantId(merchantId);
                    setMobile(mobile);
                    setExpiresIn(expiresIn + "");
                    setRealName(realName);
                    setIdentityCard(identityCard);
                }
            });
        }

        @JavascriptInterface
        public void clearLoginInfo() {
            AppManager.getInstance().deleteUser();
        }

        @JavascriptInterface
        public void takePhoto() {
            // The chosen path is kept in takePhotoPath, the field the TakePhotoEvent handler later
            // compresses and uploads; a new call replaces any earlier path.
            takePhotoPath = GetPhotoFromAlbum.ChooseWay(getActivity(), 12323);
        }

        @JavascriptInterface
        public void scanCameraSN() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bind", false);
            bundle.putString("type","camera");
            Navigation.showCapture(bundle,546);
        }

        @JavascriptInterface
        public void lockBind(String roomId, String identityCard) {
            Log.i("MainCaptureActivity", "call lockBind -> " + identityCard);
            // When Bluetooth is off the call only asks to turn it on and returns, so the page must
            // call lockBind again afterwards.
            if (!BluetoothManager.isBluetoothEnabled()) {
                BluetoothManager.turnOnBluetooth(getActivity());
                return;
            }

            // Dialogs need a looper thread, so the chooser is built inside a Runnable posted to
            // mHandler rather than on the JavaScript thread.
            mHandler.post(() -> {
                // Item index picks the path in onClick: 0 starts a Bluetooth search and any other
                // index goes to code scanning.
                String[] choices = {"搜索", "扫码"};
                AlertDialog.Builder choseBuilder = new AlertDialog.Builder(getActivity());
                choseBuilder.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the chooser before either path opens its own screen or dialog.
                        if (choseDialog != null && choseDialog.isShowing()) {
                            choseDialog.dismiss();
                            choseDialog = null;
                        }
                        if (which == 0) {
                            showMsg("开始搜索");
                            // Clearing first means only locks found by this search appear in the
                            // new list.
                            bleList.clear();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle("搜索中...");
                            // The adapter reads bleList live, so a notifyDataSetChanged call from
                            // the search callback is enough to show new rows; getView inflates a
                            // fresh row on every call.
                            deviceListAdapter = new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    return bleList.size();
                                }

                                @Override
                                public Object getItem(int position) {
                                    return null;
                                }

                                @Override
                                public long getItemId(int position) {
                                    return 0;
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = View.inflate(getActivity(), R.layout.item_ble_device, null);

                                    TextView tvName = view.findViewById(R.id.tv_device_name);
                                    TextView tvMac = view.findViewById(R.id.tv_device_mac);

                                    tvName.setText(bleList.get(position).getName());
                                    tvMac.setText(bleList.get(position).getAddress());
                                    return view;
                                }
                            };
                            alertDialogBuilder.setAdapter(deviceListAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row position indexes straight into bleList, so the list
                                    // must not be reordered while the dialog is showing.
                                    String mac = bleList.get(which).getAddress();
                                    // Any existing lock connection is closed first so the new
                                    // connect starts from a disconnected manager.
                                    if (BLEManager.getInstance(getActivity()).isConnect()) {
                                        BLEManager.getInstance(getActivity()).disconnect();
                                    }
                                    waitingDialog = new ProgressDialog(getActivity());
                                    waitingDialog.setTitle("请等待");
                                    waitingDialog.setMessage("正在连接到门锁...");
                                    waitingDialog.setIndeterminate(true);
                                    // Not cancelable: only the verification or connect callbacks
                                    // below can close it.
                                    waitingDialog.setCancelable(false);
                                    waitingDialog.show();
                                    BLEManager.getInstance(getActivity()).connect(mac, new ConnectListener() {
                                        @Override
                                        public void success(int resultCode, LockManager lockManager) {
                                            // App id and key must be set on the lock manager
                                            // before verifyAuthorization, which runs next against
                                            // the same connection.
                                            lockManager.setParams(URLConstant.APPID, URLConstant.APPKEY, null, null, null);
                                            BLEManager.getInstance(getActivity()).getLockManager().verifyAuthorization(1, null, new VerifyAuthorizationListener() {
                                                @Override
                                                public void success(int resultCode, Object obj) {
                                                    // Success dismisses the wait dialog and shows a
                                                    // success indicator, then a second post 1000 ms
                                                    // later opens authentication with the lock MAC
                                                    // passed as serialNo.
                                                    mHandler.post(() -> {
                                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                                            waitingDialog.dismiss();
                                                        }
                                                        LoadingUtil.showLoading(getActivity(), "连接成功", R.mipmap.icon_right);
                                                    });
                                                    mHandler.postDelayed(() -> {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("serialNo", mac);
                                                        bundle.putString("type", "wyf");
                                                        bundle.putInt("roomId", Integer.parseInt(roomId));
                                                        bundle.putString("identityCard", identityCard);
                                                        Navigation.showAuthentication(bundle);
                                                    }, 1000);

                                                }

                                                @Override
                                                public void fail(int resultCode, String reason) {
                                                    // The wait dialog is closed on the handler thread,
                                                    // and the failure text goes through showMsg.
                                                    mHandler.post(() -> {
                                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                                            waitingDialog.dismiss();
                                                        }
                                                    });
                                                    showMsg("验证授权失败");
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(int resultCode, String reason) {
                                            // A failed connect shows a failure indicator in place
                                            // of the wait dialog and hides it 2000 ms later.
                                            mHandler.post(() -> {
                                                LoadingUtil.showLoading(getActivity(), "连接失败", R.mipmap.icon_wrong);
                                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                                    waitingDialog.dismiss();
                                                }
                                                mHandler.postDelayed(() -> {
                                                    LoadingUtil.hideLoading();
                                                }, 2000);
                                            });
                                        }
                                    });
                                }
                            });
                            // The list dialog is shown before the search starts, so the first
                            // results already have a visible adapter to update.
                            bleListAlertDialog = alertDialogBuilder.show();
                            BLEManager.getInstance(getActivity()).search(new SearchListener() {
                                @Override
                                public void fail(int resultCode, String reason) {
                                    showMsg(reason);
                                }

                                @Override
                                public void search(SearchResult searchResult) {
                                    // Skips MACs already listed and devices whose reported name is
                                    // the literal text "NULL"; any other new result is appended
                                    // and the rows refresh.
                                    if (!isExist(searchResult) && !"NULL".equals(searchResult.getName())) {
                                        bleList.add(searchResult);
                                        Log.i(AgentWebFragment.TAG, "搜索到->" + searchResult);
                                        deviceListAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void finish() {
                                    // Only retitles the list dialog if it is still open, so a
                                    // dialog closed by a row tap is left alone.
                                    if (bleListAlertDialog != null && bleListAlertDialog.isShowing()) {
                                        bleListAlertDialog.setTitle("搜索完成...");
                                    }
                                }
                            });

                        } else {
                            // Scan path: bind is true here, unlike scanCameraSN, and the capture
                            // screen gets the room and ID card number for authentication.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("bind", true);
                            bundle.putString("type", "wyf");
                            bundle.putInt("roomId", Integer.parseInt(roomId));
                            bundle.putString("identityCard", identityCard);
                            Navigation.showCapture(bundle, SmartRefreshWebFragment.captureCode);
                        }
                    }
                });
                choseDialog = choseBuilder.show();
            });
        }

        @JavascriptInterface
        public void setOtherUserICCard(String serialNo, String roomId, String userRoomId) {
            Toast.makeText(getActivity(), "call setOtherUserICCard -> " + serialNo, Toast.LENGTH_SHORT).show();
            if (!BluetoothManager.isBluetoothEnabled()) {
                BluetoothManager.turnOnBluetooth(getActivity());
                return;
            }
            ((BaseActivity) getActivity()).showConnectDialog(serialNo, new ConnectListener() {
                @Override
                public void success(int resultCode, LockManager lockManager) {
                    // Lock info is fetched first, and only its success starts card reading, so a
                    // lock that cannot answer never enters reading mode.
                    lockManager.getLockInfo(new GetLockInfoListener() {
                        @Override
                        public void fail(int errorCode, String reason) {
                            showMsg(reason);
                        }

                        @Override
                        public void success(int resultCode, LockInfoEntity lockInfo) {
                            // Opens reading mode with argument 1; the anonymous listener holds its
                            // own prompt dialog, separate from the fragment's waitingDialog field.
                            BLEManager.getInstance(getActivity()).getLockManager().readICCardFingerprint(1, new ReadICCardFingerprintListener() {
                                private ProgressDialog waitingDialog;

                                // Posted because callers include BLE and network callbacks;
                                // nulling the field makes a second call do nothing.
                                private void closeDialog() {
                                    mHandler.post(() -> {
                                        if (waitingDialog != null) {
                                            waitingDialog.dismiss();
                                            waitingDialog = null;
                                        }
                                    });
                                }

                                @Override
                                public void success(int resultCode, Object obj) {
                                    // The prompt is created on the handler thread once the lock
                                    // confirms it is in reading mode.
                                    mHandler.post(() -> {
                                        waitingDialog = new ProgressDialog(getActivity());
                                        waitingDialog.setTitle("请刷IC卡");
                                        waitingDialog.setMessage("等待中...");
                                        waitingDialog.setIndeterminate(true);
                                        waitingDialog.setCanceledOnTouchOutside(false);
                                        // AlertDialog buttons dismiss their dialog after the
                                        // click, so pressing this button also triggers the dismiss
                                        // listener, which stops the read.
                                        waitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "停止", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showMsg("停止读取");
                                            }
                                        });
                                        // Runs on every dismissal, including the one from
                                        // closeDialog after success or failure, so the lock is
                                        // always told to leave reading mode once the prompt goes
                                        // away.
                                        waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                BLEManager.getInstance(getActivity()).getLockManager().stopReadICCardFingerprint(new StopReadICCardFingerprintListener() {
                                                    @Override
                                                    public void success(int resultCode, Object obj) {
                                                        showMsg("操作成功");
                                                    }

                                                    @Override
                                                    public void fail(int resultCode, String reason) {
                                                        showMsg("操作失败");
                                                    }
                                                });
                                            }
                                        });
                                        waitingDialog.show();
                                    });


                                    // Waits for the card that was presented; the bytes are turned
                                    // into a string by ByteUtils and that string is sent to the
                                    // backend as the card number.
                                    BLEManager.getInstance(getActivity()).getLockManager().queryReadICCardFingerprint(new QueryReadICCardFigerprintListener() {
                                        @Override
                                        public void success(int resultCode, byte[] data) {
                                            String iccard = ByteUtils.byteToString(data);
                                            Logger.i(AgentWebFragment.TAG, "IC卡读取成功 data=" + iccard);
                                            // userRoomId must parse as an int; the card is first
                                            // saved on the server for that user room.
                                            wyfApiService.setICCard(Integer.parseInt(userRoomId), iccard).enqueue(new Callback<Result_Api>() {
                                                @Override
                                                public void onResponse(Call<Result_Api> call, Response<Result_Api> response) {
                                                    // Both backend calls count as successful only when
                                                    // the body exists and its status equals "SUCCESS";
                                                    // anything else falls to the else branches with the
                                                    // server description, if any.
                                                    if (response.body() != null && "SUCCESS".equals(response.body().getStatus())) {
                                                        // After the server accepts the card, the
                                                        // authorization record for the same user room is
                                                        // fetched so it can be written to the lock.
                                                        wyfApiService.getLockAuthorInfo(Integer.parseInt(userRoomId)).enqueue(new Callback<Result_Api<LockAuthorInfoBean>>() {
                                                            // Lombok's @SneakyThrows lets checked exceptions
                                                            // raised in this method, such as any declared by the
                                                            // date parsing below, pass without a throws clause.
                                                            @SneakyThrows
                                                            @Override
                                                            public void onResponse(Call<Result_Api<LockAuthorInfoBean>> call, Response<Result_Api<LockAuthorInfoBean>> response) {
                                                                if (response.body() != null && "SUCCESS".equals(response.body().getStatus()) && response.body().getT() != null) {
                                                                    LockAuthorInfoBean bean = response.body().getT();
                                                                    // An empty or missing data list shows a retry
                                                                    // message and stops before any lock write.
                                                                    if (bean.getData() == null || bean.getData().size() == 0) {
                                                                        showMsg("授权数据错误，请重试");
                                                                        return;
                                                                    }

                                                                    // Only the first data entry is used, so the lock
                                                                    // receives exactly one authorization item per call.
                                                                    List<UserAccreditItem> userAccreditItems = new ArrayList<>();
                                                                    UserAccreditItem accreditItem = new UserAccreditItem();

                                                                    LockAuthorInfoBean.DataBean authorInfoBean = bean.getData().get(0);
                                                                    accreditItem.setUserId(authorInfoBean.getUserid());
                                                                    accreditItem.setIsPinCode(authorInfoBean.getIspincode());
                                                                    accreditItem.setIsFingerprintCode(authorInfoBean.getIsfingerprintcode());
                                                                    accreditItem.setIsIcCode(authorInfoBean.getIsiccode());
                                                                    accreditItem.setPinCode(authorInfoBean.getPincode());
                                                                    accreditItem.setFingerprintCode(authorInfoBean.getFingerprintcode());
                                                                    accreditItem.setIcCode(authorInfoBean.getIccode());
                                                                    accreditItem.setIdCode(authorInfoBean.getIdcode());
                                                                    accreditItem.setStatus(authorInfoBean.getStatus());
                                                                    // Text times from the server are turned into long
                                                                    // timestamps through DateUtils.parse(...).getTime()
                                                                    // before being stored on the item.
                                                                    accreditItem.setUseStartTime(DateUtils.parse(authorInfoBean.getUsestarttime()).getTime());
                                                                    accreditItem.setUseEndTime(DateUtils.parse(authorInfoBean.getUseendtime()).getTime());
                                                                    accreditItem.setAuthenticationTime(DateUtils.parse(authorInfoBean.getAuthenticationtime()).getTime());
                                                                    accreditItem.setNextVerifyTime(DateUtils.parse(authorInfoBean.getNextverifytime()).getTime());
                                                                    accreditItem.setFrequency(authorInfoBean.getFrequency());
                                                                    accreditItem.setFrequencyMode(authorInfoBean.getFrequencymode());
                                                                    accreditItem.setUserType(authorInfoBean.getUsertype());
                                                                    userAccreditItems.add(accreditItem);

                                                                    // The batch write also carries the record's update
                                                                    // time, the server's time from the response and the
                                                                    // entry's alert id, next to the single-item list.
                                                                    BLEManager.getInstance(getActivity()).getLockManager().batchWriteAuthInfo(userAccreditItems,
                                                                            DateUtils.parse(bean.getUpdatetime()).getTime(),
                                                                            response.body().getServerTime(),
                                                                            authorInfoBean.getAlertid(),
                                                                            new WriteAuthInfoListener() {
                                                                                @Override
                                                                                public void success(int resultCode, Object obj) {
                                                                                    Log.i(AgentWebFragment.TAG, "写入IC卡成功");
                                                                                    showMsg("IC卡设置成功");
                                                                                    closeDialog();
                                                                                    // After a successful write, the prompt closes, which
                                                                                    // also stops reading mode, and the page is reloaded
                                                                                    // so it shows the new card.
                                                                                    reload();
                                                                                }

                                                                                @Override
                                                                                public void fail(int errorCode, String reason) {
                                                                                    closeDialog();
                                                                                    mHandler.post(() -> {
                                                                                        showMsg(reason);
                                                                                    });
                                                                                }
                                                                            });

                                                                } else {
                                                                    closeDialog();
                                                                    showMsg("授权获取失败 " + (response.body() != null ? response.body().getDescription() : ""));
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(Call<Result_Api<LockAuthorInfoBean>> call, Throwable t) {
                                                                closeDialog();
                                                                showMsg("获取授权失败，请检查网络");
                                                            }
                                                        });
                                                    } else {
                                                        closeDialog();
                                                        showMsg("设置失败，请重试 " + (response.body() != null ? response.body().getDescription() : ""));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<Result_Api> call, Throwable t) {
                                                    closeDialog();
                                                    showMsg("设置失败，请检查网络");
                                                }
                                            });

                                        }

                                        @Override
                                        public void fail(int errorCode, String reason) {
                                            closeDialog();
                                            showMsg("读取IC卡失败 " + reason);
                                            Logger.i(AgentWebFragment.TAG, "查询录入IC卡失败");
                                        }
                                    });
                                }

                                @Override
                                public void fail(int resultCode, String reason) {
                                    closeDialog();
                                    showMsg("读取IC卡失败 " + reason);
                                    Logger.i(AgentWebFragment.TAG, "读取IC卡失败");
                                }
                            });
                        }
                    });
                }

                @Override
                public void fail(int resultCode, String reason) {

                }
            });
        }

        @JavascriptInterface
        public void setOtherUserDnCode(String mac, String serialNo, String userRoomId, String name, String identityCard) {
            Log.i("MainCaptureActivity", "call setOtherUserDnCode -> mac:" + mac + " serialNo:" + serialNo + " userRoomId:" + userRoomId + " name:" + name + " identityCard:" + identityCard);
            try {
                // Parsing comes first, inside the try, so a non-numeric userRoomId shows the
                // parameter-error message before Bluetooth is touched.
                int userRoomIdInt = Integer.parseInt(userRoomId);

                if (!BluetoothManager.isBluetoothEnabled()) {
                    BluetoothManager.turnOnBluetooth(getActivity());
                    return;
                }
                ((BaseActivity) getActivity()).showConnectDialog(mac, new ConnectListener() {
                    @Override
                    public void success(int resultCode, LockManager lockManager) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "otherUserVerify");
                        bundle.putString("identityCard", identityCard);
                        bundle.putInt("userRoomId", userRoomIdInt);
                        Navigation.showAuthentication(bundle);
                    }

                    @Override
                    public void fail(int resultCode, String reason) {

                    }
                });
            } catch (Exception e) {
                showMsg("参数错误");
            }
        }

        @JavascriptInterface
        public void accredit(String mac, String serialNo, String roomId, String memberId, String orderCheckinId, String name, String identityCard, String outMobile) {
            Log.e("tag", "call accredit ->   mac:" + mac + " roomId:" + roomId + " memberId:" + memberId + " orderCheckinId:" + orderCheckinId + " name:" + name + " identityCard:" + identityCard);
            if (StringUtils.isEmpty(identityCard)) {
                showMsg("请输入身份证号码");
                return;
            }

            // IDUtils.isIDNumber is applied only after the empty check, so an empty value gets its
            // own prompt rather than the format error.
            if (!IDUtils.isIDNumber(identityCard)) {
                showMsg("请输入正确的身份证号码");
                return;
            }

            if (StringUtils.isEmpty(mac) || StringUtils.isEmpty(serialNo)) {
                showMsg("该房间未绑锁，请绑锁后操作");
                return;
            }

            if (!BluetoothManager.isBluetoothEnabled()) {
                BluetoothManager.turnOnBluetooth(getActivity());
                return;
            }
            ((BaseActivity) getActivity()).showConnectDialog(mac, new ConnectListener() {
                @Override
                public void success(int resultCode, LockManager lockManager) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "wyfCustomer");
                    bundle.putBoolean("bind", true);
                    bundle.putString("mac", mac);
                    bundle.putString("serialNo", serialNo);
                    bundle.putInt("orderCheckinId", Integer.parseInt(orderCheckinId));
                    bundle.putLong("memberId", Long.parseLong(memberId));
                    bundle.putString("name", name);
                    bundle.putString("outMobile", outMobile);
                    bundle.putString("identityCard", identityCard);
                    bundle.putInt("roomId", Integer.parseInt(roomId));
                    bundle.putInt("isAuth", 0);
                    Navigation.showAuthentication(bundle);
                }

                @Override
                public void fail(int resultCode, String reason) {
                    // Only two failure texts get a message: the search failure plays a sound and
                    // asks the user to press the star key to light the keypad, and the connect
                    // failure asks for the same and a retry. Any other reason is ignored.
                    if ("搜索失败".equals(reason)) {
                        SoundUtils.play(getActivity(), R.raw.press_star_key_light_up_the_keyboard);
                        showMsg("请按星号键（*），点亮键盘");
                    } else if ("连接失败".equals(reason)) {
                        showMsg("请按星号键（*），点亮键盘，并重试！");
                    }
                }
            });
        }

        @JavascriptInterface
        public void accreditNFC(String mac, String serialNo, String roomId, String memberId, String orderCheckinId, String name, String identityCard, String outMobile) {
            // isAuth is 1 only when the room has no bound lock
            boolean isEmpty = true;
            // With mac empty, isEmpty stays true and isAuth is 1; with mac set to, say,
            // AA:BB:CC:DD:EE:FF, the log line is written and isAuth is 0.
            if (!StringUtils.isEmpty(mac)) {
                Log.e(AgentWebFragment.TAG, "该房间已绑锁，通过后台直接授权下发，不连锁");
                isEmpty = false;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", "wyfCustomer");
            bundle.putBoolean("bind", true);
            bundle.putString("mac", mac);
            bundle.putString("serialNo", serialNo);
            bundle.putInt("orderCheckinId", Integer.parseInt(orderCheckinId));
            bundle.putLong("memberId", Long.parseLong(memberId));
            bundle.putString("name", name);
            bundle.putString("outMobile", outMobile);
            bundle.putString("identityCard", identityCard);
            bundle.putInt("roomId", Integer.parseInt(roomId));
            bundle.putInt("isAuth", isEmpty ? 1 : 0);
            Navigation.showAuthenticationNFC(bundle);
        }
    }

    @Override
    protected IWebLayout getWebLayout() {
        mSmartRefreshWebLayout = new SmartRefreshWebLayout(getActivity());
        return mSmartRefreshWebLayout;
    }

    @Subscribe
    public void onMainThreadEvent(ScanCameraSNEvent scanCameraSNEvent) {
        mAgentWeb.getUrlLoader().loadUrl("javascript:scanCameraSNResult(" + JSONObject.quote(String.valueOf(scanCameraSNEvent.getCameraSN())) + ")");
    }

    @Subscribe
    public void onMainThreadEvent(RefreshPageEvent refreshPageEvent) {
        reload();
    }

    @Subscribe
    public void onMainThreadEvent(TakePhotoEvent takePhotoEvent) {
        ThreadPoolManager.getInstance().execute(() -> {
            if (takePhotoPath != null) {
                // Compressed copies are written to CameraUtil.PHOTO_DIR; per Luban's ignoreBy,
                // images under 10 KB are left as they are.
                Luban.with(getActivity())
                        .load(takePhotoPath)                                   //传人要压缩的图片
                        .ignoreBy(10)                                  //忽略不压缩图片的大小
                        .setTargetDir(CameraUtil.PHOTO_DIR.getAbsolutePath())                        //设置压缩后文件存储位置
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {

                                // takePhotoPath now points at the compressed copy, so the next
                                // event would start from that file.
                                takePhotoPath = file.getAbsolutePath();
                                mHandler.post(() -> {
                                    LoadingUtil.showLoading(getActivity(), "正在上传...");
                                });

                                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                                MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                                wyfApiService.uploadFile2(body).enqueue(new Callback<Result_Api<String>>() {
                                    @Override
                                    public void onResponse(Call<Result_Api<String>> call, Response<Result_Api<String>> response) {
                                        // Failure covers a missing response, a missing body or a
                                        // status other than "SUCCESS"; the server description is
                                        // added to the toast when a body exists.
                                        if (response == null || response.body() == null || !"SUCCESS".equals(response.body().getStatus())) {
                                            ToastUtils.showShort("文件上传失败  " + (response == null || response.body() == null ? "" : response.body().getDescription()));
                                        } else {
                                            ToastUtils.showShort("文件上传成功 " + response.body().getT());
                                            // The value returned by the server is quoted the same
                                            // way as the scan result and passed to the page's
                                            // fileUpload function.
                                            mAgentWeb.getUrlLoader().loadUrl("javascript:fileUpload(" + JSONObject.quote(String.valueOf(response.body().getT())) + ")");
                                        }
                                        // The loading indicator is hidden in both the success and
                                        // failure branches of onResponse, as well as in onFailure.
                                        mHandler.post(() -> {
                                            LoadingUtil.hideLoading();
                                        });
                                    }

                                    @Override
                                    public void onFailure(Call<Result_Api<String>> call, Throwable t) {
                                        ToastUtils.showShort("文件上传失败 ，网络错误");
                                        mHandler.post(() -> {
                                            LoadingUtil.hideLoading();
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A compression error only shows a toast; no upload is tried and
                                // no loading indicator is shown.
                                ToastUtils.showShort("图片压缩失败,请重试");
                            }
                        }).launch();    //启动压缩
            }
        });

    }

    @Override
    protected void addBGChild(FrameLayout frameLayout) {
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops EventBus from calling handlers that use mAgentWeb after the
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requires the fragment to be attached to a BaseActivity: getActivity is cast directly, so a
     * null host or another activity type throws here.
     */
    private void showMsg(String msg) {
        ((BaseActivity) getActivity()).showMsg(msg);
    }
}
