/*
 * Shows one smart lock's detail screen: summary figures, the address, a paged list of unlock
 * records filtered by keyword and time range, and a button that copies the lock's own unlock log
 * to the server over BLE. The serialNo extra from the intent keys the requests. The presenter
 * loads the summary and record pages and answers through getDetail_banner, refresh and loadMore,
 * while onResume queries the lock object and address directly through the Retrofit services.
 * et_param, startDate and endDate are the shared filter: the date picker writes the two bounds,
 * and its finish button and the keyboard search action force a refresh. Refresh, load more and the
 * reload after an upload all read those same three values. An upload connects first when needed,
 * reads the log count and then the entries, converts and posts them, and reloads the first page.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvavik.samrtlockb.BuildConfig;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.SmartlockRecodeAdapter;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.response.LockQueryResponse;
import com.welvavik.samrtlockb.author.OpenModeTypeOnLock;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.SmartLockDetailModle;
import com.welvavik.samrtlockb.base.p.SmartLockDetailPresenter;
import com.welvavik.samrtlockb.base.v.SmartLockDetailContract;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.SmartlockRecordResult;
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

public class SmartLockDetailActivity extends BaseActivity<SmartLockDetailPresenter, SmartLockDetailModle> implements View.OnClickListener, SmartLockDetailContract.View {


    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lin_address)
    LinearLayout lin_address;
    @BindView(R.id.iv_date)
    ImageView iv_date;
    @BindView(R.id.et_param)
    EditText et_param;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.tv_serialNo)
    TextView tv_serialNo;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.tv_confim)
    TextView tv_confim;
    /**
     * Total record count reported by the latest refresh or loadMore result; onLoadMore compares
     * the adapter's row count with it to decide whether another page exists.
     */
    private int TOTAL_COUNTER;
    /**
     * Holds the rows shown in mRecyclerView; it is wrapped by mLRecyclerViewAdapter, and paging
     * reads its getDataList size.
     */
    private SmartlockRecodeAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private String param = "";
    private String serialNo = "";
    /**
     * Request code passed to Navigation.showAddress; onActivityResult matches it to put the
     * returned "address" extra into tv_address.
     */
    private int addressCode = 0x100;
    /**
     * Request code matched in onActivityResult; when that result arrives with RESULT_OK and BLE is
     * connected, uploadLog runs again.
     */
    private final int REQUEST_CONNECT_BLE = 0x21;
    /**
     * Lock object used for navigation extras and for the MAC in uploadLog; null until
     * getDetail_banner or the onResume banner request fills it.
     */
    private SmartLock mSmartLock;
    private TimePickerView mTimePickerView;
    private int type = 0;  //0代表开始时间  1代表结束时间
    /**
     * Filter bounds in "yyyy-MM-dd HH:mm" form, written by mTimeSelectListener and cleared by
     * reset; they are empty when unset and passed unchanged with every record search.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Created anew for each upload and not cancelable, so every success and failure path of upload
     * dismisses it explicitly.
     */
    private ProgressDialog waitingDialog;


    /**
     * Views inside the picker's custom layout, assigned by mCustomListener when initDatePicker
     * builds the picker; iv_date's handler uses tv_start and tv_end, so initView must have run
     * first.
     */
    private TextView tvSubmit;
    private TextView tv_reset;
    private TextView tv_start;
    private TextView tv_end;

    @BindView(R.id.ll_useTimes)
    LinearLayout llUseTimes;


    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_unlockTimes)
    TextView tv_unlockTimes;
    @BindView(R.id.tv_useTimes)
    TextView tv_useTimes;
    @BindView(R.id.tv_nextDetectionTime)
    TextView tv_nextDetectionTime;
    @BindView(R.id.tv_tomorrow)
    TextView tv_tomorrow;
    @BindView(R.id.tv_state)
    TextView tv_state;




    /**
     * Receives the wheel value when the picker confirms it and writes it to whichever bound type
     * selects; v is the picker's layout, so the labels are looked up inside it. Example: with type
     * 1, choosing 18:30 stores that day with "18:30" in endDate and marks tv_end selected.
     */
    TimePickerView.OnTimeSelectListener mTimeSelectListener = new TimePickerView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(Date date, View v) {
            final TextView tvStart = v.findViewById(R.id.tv_start);
            final TextView tvEnd = v.findViewById(R.id.tv_end);
            if (type == 0) {
                startDate = LojaDateUtils.format(date, LojaDateUtils.YYYY_MM_DD_HH_MM_FORMAT);
                tvStart.setText(startDate);
                tvStart.setSelected(true);
            }
            if (type == 1) {
                endDate = LojaDateUtils.format(date, LojaDateUtils.YYYY_MM_DD_HH_MM_FORMAT);
                tvEnd.setText(endDate);
                tvEnd.setSelected(true);
            }
        }
    };

    /**
     * Wires the custom picker layout: both time labels choose which bound later wheel picks fill,
     * reset clears the filter, and the finish button validates and applies it.
     */
    CustomListener mCustomListener = new CustomListener() {
        @Override
        public void customLayout(View v) {
            tvSubmit = v.findViewById(R.id.tv_finish);
            tv_reset = v.findViewById(R.id.tv_reset);
            tv_start = v.findViewById(R.id.tv_start);
            tv_end = v.findViewById(R.id.tv_end);
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both bounds are required before filtering; a missing one only shows a tip
                    // and the picker stays open.
                    if (TextUtils.isEmpty(startDate)) {
                        showTip("请选择开始时间");
                        return;
                    }
                    if (TextUtils.isEmpty(endDate)) {
                        showTip("请选择结束时间");
                        return;
                    }
                    // The pattern matches the format the bounds are written in, so they parse
                    // back. Example: start 10:00 and end 09:00 on the same day gives start >= end
                    // and the tip; equal times are rejected too.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        Date start = sdf.parse(startDate);
                        Date end = sdf.parse(endDate);
                        if (start.getTime() >= end.getTime()) {
                            showTip("结束时间必须大于开始时间");
                            return;
                        }
                    } catch (ParseException e) {
                        // A parse failure is only printed, and control goes on to close the picker
                        // and refresh.
                        e.printStackTrace();
                    }
                    // The labels go back to placeholders, but startDate and endDate keep their
                    // values, so the forced refresh fires the OnRefreshListener with the chosen
                    // range.
                    tv_start.setText(R.string.start_date);
                    tv_start.setSelected(false);
                    tv_end.setText(R.string.end_date);
                    tv_end.setSelected(false);
                    mTimePickerView.dismiss();
                    mRecyclerView.forceToRefresh();
                }
            });


            // The stored filter values are cleared, so the next refresh is unfiltered. After the
            // placeholders are set, the labels are overwritten with the now empty startDate and
            // endDate.
            tv_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_start.setText(R.string.start_date);
                    tv_start.setSelected(false);
                    tv_end.setText(R.string.end_date);
                    tv_end.setSelected(false);
                    startDate = "";
                    endDate = "";

                    try {
                        ((TextView) mTimePickerView.getmLayoutView().findViewById(R.id.tv_start)).setText(startDate);
                        ((TextView) mTimePickerView.getmLayoutView().findViewById(R.id.tv_end)).setText(endDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Selecting the start label makes later wheel picks land in startDate (type 0),
            // highlights it, and moves the wheels to the date shown on it.
            tv_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 0;
                    tv_start.setBackgroundColor(Color.parseColor("#40cccccc"));
                    tv_end.setBackgroundColor(Color.parseColor("#00000000"));
                    if (mTimePickerView.getVisibility() == View.INVISIBLE) {
                        mTimePickerView.setVisibility(View.VISIBLE);
                    }
                    try {
                        // The label holds either a chosen "yyyy-MM-dd HH:mm" value or the
                        // placeholder text; the placeholder fails to parse, the exception is
                        // swallowed and the wheels stay where they are. Calendar fields are passed
                        // as read, so the month is zero-based as Calendar gives it.
                        String start = tv_start.getText().toString();
                        if (!TextUtils.isEmpty(start)) {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            mTimePickerView.getWheelTime().setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Same as the start label handler but with type 1, so wheel picks go to endDate and
            // the end label is highlighted.
            tv_end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 1;
                    tv_end.setBackgroundColor(Color.parseColor("#40cccccc"));
                    tv_start.setBackgroundColor(Color.parseColor("#00000000"));
                    if (mTimePickerView.getVisibility() == View.INVISIBLE) {
                        mTimePickerView.setVisibility(View.VISIBLE);
                    }
                    try {
                        String end = tv_end.getText().toString();
                        if (!TextUtils.isEmpty(end)) {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(end);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            mTimePickerView.getWheelTime().setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_smartlockdetail;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(SmartLockDetailActivity.this, toolbar, false);
        setSupportActionBar(toolbar);
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_setting);
        adapter = new SmartlockRecodeAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadingMoreProgressStyle(11);
        mRecyclerView.setLoadMoreEnabled(true);

        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        initDatePicker();
    }


    @Override
    public void initListener() {
        title_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        tv_confim.setOnClickListener(this);
        // A refresh searches with 1 as the first argument plus the trimmed keyword and the stored
        // range; onLoadMore makes the same call but passes 0.
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.unlockrecord_search(1, et_param.getText().toString().trim(), startDate, endDate);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Paging stops by count: with 20 rows shown and TOTAL_COUNTER 45 another page is
                // requested, and once 45 rows are shown the footer switches to no more. While
                // TOTAL_COUNTER is still 0, no page is requested.
                if (adapter.getDataList().size() < TOTAL_COUNTER) {
                    // loading more
                    mPresenter.unlockrecord_search(0, et_param.getText().toString().trim(), startDate, endDate);
                } else {
                    //the end
                    mRecyclerView.setNoMore(true);
                }
            }
        });
        iv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with the start bound active and copies the stored range onto
                // its labels, so an empty field leaves its label blank rather than showing the
                // placeholder.
                type = 0;
                tv_start.setBackgroundColor(Color.parseColor("#40cccccc"));
                tv_end.setBackgroundColor(Color.parseColor("#00000000"));
                mTimePickerView.setVisibility(View.VISIBLE);
                mTimePickerView.show();
                hideSoftKeyboard(view);
                try {
                    ((TextView) mTimePickerView.getmLayoutView().findViewById(R.id.tv_start)).setText(startDate);
                    ((TextView) mTimePickerView.getmLayoutView().findViewById(R.id.tv_end)).setText(endDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        lin_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the address screen for this lock with addressCode; onActivityResult shows
                // what it returns.
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", serialNo);
                Navigation.showAddress(bundle, addressCode);
            }
        });

        et_param.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard search action forces a refresh, which reads the keyword from
                // et_param; returning true consumes the action, and any other action falls
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mRecyclerView.forceToRefresh();
                    hideSoftKeyboard(textView);
                    return true;
                }
                return false;
            }
        });

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo and the use-times row both open the lock setup screen with serialNo and
                // mSmartLock, which is still null if no banner has loaded yet.
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", serialNo);
                bundle.putSerializable("smartlock", mSmartLock);
                Navigation.showSetLocker(bundle);
            }
        });

        llUseTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", serialNo);
                bundle.putSerializable("smartlock", mSmartLock);
                Navigation.showSetLocker(bundle);
            }
        });
    }


    @Override
    public void initdata() {

        // Without a "serialNo" extra the field stays empty and the presenter is not given a serial
        // number. smartlock_banner loads the summary for getDetail_banner, and forceToRefresh
        // fires the OnRefreshListener to load the first record page.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.containsKey("serialNo")) {
                serialNo = bundle.getString("serialNo");
                mPresenter.setSerialNo(serialNo);
                tv_serialNo.setText(serialNo);
            }
        }
        mPresenter.smartlock_banner();
        mRecyclerView.forceToRefresh();
    }

    private void initDatePicker() {
        // The picker offers year, month, day, hour and minute with seconds turned off, opens at
        // the current time within the range set by these calendars, and starts INVISIBLE until
        // iv_date or a label shows it. The locals startDate and endDate shadow the fields, so the
        // filter strings are untouched.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2000, 0, 1, 0, 0, 0);
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), startDate.get(Calendar.HOUR), startDate.get(Calendar.MINUTE));
        Calendar endDate = Calendar.getInstance();
        endDate.set(2038, 0, 1, 23, 59, 59);
        mTimePickerView = new TimePickerView.Builder(this, mTimeSelectListener)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_date_custome, mCustomListener)
                .setType(new boolean[]{true, true, true, true, true, false})
                .isCenterLabel(false)
                .setOutSideCancelable(true)
                .setTitleSize(17)
                .setDividerColor(R.color.B8)
                .visibility(View.INVISIBLE)
                .build();
    }

    @Override
    protected void onResume() {
        // The banner request here only replaces mSmartLock and does not update the summary views.
        // The lock query, keyed by the logged-in user's merchant id and serialNo, sets the address
        // line and title. Failures of either request are ignored.
        super.onResume();
        service.smartlock_banner(serialNo).enqueue(new Callback<Result_Api<Smartlock_BannerResult>>() {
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

        lockApiService.lockQuery(AppManager.getInstance().getUser().getMerchantId(), serialNo).enqueue(new Callback<LockQueryResponse>() {
            @Override
            public void onResponse(Call<LockQueryResponse> call, Response<LockQueryResponse> response) {
                if (response.body() == null) {
                    return;
                }
                LockQueryResponse.DataBean dataBean = response.body().getData();
                if (dataBean != null) {
                    // The hint, in colour B21, is shown only when both district and door number
                    // are empty. The title replaces a null part with an empty string; for example,
                    // district "A" with no door number gives "A ". Any exception while setting
                    // text is swallowed.
                    try {
                        //门牌号没有设置
                        if (TextUtils.isEmpty(dataBean.getDistrict()) && TextUtils.isEmpty(dataBean.getDoorno())) {
                            tv_address.setTextColor(getResources().getColor(R.color.B21));
                            tv_address.setText(getString(R.string.help1));
                            title_name.setText("未设置" + "小区、" + "门牌号");
                        } else {
                            tv_address.setText(dataBean.getDistrict() + " " + dataBean.getDoorno());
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
    public void onClick(View view) {
        // Handles the views that initListener registers with this activity: back closes the
        // screen, the right icon opens settings with serialNo and mSmartLock, and tv_confim starts
        // a log upload.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_right:
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", serialNo);
                bundle.putSerializable("smartlock", mSmartLock);
                Navigation.showSetting(bundle);
                break;
            case R.id.tv_confim:
                uploadLog();
                break;
        }
    }

    /**
     * Uploading needs an open BLE connection. Without one, a connect dialog opens for mSmartLock's
     * MAC; while the banner has not been loaded there is no MAC and only a message is shown. On
     * success, "连接成功" shows for 2 s and then the upload starts. On failure the message is shown
     * and the user must tap again.
     */
    private void uploadLog() {
        if (!BLEManager.getInstance(this).isConnect()) {
            if (mSmartLock == null) {
                showMsg("获取锁信息失败");
                return;
            }
            showMsg("请先连接门锁");
            showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
                @Override
                public void success(int id, LockManager lockManager) {
                    mHandler.post(() -> {
                        LoadingUtil.showLoading(SmartLockDetailActivity.this, "连接成功", R.mipmap.icon_right);
                    });
                    mHandler.postDelayed(() -> {
                        LoadingUtil.hideLoading();
                        upload();
                    }, 2000);
                }

                @Override
                public void fail(int id, String msg) {
                    mHandler.post(() -> {
                        LoadingUtil.showLoading(SmartLockDetailActivity.this, "连接失败", R.mipmap.icon_right);
                    });
                    mHandler.postDelayed(() -> {
                        LoadingUtil.hideLoading();
                    }, 2000);
                }
            });
            return;
        }
        upload();
    }

    public void upload() {
        // Reads the lock's unlock log in two BLE calls: getUnlockLog(1, ...) reports how many
        // entries there are, then getUnlockLog(2, 0, size, ...) returns them. The entries are
        // converted to UnlockLog and posted for serialNo, and after that the first page of records
        // is reloaded with the current filters. It needs a connected lock manager, which uploadLog
        // checks before calling it.
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setTitle("提示");
        waitingDialog.setMessage("正在上传，请等待...");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        BLEManager.getInstance(this).getLockManager().getUnlockLog(1, new GetUnLockLogListener() {
            @Override
            public void success(int id, int size) {
                // A count of zero ends the flow with a message, without the second read.
                if (size == 0) {
                    mHandler.post(() -> {
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                        showMsg("没有日志");
                    });
                    return;
                }
                BLEManager.getInstance(SmartLockDetailActivity.this).getLockManager().getUnlockLog(2, 0, size, new GetUnLockLogListener() {
                    @Override
                    public void success(int code, List<UnLockLogEntity> unLockLog) {
                        List<UnlockLog> logs = new ArrayList<>();
                        for (UnLockLogEntity unLockLogEntity : unLockLog) {
                            // Lock-side unlock types map one by one to the stored codes; a type
                            // matching none of the four keeps the App code.
                            int unlockMode = OpenModeTypeInDB.App;
                            if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.Password) {
                                unlockMode = OpenModeTypeInDB.Password;
                            } else if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.ICCard) {
                                unlockMode = OpenModeTypeInDB.ICCard;
                            } else if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.IDCard) {
                                unlockMode = OpenModeTypeInDB.IDCard;
                            } else if (unLockLogEntity.getUnlockType() == OpenModeTypeOnLock.Fringer) {
                                unlockMode = OpenModeTypeInDB.Fringer;
                            }
                            // type is 10 when getUserSerial exceeds 1000000 and 20 otherwise, so
                            // serial 1000001 gives 10 and 1000000 gives 20. The time is taken as
                            // epoch milliseconds and formatted by DateUtils.dateToStr, and the log
                            // index and unlock serial are sent as decimal strings.
                            UnlockLog log = new UnlockLog.Builder()
                                    .type(unLockLogEntity.getUserSerial() > 1000000 ? 10 : 20)
                                    .userId(unLockLogEntity.getUserSerial())
                                    .unlockMode(unlockMode)
                                    .unlockTime(DateUtils.dateToStr(new Date(unLockLogEntity.getTime())))
                                    .serialNo(unLockLogEntity.getSn())
                                    .loggerNo("" + unLockLogEntity.getLogIndex())
                                    .unlockNo("" + unLockLogEntity.getUnlockModeSerial())
                                    .lockStatus(unLockLogEntity.getErrorCode())
                                    .build();
                            logs.add(log);
                        }
                        // Covers an empty entity list even when the reported count was non-zero.
                        if (logs.size() == 0) {
                            mHandler.post(() -> {
                                if (waitingDialog != null && waitingDialog.isShowing()) {
                                    waitingDialog.dismiss();
                                }
                                showMsg("没有日志");
                            });
                            return;
                        }
                        // The upload is keyed by the serialNo field taken from the intent, the
                        // lock the banner is asked for, so it does not wait for the banner.
                        service.unlockrecord_upload(serialNo, logs).enqueue(new Callback<Result_Api<Smartlock_BannerResult>>() {
                            @Override
                            public void onResponse(Call<Result_Api<Smartlock_BannerResult>> call, Response<Result_Api<Smartlock_BannerResult>> response) {
                                // Success needs a body whose isSuccess is true; the dialog then
                                // closes and the list reloads with 1 and the current keyword and
                                // range, as a pull refresh would. A null body or one without
                                // success gets the failure message.
                                if (response.body() != null && response.body().isSuccess()) {
                                    mHandler.post(() -> {
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }
                                        showMsg("上传成功");
                                        mPresenter.unlockrecord_search(1, et_param.getText().toString().trim(), startDate, endDate);
                                    });
                                } else {
                                    mHandler.post(() -> {
                                        showMsg("上传失败");
                                        if (waitingDialog != null && waitingDialog.isShowing()) {
                                            waitingDialog.dismiss();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<Result_Api<Smartlock_BannerResult>> call, Throwable t) {
                                // A network failure ends through readFail, which also closes the
                                // waiting dialog.
                                readFail("上传失败");
                            }
                        });
                    }

                    @Override
                    public void fail(int code, String message) {
                        readFail("获取日志失败");
                    }
                });

            }

            @Override
            public void fail(int code, String message) {
                readFail("获取日志失败");
            }
        });
    }

    private void readFail(String msg) {
        // Shows msg with the error icon, closes the waiting dialog if it is showing, and hides the
        // message after 1000 ms; the three failure paths of upload end here.
        mHandler.post(() -> {
            LoadingUtil.showLoading(SmartLockDetailActivity.this, msg, R.mipmap.icon_wrong);
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        });
        mHandler.postDelayed(() -> {
            LoadingUtil.hideLoading();
        }, 1000);
    }

    @Override
    public void getDetail_banner(SmartLock smartLock) {
        // Fills the summary from the presenter's banner result and keeps the lock for navigation
        // and upload. A null count shows "0", and a null next detection time leaves the previous
        // text. Status codes 10, 20, 30 and 90 each set a label; any other status leaves tv_state
        // as it was.
        mSmartLock = smartLock;
        tv_unlockTimes.setText((smartLock.getRemainTimes() == null ? 0 : smartLock.getRemainTimes()) + "");
        tv_useTimes.setText((smartLock.getAuthUsers() == null ? 0 : smartLock.getAuthUsers()) + "");
        if (smartLock.getPreDetectionTime() != null)
            tv_nextDetectionTime.setText(DateUtils.dateToShortStr(new Date((smartLock.getPreDetectionTime()))));
        if (smartLock.getStatus() == 10) {
            tv_state.setText("空闲");
        } else if (smartLock.getStatus() == 20) {
            tv_state.setText("使用中");
        } else if (smartLock.getStatus() == 30) {
            tv_state.setText("异常");
        } else if (smartLock.getStatus() == 90) {
            tv_state.setText("停用");
        }
    }

    @Override
    public void refresh(SmartlockRecordResult result) {
        // Replaces the list with the first page. When rows are present, they are set and their
        // count is reported. With no rows and a total of 0 the list is cleared. With no rows but a
        // non-zero total, such as 0 rows and total 30, the refresh ends as a failure and the old
        // rows stay.
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            adapter.setDataList(result.getRows());
            mRecyclerView.refreshComplete(result.getRows().size());
        } else if (result.getTotal() == 0) {
            adapter.clear();
            mRecyclerView.refreshComplete(0);
        } else {
            failrefresh();
        }
    }

    @Override
    public void loadMore(final SmartlockRecordResult result) {
        // Appends a page and ends the load-more state after 500 ms, checking mRecyclerView for
        // null before use. With no rows nothing is appended and refreshComplete is not called
        // here.
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            adapter.addAll(result.getRows());
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null)
                        mRecyclerView.refreshComplete(result.getRows().size());
                }
            }, 500);

        }
    }

    @OnClick({R.id.tv_nextDetectionTime, R.id.tv_tomorrow})
    public void clickNextDetectionTime(View view) {
        // Tapping the next detection time or tv_tomorrow opens the multi-valid unlock record
        // screen for serialNo; in the build flavor "ynwyf" the tap does nothing.
        if (!BuildConfig.FLAVOR.equals("ynwyf")) {
            Bundle bundle = new Bundle();
            bundle.putString("serialNo", serialNo);
            Navigation.showUnlockRecordMultiValid(bundle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that reach the activity, rather than being consumed by a child view, hide the
        // keyboard opened from et_param.
        hideSoftKeyboard(et_param);
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void failrefresh() {
        // Ends the refresh indicator with zero new rows; refresh also calls it when a non-zero
        // total comes without rows.
        if (mRecyclerView != null)
            mRecyclerView.refreshComplete(0);
    }

    @Override
    public void uploadSucess() {
        // Only shows the message; the list reload after an upload is done inside upload itself.
        showMsg("上传成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address result shows the returned "address" extra. The connect result re-enters
        // uploadLog, which goes straight to upload now that the lock is connected; otherwise only
        // a message is shown.
        if (requestCode == addressCode && resultCode == RESULT_OK) {
            tv_address.setText(data.getStringExtra("address"));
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
        // Drops any open BLE connection on the shared BLEManager before the activity is destroyed,
        // so leaving this screen does not leave the lock connected.
        if (BLEManager.getInstance(this).isConnect()) {
            BLEManager.getInstance(this).disconnect();
        }
        super.onDestroy();
    }
}
