/*
 * Shows a lock's members on two swipeable tabs, verified then unverified, and filters both with
 * the keyword typed into the search box. The lock arrives as the serialized "smartlock" extra and
 * is kept for the LockListener callbacks. One callback opens the member authorization page. The
 * other first connects to the lock by its MAC and then opens the authentication page. Each
 * destination gets the lock and the member in a Bundle handed to Navigation.
 */
package com.welvavik.samrtlockb.activitiy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.welvavik.samrtlockb.Navigation;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.adapter.UserLoginPageAdapter;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.BaseFragment;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.fragment.MemberListFragment;
import com.welvavik.samrtlockb.listener.LockListener;
import com.welvavik.samrtlockb.utils.StatusBarUtil;
import com.drarito.IdReader.ble.LockManager;
import com.drarito.IdReader.ble.listener.ConnectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 门锁用户：门锁的成员分"已认证"、"未认证"两页，可按关键字搜索
 */
public class SetLockerActivity extends BaseActivity implements LockListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.tablayout)
    SlidingTabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.edittext)
    EditText edittext;

    /**
     * Stays null when the activity was started without extras, and is then passed on as null by
     * every callback below.
     */
    private SmartLock mSmartLock;
    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * The pages load themselves when created, so only a later resume (back from the ID-card and
     * face check, which verifies a member) reloads them.
     */
    private boolean isFirstInto = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_locker;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        title_name.setText("门锁用户");
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        iv_right.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key is handled. Returning true consumes it, while any
                // other action returns false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initdata() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSmartLock = (SmartLock) bundle.getSerializable("smartlock");
        }
        // The list order decides the tab order: index 0 is the verified page (true) and index 1
        // the unverified one (false).
        fragments.add(MemberListFragment.getInstance(true));
        fragments.add(MemberListFragment.getInstance(false));
        // The titles are matched to the fragments by position, so this list must stay in the same
        // order as the fragments list.
        viewpager.setAdapter(new UserLoginPageAdapter(getSupportFragmentManager(), fragments, Arrays.asList("已认证", "未认证")));
        tablayout.setViewPager(viewpager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFirstInto) {
            isFirstInto = false;
        } else {
            // Reruns the current keyword on both pages so that member changes made on another page
            // show up on return.
            search();
        }
    }

    private void search() {
        // The text is trimmed, so a box holding only spaces searches with an empty string.
        String keyword = edittext.getText().toString().trim();
        // The cast holds because initdata adds only MemberListFragment instances to this list.
        for (BaseFragment fragment : fragments) {
            ((MemberListFragment) fragment).search(keyword);
        }
    }

    @Override
    public void start(int position, Member member) {
    }

    @Override
    public void stop(int position, Member member) {
    }

    @Override
    public void recode(int position, Member member) {
    }

    @Override
    public void edit(int position, Member member) {
    }

    @Override
    public void gotoMemberAuthorActivity(int position, Member member) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("smartlock", mSmartLock);
        bundle.putSerializable("member", member);
        // Both destinations are told this is not a multi-group flow.
        bundle.putBoolean("ismuiltgroup", false);
        Navigation.showMemberAuthor(bundle);
    }

    /**
     * The guest's ID card is read on the lock's reader, so the lock is connected first.
     */
    @Override
    public void gotoCustomerAuthor(int position, Member member) {
        // The Bundle is built only in success, after the connection is made. On failure the
        // message from the connect attempt is shown and nothing opens.
        showConnectDialog(mSmartLock.getMac(), new ConnectListener() {
            @Override
            public void success(int code, LockManager lockManager) {
                Bundle bundle = new Bundle();
                bundle.putInt("FACE_TYPE", 3);
                bundle.putSerializable("member", member);
                bundle.putSerializable("smartlock", mSmartLock);
                bundle.putString("serialNo", mSmartLock.getSerialNo());
                bundle.putBoolean("ismuiltgroup", false);
                Navigation.showAuthentication(bundle);
            }

            @Override
            public void fail(int code, String message) {
                showMsg(message);
            }
        });
    }

    @Override
    public SmartLock getCurSmartlock() {
        return mSmartLock;
    }
}
