/*
 * Loads the home banner and pages through the smart-lock list. offset counts the rows received so
 * far. A state of 1 restarts from zero and replaces the list, and any other state appends the next
 * page. The keyword and sort order are read from the view each time a request is made.
 */
package com.welvavik.samrtlockb.base.p;

import com.welvavik.samrtlockb.api.PostCallback;
import com.welvavik.samrtlockb.api.Result_Api;
import com.welvavik.samrtlockb.base.v.HomeContract;
import com.welvavik.samrtlockb.bean.Banner;
import com.welvavik.samrtlockb.bean.BannerResult;
import com.welvavik.samrtlockb.bean.SmartLockResult;

public class HomePresenter extends HomeContract.Presenter {
    private int offset=0;
    private static final int limit=20;
    @Override
    public void home_banner() {
        mModel.home_banner(new PostCallback<HomeContract.View>(mView) {
            @Override
            public void successCallback(Result_Api t) {
                if(mView==null){
                    return;
                }
                if(t.getT()==null){
                    return;
                }
               Banner banner=((BannerResult)t.getT()).getSmartLocks();
                mView.getHome_banner(banner);
            }
        });
    }

    @Override
    public void smartlock_page_get(final int state) {
        // Example: after two full pages offset is 40, and a refresh resets it so the request
        // starts from row 0 again.
        if(state==1){
            offset=0;
        }
        // mView is dereferenced before the request is sent, so this must only be called while a
        // view is attached.
        mModel.home_smartlock_page("",10,offset,limit,mView.getKeyword(),mView.getOrderType(), new PostCallback<HomeContract.View>(mView) {
            @Override
            public void successCallback(Result_Api t) {
               SmartLockResult result=(SmartLockResult) t.getT();
                if(mView!=null&&result!=null){
                    if(result.getRows()!=null){
                        // offset moves by the rows actually returned, not by limit, so a short
                        // page of 7 after 20 gives an offset of 27.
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
