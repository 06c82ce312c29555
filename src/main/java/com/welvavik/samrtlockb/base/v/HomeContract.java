package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.bean.Banner;
import com.welvavik.samrtlockb.bean.SmartLockResult;

import retrofit2.Callback;

public interface HomeContract {

    interface Model extends BaseModel {

        /**
         * Callback is the raw retrofit2 type, so the response type is unchecked. The state,
         * paging, key and order values are passed through in this fixed order.
         */
        void home_smartlock_page(String state,int pageSize,int offset,int limit,String key,int orderType,
                                 Callback callback);
        void home_banner(Callback callback);

    }


    interface View extends BaseView {

        /**
         * The presenter reads the current order type and keyword back from the View rather than
         * holding them itself.
         */
        int getOrderType();
        String getKeyword();
        void refresh(SmartLockResult result);
        /**
         * Results for a later page arrive here; the first page goes to refresh. failrefresh is the
         * failure path.
         */
        void loadMore(SmartLockResult result);
        void failrefresh();
        void getHome_banner(Banner banner);

    }


    abstract class Presenter extends BasePresenter<Model, View> {
        public abstract void smartlock_page_get(int state);
        public abstract void home_banner();

    }
}
