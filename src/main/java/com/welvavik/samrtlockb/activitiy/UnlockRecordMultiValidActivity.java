/*
 * Shows one lock's unlock records as a paged list filtered by search text and a date range, and
 * reads new unlock logs from a connected Bluetooth lock to send them to the server. The filters
 * are the trimmed text of et_param plus startDate and endDate set through the custom time picker,
 * and they go to the presenter on every refresh and load-more. TOTAL_COUNTER, taken from the last
 * result, decides whether load-more asks for another page. serialNo from the intent extras keys
 * the banner lookup, the lock query, the upload and the settings screen. The banner fetched in
 * onResume gives the MAC needed to connect, and uploading runs: count query, range read, mapping
 * to UnlockLog, server upload, then a list refresh.
 */
package com.welvavik.samrtlockb.activitiy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.SmartlockRecodeMultiValidAdapter;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.response.LockQueryResponse;
import com.welvavik.samrtlockb.author.OpenModeTypeOnLock;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.UnlockRecordMultiValidModle;
import com.welvavik.samrtlockb.base.p.UnlockRecordMultiValidPresenter;
import com.welvavik.samrtlockb.base.v.UnlockRecordMultiValidContract;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidResult;
import com.welvavik.samrtlockb.bean.Smartlock_BannerResult;
import com.welvavik.samrtlockb.bean.UnlockLog;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.DateUtils;
import com.welvavik.samrtlockb.utils.LoadingUtil;
import com.welvavik.samrtlockb.utils.LojaDateUtils;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.drarito.IdReader.ble.BLEManager;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.batch.OpenModeTypeInDB;
import com.drarito.IdReader.ble.entity.UnLockLogEntity;
import com.drarito.IdReader.ble.listener.ConnectListener;
import com.drarito.IdReader.ble.listener.GetUnLockLogListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * mPresenter, mHandler, service, lockApiService and helpers such as showMsg and showConnectDialog
 * are not declared here and come through BaseActivity.
 */
