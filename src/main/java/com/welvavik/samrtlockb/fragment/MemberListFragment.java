/*
 * Shows a paged list of a lock's members, keeping either those whose idCode is set (verified) or
 * those whose idCode is empty (unverified), as chosen by the argument passed to getInstance.
 * Refresh and load-more both call member_search. It asks the server for the next rows from offset
 * with the current keyword, keeps the rows of the wanted kind and appends them to MemberAdapter.
 * The host activity supplies the current lock and the click targets through LockListener, and it
 * also serves as the BaseView for PostCallback. search changes the keyword and forces a refresh
 * that starts again from row 0.
 */
package com.welvavik.samrtlockb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.api.ApiService;
import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.api.RetrofitFactory;
import com.welvavik.samrtlockb.base.BaseFragment;
import com.welvavik.samrtlockb.base.v.BaseView;
import com.welvavik.samrtlockb.bean.Member;
import com.welvavik.samrtlockb.bean.MemberResult;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.listener.LockListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁成员列表的一页：已认证（身份证已下发到门锁）或未认证的成员。点击已认证的成员进入成员授权，
 * 点击未认证的成员先认证身份证和人脸。
 */
public class MemberListFragment extends BaseFragment {
    private static final String VERIFIED = "verified";
    /**
     * Rows asked for per request; a page can show fewer because rows of the other kind are
     * filtered out.
     */
    private static final int limit = 50;

    private ApiService service = RetrofitFactory.getINSTANCE().create(ApiService.class);
    private LRecyclerView mRecyclerView;
    private MemberAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LockListener listener;
    private boolean verified;
    private String keyword = "";
    /**
     * Members read from the server so far, both pages' kinds counted; the next page starts here.
     */
    private int offset = 0;
    /**
     * Total rows the server reported in its last reply; it is 0 before the first reply, so a
     * load-more at that point marks the list as complete.
     */
    private int TOTAL_COUNTER;

    public static MemberListFragment getInstance(boolean verified) {
        MemberListFragment fragment = new MemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(VERIFIED, verified);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LockListener, or this cast throws ClassCastException.
        listener = (LockListener) context;
        // Without arguments the list shows unverified members.
        verified = getArguments() != null && getArguments().getBoolean(VERIFIED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        adapter = new MemberAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                member_search(1);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: with a total of 120 and offset 100, this loads rows 100 onward; after
                // those 20 rows offset is 120, and the next load-more only shows the no-more
                // footer.
                if (offset < TOTAL_COUNTER) {
                    member_search(0);
                } else {
                    mRecyclerView.setNoMore(true);
                }
            }
        });
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Member member = adapter.mDataList.get(position);
                if (verified) {
                    listener.gotoMemberAuthorActivity(position, member);
                } else {
                    listener.gotoCustomerAuthor(position, member);
                }
            }
        });
        // Starts the first load through the refresh listener, which calls member_search(1).
        mRecyclerView.forceToRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a server reply arriving after the view is gone is caught by the null
        // checks in the callbacks.
        mRecyclerView = null;
    }

    /**
     * 按关键字（姓名、身份证号、手机号）重新搜索
     */
    public void search(String keyword) {
        this.keyword = keyword;
        // Before the view exists only the keyword is stored, and the first refresh in
        // onViewCreated then uses it.
        if (mRecyclerView != null) {
            mRecyclerView.forceToRefresh();
        }
    }

    /**
     * @param state 1 刷新（从头读），其他 读下一页
     */
    private void member_search(final int state) {
        SmartLock smartLock = listener.getCurSmartlock();
        if (smartLock == null) {
            // With no current lock, the refresh or load-more indicator is just stopped.
            mRecyclerView.refreshComplete(0);
            return;
        }
        if (state == 1) {
            // offset is reset before the request, but the shown list is cleared only once the
            // reply succeeds, so a failed refresh keeps the old rows.
            offset = 0;
        }
        service.member_search(smartLock.getSerialNo(), offset, limit, keyword).enqueue(new PostCallback((BaseView) getActivity()) {
            @Override
            public void successCallback(Result_Api t) {
                MemberResult result = (MemberResult) t.getT();
                // A reply that arrives after onDestroyView, or that has no rows, is handled as a
                // failure, which only stops the indicator.
                if (mRecyclerView == null || result == null || result.getRows() == null) {
                    failCallback();
                    return;
                }
                TOTAL_COUNTER = result.getTotal();
                // offset advances by every row returned, not only the kept ones, so the next
                // request continues where the server left off.
                offset = offset + result.getRows().size();
                List<Member> members = new ArrayList<>();
                for (Member member : result.getRows()) {
                    // Keeps a row only when its idCode state matches this list: verified keeps a
                    // non-empty idCode, unverified keeps an empty or null one.
                    if (verified != TextUtils.isEmpty(member.getIdCode())) {
                        members.add(member);
                    }
                }
                if (state == 1) {
                    adapter.mDataList.clear();
                }
                adapter.mDataList.addAll(members);
                adapter.notifyDataSetChanged();
                // The footer is given the raw row count, not the filtered count.
                mRecyclerView.refreshComplete(result.getRows().size());
                if (offset >= TOTAL_COUNTER) {
                    mRecyclerView.setNoMore(true);
                }
            }

            @Override
            public void failCallback() {
                if (mRecyclerView != null) {
                    mRecyclerView.refreshComplete(0);
                }
            }
        });
    }

    /**
     * 成员：姓名、认证状态、身份证号（中间隐藏）、手机号
     */
    class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> {
        private final List<Member> mDataList = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_member, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Member member = mDataList.get(position);
            holder.tvName.setText(member.getRealName());
            // The label comes from which list this is, not from a field of the member.
            holder.tvState.setText(verified ? "已认证" : "未认证");
            String idcard = member.getIdentityCard();
            // Keeps the first four and last four characters with ten asterisks between them,
            // whatever the length, so an 18-character number shows as 4 + 10 + 4 characters; a
            // null ID or one of 8 characters or fewer is shown unchanged.
            if (idcard != null && idcard.length() > 8) {
                idcard = idcard.substring(0, 4) + "**********" + idcard.substring(idcard.length() - 4);
            }
            holder.tvIdcard.setText(idcard);
            holder.tvMobile.setText(member.getMobile());
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvState;
            TextView tvIdcard;
            TextView tvMobile;

            ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_member_name);
                tvState = itemView.findViewById(R.id.tv_member_state);
                tvIdcard = itemView.findViewById(R.id.tv_member_idcard);
                tvMobile = itemView.findViewById(R.id.tv_member_mobile);
            }
        }
    }
}
