package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidResult;

import retrofit2.Callback;

public interface UnlockRecordMultiValidContract {

    interface Model extends BaseModel {
        /**
         * Same parameters as the plain unlock-record search (SmartLockDetailContract.Model).
         */
        void unlockrecord_search(String serialNo,int offset,int limit,String status,String startDate,String endDate, String key, Callback callback);
    }


    interface View extends BaseView {
         void refresh(SmartlockRecordMultiValidResult body);
         void loadMore(SmartlockRecordMultiValidResult body);
         void failrefresh();

    }


    abstract class Presenter extends BasePresenter<Model, View> {
        /**
         * serialNo, offset and limit are not passed here, even though the Model needs them.
         * serialNo comes from setSerialNo, so call that before searching.
         */
        public abstract void unlockrecord_search(int state,String status,String startDate,String endDate);
        public abstract void setSerialNo(String serialNo);

    }
}