public class UnlockRecordMultiValidActivity extends BaseActivity<UnlockRecordMultiValidPresenter, UnlockRecordMultiValidModle> implements View.OnClickListener, UnlockRecordMultiValidContract.View {

    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iv_date)
    ImageView iv_date;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.et_param)
    EditText et_param;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.tv_confim)
    TextView tv_confim;

    /**
     * Built once in initDatePicker and created invisible; the date icon and the start and end
     * labels make it visible.
     */
    private TimePickerView mTimePickerView;
    /**
     * These four views live in the picker's custom layout and are assigned in customLayout, not by
     * view binding.
     */
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_reset;
    private TextView tvSubmit;
    /**
     * A new dialog is made for each upload; every end of the upload chain dismisses it if it is
     * still showing.
     */
    private ProgressDialog waitingDialog;

    private SmartlockRecodeMultiValidAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private String param = "";
    /**
     * Stays empty when the intent has no serialNo extra, and then every request here is sent with
     * the empty value.
     */
    private String serialNo = "";
    /**
     * Total row count reported by the most recent refresh or loadMore result; it is 0 before the
     * first result arrives.
     */
    private int TOTAL_COUNTER;


    /**
     * Null until the banner request in onResume succeeds; uploadLog needs it for the MAC and the
     * settings bundle carries it as is.
     */
    private SmartLock mSmartLock;

    /**
     * Request codes matched in onActivityResult together with RESULT_OK.
     */
    private int addressCode = 0x100;
    private final int REQUEST_CONNECT_BLE = 0x21;


    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        setSupportActionBar(toolbar);
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_setting);

        // The LRecyclerView is given the wrapper adapter, while rows are read and changed through
        // the inner adapter.
        adapter = new SmartlockRecodeMultiValidAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadingMoreProgressStyle(11);
        mRecyclerView.setLoadMoreEnabled(true);
        // The three footer texts are shown while loading, once everything is loaded, and when
        // loading fails.
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");

        // Must run here, because the date icon listener and the picker callbacks use
        // mTimePickerView.
        initDatePicker();
    }

    @Override
    public void initListener() {
        title_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_confim.setOnClickListener(this);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes 1 as the first argument and a load-more passes 0, each with the
                // current text and date filters.
                mPresenter.unlockrecord_search(1, et_param.getText().toString().trim(),startDate,endDate);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for more rows only while fewer rows are shown than the total. For example,
                // 20 of 45 fetches again, but 45 of 45 switches the footer to its no-more state.
                if (adapter.getDataList().size() < TOTAL_COUNTER) {
                    mPresenter.unlockrecord_search(0, et_param.getText().toString().trim(),startDate,endDate);
                } else {
                    mRecyclerView.setNoMore(true);
                }
            }
        });

        iv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening from the icon always edits the start time first, so the start label is
                // highlighted and the end label is cleared.
                type = 0;
                tv_start.setBackgroundColor(Color.parseColor("#40cccccc"));
                tv_end.setBackgroundColor(Color.parseColor("#00000000"));
                mTimePickerView.setVisibility(View.VISIBLE);
                mTimePickerView.show();
                hideSoftKeyboard(v);

                // Copies the chosen dates into the picker's labels; an empty string clears a
                // label. Any lookup failure is only printed.
                try {
                    TextView tvStart = mTimePickerView.getmLayoutView().findViewById(R.id.tv_start);
                     tvStart.setText(startDate);

                    TextView tvEnd = mTimePickerView.getmLayoutView().findViewById(R.id.tv_end);
                    tvEnd.setText(endDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

         et_param.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action starts a search, through the refresh listener, so the
                // typed text is applied; other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //执行搜索相关代码
                    mRecyclerView.forceToRefresh();
                    hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void initdata() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // setSerialNo is called only when the key is present, so the presenter keeps its own
            // value otherwise.
            if (bundle.containsKey("serialNo")) {
                serialNo = bundle.getString("serialNo");
                mPresenter.setSerialNo(serialNo);
            }
        }

        // Starts the first page load once the serial number is in place.
        mRecyclerView.forceToRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unlockrecord_multivalid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner lock is refetched after returning from settings. An
        // empty body or a failure leaves the previous mSmartLock in place.
        service.smartlock_banner(serialNo).enqueue(new Callback<Result_Api<Smartlock_BannerResult>>() {
            @Override
            public void onResponse(Call<Result_Api<Smartlock_BannerResult>> call, Response<Result_Api<Smartlock_BannerResult>> response) {
                if (response.body() == null || response.body().getT() == null) {

                } else {
                    mSmartLock = response.body().getT().getBanner();
                }
            }

            @Override
            public void onFailure(Call<Result_Api<Smartlock_BannerResult>> call, Throwable t) {

            }
        });

        // Fills the title from the lock query for the current merchant and serial number; a
        // missing body or data leaves the title unchanged.
        lockApiService.lockQuery(AppManager.getInstance().getUser().getMerchantId(), serialNo)
                .enqueue(new Callback<LockQueryResponse>() {
                    @Override
                    public void onResponse(Call<LockQueryResponse> call, Response<LockQueryResponse> response) {
                        if (response.body() == null) {
                            return;
                        }
                        LockQueryResponse.DataBean dataBean = response.body().getData();
                        if (dataBean != null) {
                            try {
                                // When both parts are empty a fixed text is shown. Otherwise a
                                // null part becomes an empty string, so district "A" with no door
                                // number gives "A ".
                                if (TextUtils.isEmpty(dataBean.getDistrict())
                                        && TextUtils.isEmpty(dataBean.getDoorno())) {
                                    title_name.setText("未设置小区、门牌号");
                                } else {

                                    title_name.setText((dataBean.getDistrict() == null ? "" : dataBean.getDistrict()) + " " + (dataBean.getDoorno() == null ? "" : dataBean.getDoorno()));
                                }

                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LockQueryResponse> call, Throwable t) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_right:
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", serialNo);
                // mSmartLock is still null here if the banner response has not arrived.
                bundle.putSerializable("smartlock", mSmartLock);
                Navigation.showSetting(bundle);
                break;

            case R.id.tv_confim:
                // tv_confim starts the read-and-upload flow, connecting first when needed.
                uploadLog();

                break;
        }
    }


    private void uploadLog() {

        // Uploads at once when a lock is already connected. Otherwise it opens the connect dialog
        // with the MAC from the banner lock and uploads after a successful connection; while the
        // banner has not come back there is no MAC to connect to.
        if (BLEManager.getInstance(this).isConnect()) {
            upload();
        } else if (mSmartLock == null) {
            showMsg("获取锁信息失败");
        } else {
            showMsg("请先连接门锁");
            showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
                @Override
                public void success(int code, LockManager lockManager) {
                    // Shows the success indicator, then after 2000 ms hides it and starts the
                    // upload. The uploadLog branch already confirmed the connection, so upload is
                    // not checked again.
                    mHandler.post(() -> {
                        LoadingUtil.showLoading(UnlockRecordMultiValidActivity.this, "连接成功", R.mipmap.icon_right);
                    });
                    mHandler.postDelayed(() -> {
                        LoadingUtil.hideLoading();
                        upload();
                    }, 2000);

                }

                @Override
                public void fail(int code, String error) {
                    // On failure the indicator is only shown and hidden after 2000 ms; no upload
                    // happens and the user has to tap again.
                    mHandler.post(() -> {
                        LoadingUtil.showLoading(UnlockRecordMultiValidActivity.this, "连接失败", R.mipmap.icon_right);
                    });
                    mHandler.postDelayed(() -> {
                        LoadingUtil.hideLoading();
                    }, 2000);

                }
            });
        }


    }

    /**
     * Reads logs in two Bluetooth steps and then sends them to the server. Every UI change goes
     * through mHandler, and each path either dismisses waitingDialog or calls readFail, which also
     * dismisses it.
     */
    public void upload() {
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle("提示");
        waitingDialog.setMessage("正在上传，请等待...");
        waitingDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until one of the callbacks below dismisses it.
        waitingDialog.setCancelable(false);
        waitingDialog.show();

        // First call, mode 1, reports only how many logs the lock holds.
        BLEManager.getInstance(this).getLockManager().getUnlockLog(1, new GetUnLockLogListener() {
            @Override
            public void success(int code, int count) {
                // With zero logs the chain stops here, and neither the range read nor the server
                // upload happens.
                if (count == 0) {
                    mHandler.post(() -> {
                        if (waitingDialog != null && waitingDialog.isShowing())
                            waitingDialog.dismiss();
                        showMsg("没有日志");
                    });
                    return;
                }
                // Second call, mode 2, reads the entries from index 0 up to count from the first
                // step.
                BLEManager.getInstance(UnlockRecordMultiValidActivity.this)
                        .getLockManager().getUnlockLog(2, 0, count, new GetUnLockLogListener() {
                    @Override
                    public void success(int code, List<UnLockLogEntity> list) {
                        List<UnlockLog> unlockLogList = new ArrayList();
                        for (UnLockLogEntity unLockLogEntity : list) {
                            int mode;
                            // Maps the lock's unlock type to the value stored on the server.
                            // Password, IC card, ID card and fingerprint map one to one, and any
                            // other type is sent as App.
                            if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.Password) {
                                mode = OpenModeTypeInDB.Password;
                            } else if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.ICCard) {
                                mode = OpenModeTypeInDB.ICCard;
                            } else if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.IDCard) {
                                mode = OpenModeTypeInDB.IDCard;
                            } else if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.Fringer) {
                                mode = OpenModeTypeInDB.Fringer;
                            } else {
                                mode = OpenModeTypeInDB.App;
                            }
                            // User serials above 1000000 get type 10 and all others 20, so 1000001
                            // gives 10 and 1000000 gives 20. The time field is read as epoch
                            // milliseconds and formatted by DateUtils. Index and unlock serial are
                            // sent as strings.
                            UnlockLog unlockLog = new UnlockLog.Builder()
                                    .type(unLockLogEntity.getUserSerial() > 1000000?10:20)
                                    .userId(unLockLogEntity.getUserSerial())
                                    .unlockMode(mode)
                                    .unlockTime(DateUtils.dateToStr(new Date(unLockLogEntity.getTime())))
                                    .serialNo(unLockLogEntity.getSn())
                                    .loggerNo("" + unLockLogEntity.getLogIndex())
                                    .unlockNo("" + unLockLogEntity.getUnlockModeSerial())
                                    .lockStatus(unLockLogEntity.getErrorCode())
                                    .build();
                            unlockLogList.add(unlockLog);
                        }
                        // Covers the lock returning an empty list even though the count was
                        // non-zero.
                        if (unlockLogList.size() == 0) {
                            mHandler.post(() -> {
                                if (waitingDialog != null && waitingDialog.isShowing())
                                    waitingDialog.dismiss();
                                showMsg("没有日志");
                            });
                            return;
                        }
                        // The upload uses the serialNo extra, the lock the banner is asked for,
                        // so it does not wait for the banner response in onResume.
                        service.unlockrecord_upload(serialNo, unlockLogList).enqueue(new Callback<Result_Api<Smartlock_BannerResult>>() {
                            @Override
                            public void onResponse(Call<Result_Api<Smartlock_BannerResult>> call, Response<Result_Api<Smartlock_BannerResult>> response) {
                                // Counts as success only with a body whose isSuccess is true. The
                                // list then reloads from the first page with the filters as they
                                // are now, so uploaded records show up.
                                if (response.body() != null && response.body().isSuccess()) {
                                    mHandler.post(() -> {
                                        if (waitingDialog != null && waitingDialog.isShowing())
                                            waitingDialog.dismiss();
                                        showMsg("上传成功");
                                        mPresenter.unlockrecord_search(1, et_param.getText().toString().trim(),startDate,endDate);
                                    });
                                } else {
                                    mHandler.post(() -> {
                                        showMsg("上传失败");
                                        if (waitingDialog != null && waitingDialog.isShowing())
                                            waitingDialog.dismiss();
                                    });
                                }

                            }

                            @Override
                            public void onFailure(Call<Result_Api<Smartlock_BannerResult>> call, Throwable t) {
                                // Network failure and a failed log read end the same way: dialog
                                // dismissed and an error indicator shown for one second.
                                readFail("上传失败");

                            }
                        });
                    }

                    @Override
                    public void fail(int code, String error) {
                        readFail("获取日志失败");
                    }
                });
            }

            @Override
            public void fail(int code, String error) {
                readFail("获取日志失败");
            }
        });
    }

    /**
     * Posts the error indicator and the dialog dismissal together, then hides the indicator 1000
     * ms later.
     */
    private void readFail(String msg) {
        mHandler.post(() -> {
            LoadingUtil.showLoading(UnlockRecordMultiValidActivity.this, msg, R.mipmap.icon_wrong);
            if (waitingDialog != null && waitingDialog.isShowing())
                waitingDialog.dismiss();
        });
        mHandler.postDelayed(() -> {
            LoadingUtil.hideLoading();
        }, 1000);
    }

    /**
     * Handles a first-page result. Non-empty rows replace the list. Empty rows with total 0 clear
     * it. Empty rows with a non-zero total end the refresh and keep the old rows.
     */
    @Override
    public void refresh(SmartlockRecordMultiValidResult result) {
        // Stored before the rows are checked, so the load-more test always uses the newest total.
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            adapter.setDataList(result.getRows());
            mRecyclerView.refreshComplete(result.getRows().size());
        } else {
            if (result.getTotal() == 0) {
                adapter.clear();
                mRecyclerView.refreshComplete(0);
            } else {
                failrefresh();
            }
        }
    }

    /**
     * Appends a page and ends the load-more state 500 ms later. The null check covers the view
     * being gone by then.
     */
    @Override
    public void loadMore(SmartlockRecordMultiValidResult result) {
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            adapter.addAll(result.getRows());
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        mRecyclerView.refreshComplete(result.getRows().size());
                    }
                }
            }, 500);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes the keyboard of the search field.
        hideSoftKeyboard(et_param);
        return super.onTouchEvent(event);
    }

    /**
     * Ends a refresh with 0 rows; the null check lets it run after the view is gone.
     */
    @Override
    public void failrefresh() {
        if (mRecyclerView != null) {
            mRecyclerView.refreshComplete(0);
        }
    }

    /**
     * Both hold "yyyy-MM-dd HH:mm" text once picked and stay empty until then; reset sets them
     * back to empty.
     */
    private String startDate = "";   //开始时间
    private String endDate = "";   //结束时间
    /**
     * Set by the date icon and the start and end labels, and read by onTimeSelect to choose which
     * field to write.
     */
    private int type = 0;   //0:开始时间   1：结束时间

    /**
     * Writes the selected wheel time into the field chosen by type and marks that label selected.
     * Any type other than 0 or 1 changes nothing.
     */
    TimePickerView.OnTimeSelectListener mTimeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date, View v) {
            TextView tvStart = v.findViewById(R.id.tv_start);
            TextView tvEnd = v.findViewById(R.id.tv_end);
            if (type == 0) {
                //开始时间
                startDate = LojaDateUtils.format(date,LojaDateUtils.YYYY_MM_DD_HH_MM_FORMAT);
                tvStart.setText(startDate);
                tvStart.setSelected(true);
            }
            if (type == 1) {
                endDate = LojaDateUtils.format(date,LojaDateUtils.YYYY_MM_DD_HH_MM_FORMAT);
                tvEnd.setText(endDate);
                tvEnd.setSelected(true);
            }
        }
    };

    /**
     * 自定义时间选择弹出框控件
     */
    CustomListener mCustomListener = new CustomListener() {

        @Override
        public void customLayout(View v) {
            // Looks the views up in the inflated custom layout, so these fields point at the
            // picker's own labels and buttons.
            tvSubmit = v.findViewById(R.id.tv_finish);
            tv_reset = v.findViewById(R.id.tv_reset);
            tv_start = v.findViewById(R.id.tv_start);
            tv_end = v.findViewById(R.id.tv_end);
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both times must be set and start must be strictly before end. Start and end
                    // at the same minute are rejected, because equal times fail the check.
                    if (TextUtils.isEmpty(startDate)) {
                        showTip("请选择开始时间");
                        return;
                    }
                    if (TextUtils.isEmpty(endDate)) {
                        showTip("请选择结束时间");
                        return;
                    }

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        Date start = df.parse(startDate);
                        Date end = df.parse(endDate);
                        if (start.getTime() >= end.getTime()) {
                            showTip("结束时间必须大于开始时间");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only the labels go back to their placeholder strings; startDate and endDate
                    // keep their values, so the refresh below filters by them.
                    tv_start.setText(R.string.start_date);
                    tv_start.setSelected(false);
                    tv_end.setText(R.string.end_date);
                    tv_end.setSelected(false);
                    mTimePickerView.dismiss();
                    mRecyclerView.forceToRefresh();



                }
            });
            // Clears both bounds and labels but does not refresh the list; the cleared filter
            // applies on the next search or refresh.
            tv_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_start.setText(R.string.start_date);
                    tv_start.setSelected(false);
                    tv_end.setText(R.string.end_date);
                    tv_end.setSelected(false);
                    startDate = "";
                    endDate = "";
                    try {
                        TextView tvStart = mTimePickerView.getmLayoutView().findViewById(R.id.tv_start);
                        tvStart.setText(startDate);

                        TextView tvEnd = mTimePickerView.getmLayoutView().findViewById(R.id.tv_end);
                        tvEnd.setText(endDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Switches editing to the start time and moves the wheel to the time in the start
            // label. If the label holds placeholder text, parsing fails, the exception is ignored
            // and the wheel stays where it was.
            tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 0;
                    tv_start.setBackgroundColor(Color.parseColor("#40cccccc"));
                    tv_end.setBackgroundColor(Color.parseColor("#00000000"));

                    if (mTimePickerView.getVisibility() == View.INVISIBLE) {
                        mTimePickerView.setVisibility(View.VISIBLE);
                    }
                    try {
                        String dateStr = tv_start.getText().toString();
                        if (!TextUtils.isEmpty(dateStr)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date = sdf.parse(dateStr);
                            Calendar d = Calendar.getInstance();
                            d.setTime(date);
                            mTimePickerView.getWheelTime().setPicker(d.get(Calendar.YEAR),
                                    d.get(Calendar.MONTH),
                                    d.get(Calendar.DATE),
                                    d.get(Calendar.HOUR_OF_DAY),
                                    d.get(Calendar.MINUTE),
                                    d.get(Calendar.SECOND));
                        }

                    } catch (Exception e) {
                    }
                }
            });

            // Same as the start label but for the end time, with type 1 and the end label
            // highlighted.
            tv_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type = 1;
                    tv_end.setBackgroundColor(Color.parseColor("#40cccccc"));
                    tv_start.setBackgroundColor(Color.parseColor("#00000000"));
                    if (mTimePickerView.getVisibility() == View.INVISIBLE) {
                        mTimePickerView.setVisibility(View.VISIBLE);
                    }
                    try {
                        String dateStr = tv_end.getText().toString();
                        if (!TextUtils.isEmpty(dateStr)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            Date date = sdf.parse(dateStr);
                            Calendar d = Calendar.getInstance();
                            d.setTime(date);
                            mTimePickerView.getWheelTime().setPicker(d.get(Calendar.YEAR),
                                    d.get(Calendar.MONTH),
                                    d.get(Calendar.DATE),
                                    d.get(Calendar.HOUR_OF_DAY),
                                    d.get(Calendar.MINUTE),
                                    d.get(Calendar.SECOND));
                        }

                    } catch (Exception e) {
                    }
                }
            });

        }
    };

    /**
     * Builds the picker once, opening on the current time. The wheels show year to minute with no
     * seconds, which matches the "yyyy-MM-dd HH:mm" text used elsewhere.
     */
    private void initDatePicker() {
        //时间选择器 ，自定义布局
        Calendar selectedDate = Calendar.getInstance();//系统当前时间

        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0, 0);
        startDate.set(startDate.get(Calendar.YEAR)
                , startDate.get(Calendar.MONTH)
                , startDate.get(Calendar.DATE)
                , startDate.get(Calendar.HOUR)
                , startDate.get(Calendar.MINUTE));

        Calendar endDate = Calendar.getInstance();
        // The upper limit of the selectable range is the last second of the first day of 2038.
        endDate.set(2038, 0, 1, 23, 59, 59);

        mTimePickerView = new TimePickerView.Builder(this, mTimeSelectListener)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_date_custome, mCustomListener)
                .setType(new boolean[]{true, true, true, true, true, false})
                .isCenterLabel(false)//是否显示为对齐样式
                .setOutSideCancelable(true)
                .setTitleSize(17)
                .setDividerColor(R.color.B8)
                .visibility(View.INVISIBLE)
                .build();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addressCode && resultCode == RESULT_OK) {
            data.getStringExtra("address");

        } else if (requestCode == REQUEST_CONNECT_BLE && resultCode == RESULT_OK) {
            if (BLEManager.getInstance(this).isConnect()) {
                uploadLog();
            } else {
                showMsg("未连接");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the Bluetooth connection before the base teardown, so a lock connected here does
        // not stay connected after the screen closes.
        if (BLEManager.getInstance(this).isConnect()) {
            BLEManager.getInstance(this).disconnect();
        }
        super.onDestroy();
    }
}
