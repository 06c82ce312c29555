/*
 * Pages through notices five at a time. offset is shared across calls. State 1 resets it to zero
 * and refreshes the view, and any other state requests the following rows and appends them. On
 * failure the view is told to stop its refresh indicator.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.NoticeContract;
import com.welvavik.samrtlockb.bean.NoticeResult;

public class NoticePresenter extends NoticeContract.Presenter {
private int offset=0;
private static final int limit=5;
    @Override
    public void notice_search(final int state) {
        if(state==1){
            offset=0;
        }
        mModel.notice_search(offset,limit, new PostCallback<NoticeContract.View>(mView) {
            @Override
            public void successCallback(Result_Api t) {
                NoticeResult result=(NoticeResult) t.getT();
                if(mView!=null&&result!=null){
                    if(result.getRows()!=null){
                        // With limit 5, two full pages leave offset at 10. If a page comes back
                        // with no row list, the next load repeats the same offset.
                        offset=offset+result.getRows().size();
                    }
                    if(state==1){
                        mView.refresh(result);
                    }else {
                        mView.loadMore(result);
                    }
                }
            }

            @Override
            public void failCallback() {
                super.failCallback();
                if(mView!=null){
                    mView.failrefresh();
                }
            }
        });
    }

    @Override
    public void onAttached() {

    }
}
