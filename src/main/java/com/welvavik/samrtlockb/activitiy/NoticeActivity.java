/*
 * Shows a paged list of notices with pull-to-refresh and load-more. A refresh asks the presenter
 * for notice_search(1) and a load-more asks for notice_search(0). The answers arrive through
 * refresh, loadMore or failrefresh, which update the adapter and end the list's loading state.
 * TOTAL_COUNTER comes from the latest answer's total and decides whether load-more asks for
 * another page or shows the end-of-list footer.
 */
package com.welvavik.samrtlockb.activitiy;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.welvavik.samrtlockb.R;
import com.welvavik.samrtlockb.base.BaseActivity;
import com.welvavik.samrtlockb.base.m.NoticeModle;
import com.welvavik.samrtlockb.base.p.NoticePresenter;
import com.welvavik.samrtlockb.base.v.NoticeContract;
import com.welvavik.samrtlockb.bean.Notice;
import com.welvavik.samrtlockb.bean.NoticeResult;
import com.welvavik.samrtlockb.utils.LojaDateUtils;
import com.welvavik.samrtlockb.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

//消息公告
public class NoticeActivity extends BaseActivity<NoticePresenter, NoticeModle> implements NoticeContract.View {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_name)
    TextView title_name;
    @BindView(R.id.title_back)
    ImageView title_back;
    @BindView(R.id.mRecyclerView)
    LRecyclerView mRecyclerView;

    private NoticeAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Total reported by the last page; load-more stops once the list holds that many.
     */
    private int TOTAL_COUNTER;

    @Override
    public int getLayoutId() {
        return R.layout.activity_notice;
    }

    @Override
    public void initView() {
        StatusBarUtil.initStatusBar(this, toolbar, false);
        title_name.setText("消息公告");
        title_back.setVisibility(View.VISIBLE);
        title_back.setImageResource(R.mipmap.icon_fanhui);
        adapter = new NoticeAdapter();
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setLoadingMoreProgressStyle(11);
        mRecyclerView.setLoadMoreEnabled(true);
        mRecyclerView.setFooterViewHint("拼命加载中", "已经全部为你呈现了", "网络不给力啊，点击再试一次吧");
    }

    @Override
    public void initListener() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.notice_search(1);
            }
        });
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // TOTAL_COUNTER starts at 0, so a load-more before any answer sees 0 < 0 as false
                // and marks the end. With a total of 25 and 10 rows loaded, it asks for more.
                if (adapter.getDataList().size() < TOTAL_COUNTER) {
                    mPresenter.notice_search(0);
                } else {
                    mRecyclerView.setNoMore(true);
                }
            }
        });
    }

    @Override
    public void initdata() {
        // Starts the first load through the list's refresh path.
        mRecyclerView.forceToRefresh();
    }

    @Override
    public void refresh(NoticeResult result) {
        // The total is stored even when no rows come back, so the next load-more compares against
        // it.
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            // Rows replace the list, and setNoMore(false) turns load-more back on after an earlier
            // end.
            adapter.setDataList(result.getRows());
            mRecyclerView.refreshComplete(result.getRows().size());
            mRecyclerView.setNoMore(false);
        } else if (result.getTotal() == 0) {
            adapter.setDataList(new ArrayList<>());
            mRecyclerView.refreshComplete(0);
        } else {
            // Empty rows with a nonzero total count as a failed refresh, and the current list
            // stays in place.
            failrefresh();
        }
    }

    @Override
    public void loadMore(NoticeResult result) {
        TOTAL_COUNTER = result.getTotal();
        if (result.getRows() != null && result.getRows().size() > 0) {
            // New rows go after the existing ones, and refreshComplete gets the size of this page.
            adapter.addAll(result.getRows());
            mRecyclerView.refreshComplete(result.getRows().size());
        } else {
            // An empty page ends paging even if the list holds fewer rows than the total.
            mRecyclerView.refreshComplete(0);
            mRecyclerView.setNoMore(true);
        }
    }

    @Override
    public void failrefresh() {
        // Acts only while the list view is bound; when mRecyclerView is null nothing happens.
        if (mRecyclerView != null) {
            mRecyclerView.refreshComplete(0);
        }
    }

    /**
     * 公告列表：标题、内容、发布时间
     */
    static class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
        /**
         * The adapter owns this list. getDataList returns it live, and the load-more check reads
         * its size.
         */
        private List<Notice> mDataList = new ArrayList<>();

        List<Notice> getDataList() {
            return mDataList;
        }

        void setDataList(List<Notice> list) {
            // The entries are copied into the adapter's own list, so the caller's list object is
            // not kept.
            mDataList.clear();
            mDataList.addAll(list);
            notifyDataSetChanged();
        }

        void addAll(List<Notice> list) {
            // The insert position is the old size: 10 rows plus 5 new ones notify positions 10 to
            // 14.
            int lastIndex = mDataList.size();
            mDataList.addAll(list);
            notifyItemRangeInserted(lastIndex, list.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_notice, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Notice notice = mDataList.get(position);
            holder.tvTitle.setText(notice.getTitle());
            holder.tvContent.setText(notice.getContent());
            holder.tvTime.setText(LojaDateUtils.format(notice.getReleaseTime(), LojaDateUtils.YYYY_MM_DD_HH_MM_FORMAT));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvContent;
            TextView tvTime;

            /**
             * The views are looked up once for each holder, so binding only has to set text.
             */
            ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_notice_title);
                tvContent = itemView.findViewById(R.id.tv_notice_content);
                tvTime = itemView.findViewById(R.id.tv_notice_time);
            }
        }
    }
}
