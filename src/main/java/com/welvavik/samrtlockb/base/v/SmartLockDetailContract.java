/*
 * Declares the lock detail screen's roles. The model loads a lock's banner, searches its unlock
 * records by offset, limit, status, date range and key, and uploads records as JSON. The presenter
 * offers simpler calls. The view receives the lock, a refreshed or extended record list, a failure
 * notice or upload success.
 */
package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;
import com.welvavik.samrtlockb.bean.SmartLock;
import com.welvavik.samrtlockb.bean.SmartlockRecordResult;
import com.welvavik.samrtlockb.bean.UploadSmartlock;

import java.util.List;

import retrofit2.Callback;

public interface SmartLockDetailContract {

    interface Model extends BaseModel {
        void smartlock_banner(String serialNo, Callback callback);

        void unlockrecord_search(String serialNo, int offset, int limit, String status, String startDate, String endDate, String key, Callback callback);

        void unlockrecord_upload(String serialNo, String uploadJson, Callback callback);
    }


    interface View extends BaseView {
        void getDetail_banner(SmartLock smartLock);

        void refresh(SmartlockRecordResult result);

        void loadMore(SmartlockRecordResult result);

        void failrefresh();

        void uploadSucess();
    }


    abstract class Presenter extends BasePresenter<Model, View> {
        public abstract void smartlock_banner();

        /**
         * Supplies the serial number that the presenter's smartlock_banner and unlockrecord_search
         * do not take as a parameter.
         */
        public abstract void setSerialNo(String serialNo);

        /**
         * Takes a state in place of the model's offset and limit, and takes no key.
         */
        public abstract void unlockrecord_search(int state, String status, String startDate, String endDate);

        /**
         * Takes the records as a list of UploadSmartlock, whereas the model's unlockrecord_upload
         * takes them as one JSON string.
         */
        public abstract void unlockrecord_upload(String serialNo, List<UploadSmartlock> uploadSmartlocks);
    }
}
