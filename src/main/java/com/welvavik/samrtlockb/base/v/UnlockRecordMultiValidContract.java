package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.bean.SmartlockRecordMultiValidResult;

import retrofit2.Callback;

public interface UnlockRecordMultiValidContract {

    interface Model extends BaseModel {
        /**
         * smartlockId is a String here, while the beans hold it as an int.
         */
        void unlockrecord_search(String serialNo,int page,int pageSize,String smartlockId,String name,String phone, String v_card, Callback callback);
    }


    interface View extends BaseView {
         void refresh(SmartlockRecordMultiValidResult body);
         void loadMore(SmartlockRecordMultiValidResult body);
         void failrefresh();

    }


    abstract class Presenter extends BasePresenter<Model, View> {
        /**
         * serialNo, pageSize and smartlockId are not passed here, even though the Model needs
         * them. serialNo comes from setSerialNo, so call that before searching.
         */
        public abstract void unlockrecord_search(int page,String name,String phone,String v_card);
        public abstract void setSerialNo(String serialNo);

    }
}
