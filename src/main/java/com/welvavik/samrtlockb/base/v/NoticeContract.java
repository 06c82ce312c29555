/*
 * Declares the notice screen's roles. The model fetches notices by offset and limit with a
 * callback, and the presenter's notice_search takes a state. The view is told the outcome through
 * refresh, loadMore or failrefresh.
 */
package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.bean.NoticeResult;

import retrofit2.Callback;

public interface NoticeContract {

    interface Model extends BaseModel {
        void notice_search(int offset, int limit, Callback callback);
    }


    interface View extends BaseView {
        void refresh(NoticeResult result);

        void loadMore(NoticeResult result);

        void failrefresh();
    }


    abstract class Presenter extends BasePresenter<Model, View> {
        public abstract void notice_search(int state);
    }
}
