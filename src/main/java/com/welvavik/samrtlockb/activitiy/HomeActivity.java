/*
 * Home screen that lists smart locks in a pull-to-refresh, load-more list, with summary counts
 * above it, a search box and four sortable columns. Refreshes go through the presenter:
 * forceToRefresh on the list fires the refresh listener, which requests with argument 1, and
 * scrolling to the end requests with argument 0. The presenter answers through refresh, loadMore,
 * failrefresh and getHome_banner, and reads the search text and sort order back through getKeyword
 * and getOrderType. The scan button starts a capture screen whose result is matched by captureCode
 * in onActivityResult.
 */
package com.welvavik.samrtlockb.activitiy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.HomeSmartlockAdapter;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.HomeModle;
import com.welvavik.samrtlockb.base.p.HomePresenter;
import com.welvavik.samrtlockb.base.v.HomeContract;
import com.welvavik.samrtlockb.bean.Banner;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.SmartLockResult;
import com.welvavik.samrtlockb.dialog.QingdaHouseListDialog;
import com.welvavik.samrtlockb.utils.AppManager;
import com.welvavik.samrtlockb.utils.BluetoothManager;
import com.welvavik.samrtlockb.utils.StatusBarUtil;

//首页
public class HomeActivity extends BaseActivity<HomePresenter, HomeModle> implements HomeContract.View {
    /**
     * Request code shared by the capture launch in the scan click handler and the check in
     * onActivityResult; both must use the same value.
     */
    public static final int captureCode = 0x111;
    @BindView(R.id.tv_all)
    TextView tv_all;
    @BindView(R.id.tv_using)
    TextView tv_using;
    @BindView(R.id.tv_stop)
    TextView tv_stop;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.iv_setting)
    ImageView iv_setting;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;
    @BindView(R.id.iv_tab_red)
    TextView iv_tab_red;
    @BindView(R.id.et_param)
    EditText etParam;
    @BindView(R.id.iv_search_close)
    ImageView ivSearchClose;

    @BindView(R.id.tv_vol_sum_0)
    TextView tvVol0;
    @BindView(R.id.tv_vol_sum_1)
    TextView tvVol1;
    @BindView(R.id.tv_vol_sum_2)
    TextView tvVol2;
    @BindView(R.id.tv_vol_sum_3)
    TextView tvVol3;
    @BindView(R.id.tv_vol_sum_4)
    TextView tvVol4;
    @BindView(R.id.ll_home_sum)
    LinearLayout llHomeSum;
    @BindView(R.id.ll_home_vol)
    LinearLayout llHomeVol;
    @BindView(R.id.tv_order_active_time)
    TextView tvOrderActiveTime;
    @BindView(R.id.tv_order_door_no)
    TextView tvOrderDoorNo;
    @BindView(R.id.tv_order_vol)
    TextView tvOrderVol;
    @BindView(R.id.tv_order_normal)
    TextView tvOrderNormal;

    /**
     * The plain adapter holds the lock rows, and mLRecyclerViewAdapter wraps it for LRecyclerView.
     * Data changes go to adapter, while item clicks are registered on the wrapper.
     */
    private HomeSmartlockAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Total row count from the last server result, compared against the loaded row count to decide
     * whether load-more fetches another page.
     */
    private int TOTAL_COUNTER;
    /**
     * True until the first onResume. initdata already forces a refresh, so that first resume skips
     * its own list reload.
     */
    private boolean isFirstInto = true;
    /**
     * Sort state: 0 is default order, 10/11, 20/21 and 30/31 are door number, voltage and active
     * time, with the second digit giving the arrow direction (0 up, 1 down).
     */
    private int orderType = 0;


    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        setSupportActionBar(toolbar);
        title_name.setText(getResources().getString(R.string.home_title));
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_saoyisao);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setImageResource(R.mipmap.icon_xiaoxi);
        adapter = new HomeSmartlockAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadingMoreProgressStyle(11);
        mRecyclerView.setLoadMoreEnabled(true);
        // Footer texts for the three load-more states: loading, everything shown, and network
        // failure with tap to retry.
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        iv_setting.setVisibility(View.VISIBLE);
    }


    /**
     * Only one of the two summary panels is visible at a time. Tapping the counts panel switches
     * to the voltage panel and reloads the banner so the voltage figures are current; tapping the
     * voltage panel switches back without a request.
     */
    @OnClick({R.id.ll_home_sum, R.id.ll_home_vol})
    public void onClickChangeVolOrSum(View v) {
        if (v.getId() == R.id.ll_home_sum) {
            if (llHomeSum.getVisibility() == View.VISIBLE) {
                llHomeSum.setVisibility(View.GONE);
                llHomeVol.setVisibility(View.VISIBLE);
                mPresenter.home_banner();
            }
        } else {
            if (llHomeVol.getVisibility() == View.VISIBLE) {
                llHomeSum.setVisibility(View.VISIBLE);
                llHomeVol.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initListener() {
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.showGlobalSetting(null);
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning needs Bluetooth on. If it is off, enabling is requested and the click
                // ends, so the user has to tap again once it is on.
                if (!BluetoothManager.isBluetoothEnabled()) {
                    BluetoothManager.turnOnBluetooth(HomeActivity.this);
                    return;
                }
                if ("qingda".equals("ynwyf")){
                    QingdaHouseListDialog houseListDialog = new QingdaHouseListDialog(HomeActivity.this,qingdaApiService,R.style.HouseListDialog);
                    houseListDialog.show();
                } else {
                    // The "bind" flag is passed to the capture screen. It is launched for a result
                    // under captureCode so the scanned value comes back to onActivityResult.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bind", true);
                    Navigation.showCapture(bundle, captureCode);
                }
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.showNotice(null);
            }
        });

        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down or forceToRefresh reloads the list, and refresh() replaces the rows
                // with the result.
                mPresenter.smartlock_page_get(1);
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with 20 rows loaded and a total of 35, the next page is requested. At
                // 35 of 35, the footer switches to its no-more state instead.
                if (adapter.getDataList().size() < TOTAL_COUNTER) {
                    mPresenter.smartlock_page_get(0);
                } else {
                    mRecyclerView.setNoMore(true);
                }
            }
        });

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked row's serial number is the only thing passed to the detail screen.
                SmartLock smartLock = adapter.getDataList().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("serialNo", smartLock.getSerialNo());
                Navigation.showSmartLockDetail(bundle);
            }
        });

        etParam.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a reload, which picks up the text
                // through getKeyword. Returning true consumes the action, and other actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mRecyclerView.forceToRefresh();
                    hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        etParam.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the search box holds text.
                if (s != null && s.toString().length() > 0) {
                    ivSearchClose.setVisibility(View.VISIBLE);
                } else {
                    ivSearchClose.setVisibility(View.GONE);
                }
            }
        });

        ivSearchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(v);
                // Clearing the text before refreshing makes the reload run with an empty keyword,
                // restoring the unfiltered list.
                etParam.setText("");
                mRecyclerView.forceToRefresh();
                ivSearchClose.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void initdata() {
    // The first list load; onResume skips its own reload on this first pass via isFirstInto.
    mRecyclerView.forceToRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as coming back from a detail or scan screen, reload the list. The
        // banner reload and update check run on every resume, including the first.
        if (isFirstInto) {
            isFirstInto = false;
        } else {
            mPresenter.smartlock_page_get(1);
        }
        mPresenter.home_banner();
        checkUpdate(false);
    }

    @OnClick({R.id.tv_order_normal, R.id.tv_order_door_no, R.id.tv_order_vol, R.id.tv_order_active_time})
    public void onClickOrderView(View view) {
        // Each sortable column toggles between its two directions. Example: from 0, tapping door
        // number gives 10, tapping it again gives 11, then 10 again. Tapping another column jumps
        // straight to its up state, for example 11 to 20. resetOrderView then repaints the headers
        // and reloads.
        switch (view.getId()) {
            case R.id.tv_order_door_no:
                if (orderType == 10) {
                    orderType = 11;
                } else {
                    orderType = 10;
                }
                resetOrderView();
                break;
            case R.id.tv_order_vol:
                if (orderType == 20) {
                    orderType = 21;
                } else {
                    orderType = 20;
                }
                resetOrderView();
                break;
            case R.id.tv_order_active_time:
                if (orderType == 30) {
                    orderType = 31;
                } else {
                    orderType = 30;
                }
                resetOrderView();
                break;
            case R.id.tv_order_normal:
                // Tapping default order when it is already active does nothing, which avoids a
                // redundant reload.
                if (orderType != 0) {
                    orderType = 0;
                    resetOrderView();
                }
                break;
        }
    }

    /**
     * Repaints all four headers from orderType. The active column gets the highlight colour and an
     * up or down arrow, and every other column gets the normal colour and a neutral arrow. Bounds
     * are set on each drawable because setCompoundDrawables draws it using its existing bounds.
     * The final forceToRefresh reloads the list so the presenter reads the new order.
     */
    private void resetOrderView() {
        if (orderType == 0) {
            tvOrderNormal.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_single_light);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderNormal.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            tvOrderNormal.setTextColor(getResources().getColor(R.color.B12));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_single_normal);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderNormal.setCompoundDrawables(null, null, drawableRight, null);
        }
        if (orderType == 10) {
            tvOrderDoorNo.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_light_up);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderDoorNo.setCompoundDrawables(null, null, drawableRight, null);
        } else if (orderType == 11) {
            tvOrderDoorNo.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_light_down);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderDoorNo.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            tvOrderDoorNo.setTextColor(getResources().getColor(R.color.B12));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_normal);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderDoorNo.setCompoundDrawables(null, null, drawableRight, null);
        }
        if (orderType == 20) {
            tvOrderVol.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_light_up);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderVol.setCompoundDrawables(null, null, drawableRight, null);
        } else if (orderType == 21) {
            tvOrderVol.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_light_down);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderVol.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            tvOrderVol.setTextColor(getResources().getColor(R.color.B12));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_normal);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderVol.setCompoundDrawables(null, null, drawableRight, null);
        }
        if (orderType == 30) {
            tvOrderActiveTime.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_light_up);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderActiveTime.setCompoundDrawables(null, null, drawableRight, null);
        } else if (orderType == 31) {
            tvOrderActiveTime.setTextColor(getResources().getColor(R.color.B1));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_light_down);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderActiveTime.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            tvOrderActiveTime.setTextColor(getResources().getColor(R.color.B12));
            Drawable drawableRight = getResources().getDrawable(R.mipmap.arrow_double_normal);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            tvOrderActiveTime.setCompoundDrawables(null, null, drawableRight, null);
        }
        mRecyclerView.forceToRefresh();
    }

    /**
     * Time of the last back press that showed the exit tip; 0 means none yet.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 3 seconds. Example: a press at t shows the tip and
        // stores t; a press at t+2000 is within 3000 ms, so the app exits. A press at t+4000 would
        // show the tip again and restart the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 3000) {
                showTip(getString(R.string.snack_exit_once_more));
                exitTime = System.currentTimeMillis();
                return true;
            }
            AppManager.getInstance().AppExit(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getHome_banner(Banner banner) {
        if (banner != null) {
            // Each count is joined with an empty string so setText gets text rather than a number.
            // A null banner leaves the old values on screen.
            tv_all.setText(banner.getTotalQuantity() + "");
            tv_using.setText(banner.getUsedQuantity() + "");
            tv_stop.setText(banner.getDisableQuantity() + "");
            tvVol0.setText(banner.getVol0() + "");
            tvVol1.setText(banner.getVol1() + "");
            tvVol2.setText(banner.getVol2() + "");
            tvVol3.setText(banner.getVol3() + "");
            tvVol4.setText(banner.getVol4() + "");
        }
    }

    @Override
    public void refresh(final SmartLockResult result) {
        // The total is stored before the rows are checked so load-more compares against the latest
        // count. setNoMore(false) re-enables load-more after an earlier page reached the end.
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            adapter.setDataList(result.getRows());
            mRecyclerView.refreshComplete(result.getRows().size());
            mRecyclerView.setNoMore(false);
        } else if (result.getTotal() == 0) {
            adapter.clear();
            mRecyclerView.refreshComplete(0);
        } else {
            failrefresh();
        }
    }

    @Override
    public void loadMore(final SmartLockResult result) {
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            // New rows are appended, and finishing the load-more state is posted to the list
            // view's queue rather than run immediately.
            adapter.addAll(result.getRows());
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        mRecyclerView.refreshComplete(result.getRows().size());
                    }
                }
            });

        } else {
            // An empty page still ends the loading state, reporting zero new rows.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        mRecyclerView.refreshComplete(0);
                    }
                }
            });
        }
    }

    @Override
    public void failrefresh() {
        // Only ends the refresh or loading spinner; the rows already shown stay as they are.
        if (mRecyclerView != null)
            mRecyclerView.refreshComplete(0);
    }

    @Override
    public String getKeyword() {
        // Current search text, possibly empty, supplied through the view contract.
        return etParam.getText().toString();
    }

    @Override
    public int getOrderType() {
        // Current sort code as set by onClickOrderView, supplied through the view contract.
        return orderType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan for captureCode is handled. Joining with an empty string means a
        // missing "zxing" extra shows as "null" instead of passing null. The authentication screen
        // opens afterwards.
        if (requestCode == captureCode && resultCode == RESULT_OK) {
            showMsg("" + data.getStringExtra("zxing"));
            Navigation.showAuthentication(null);
        }
    }
}
