package com.welvavik.samrtlockb.base.v;

import com.welvavik.samrtlockb.base.m.BaseModel;
import com.welvavik.samrtlockb.base.p.BasePresenter;

import retrofit2.Callback;

public interface TemporarypassContract {


    interface Model extends BaseModel {

        /**
         * Four Strings are passed in a fixed order with no format check. Callers must supply
         * them in the form the receiver expects.
         */
        void changeInfo(String serialNo, String pinCode, String fingerprintCode, String icCode, Callback callback);

    }


    interface View extends BaseView {
        void changeInfoSucess();

        /**
         * A single flag both shows and hides the connection view.
         */
        void showConnectView(boolean visibility);

        void openBl();

    }


    abstract class Presenter extends BasePresenter<Model, View> {

        public abstract void changeInfo(String serialNo, String pinCode, String fingerprintCode, String icCode);

    }
}
