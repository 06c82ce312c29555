/*
 * Declares the lock settings screen's roles. The presenter's changeInfo hands the serial number,
 * frequency and frequencyMode to the model along with a callback. The view is told
 * changeInfoSuccess or unbindSuccess.
 */
package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;

import retrofit2.Callback;

public interface SettingContract {

    interface Model extends BaseModel {
        void changeInfo(String serialNo, int frequency, int frequencyMode, Callback callback);
    }


    interface View extends BaseView {
        void changeInfoSuccess();

        void unbindSuccess();
    }


    abstract class Presenter extends BasePresenter<Model, View> {
        /**
         * @param frequencyMode 10 天, 20 周, 30 月
         */
        public abstract void changeInfo(String serialNo, int frequency, int frequencyMode);
    }
}
